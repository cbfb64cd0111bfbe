/*
 * Mirror status values, each holding a source-side icon, a target-side icon and a label.
 * getIconName meets the IconStatus contract by returning the source icon, and getTargetIconName
 * returns the other one.
 */
package com.mibevan.vcenter2.common.model;

public enum MirrorStatus implements IconStatus
{
	normal("rvm_pri_opt_vol.gif", "rvm_sec_opt_vol.gif", "Optimal"),
	unsynched("rvm_pri_opt_vol_unsync.gif", "rvm_sec_opt_vol_unsync.gif", "Unsyncronized"),
	synching("rvm_pri_opt_vol_syncing.gif", "rvm_sec_opt_vol_syncing.gif", "Synchronizing"),
	failed("rvm_pri_failed_vol.gif", "rvm_sec_failed_vol.gif", "Failed"),
	/**
	 * Uses the same icons as failed, so only the label tells the two apart.
	 */
	unknown("rvm_pri_failed_vol.gif", "rvm_sec_failed_vol.gif", "Unknown"),
	suspended("rvm_pri_opt_suspended.gif","rvm_sec_opt_suspended.gif", "Suspended");
	
	

	private String sourceIcon;
	private String targetIcon;
	private String status;
	
	MirrorStatus(String sourceName, String targetName, String status)
	{
		sourceIcon = sourceName;
		targetIcon = targetName;
		this.status = status;
	}
	
	public String getIconName() 
	{
		return sourceIcon;
	}
	public String getTargetIconName()
	{
		return targetIcon;
	}
	
	public String getStatusString()
	{
		return status;
	}
}
