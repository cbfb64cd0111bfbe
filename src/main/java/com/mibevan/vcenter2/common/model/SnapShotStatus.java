/*
 * Snapshot states, each with a user label and an icon file; toString returns the label.
 */
package com.mibevan.vcenter2.common.model;

public enum SnapShotStatus 
{
	active("Active", "snapshot_opt.png"), disabled("Disabled", "snapshot_disabled.png"), 
	failed("Failed", "snapshot_failed.gif"), offline("Offline", "snapshot_offline.gif"), 
	/**
	 * Shares its icon with failed, so only the label distinguishes the two.
	 */
	unknown("Unknown", "snapshot_failed.gif");
	private String userText;
	private String icon;
	
	SnapShotStatus(String userText, String icon)
	{
		this.userText = userText;
		this.icon = icon;
	}
	public String toString()
	{
		return userText;
	}
	
	public String getIconName()
	{
		return icon;
	}
}
