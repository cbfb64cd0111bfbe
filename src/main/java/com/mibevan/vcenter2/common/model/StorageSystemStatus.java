/*
 * Storage array statuses mapped to icon file names. Several values share an icon: other and
 * suspended use one, failed and offline use another, and notsupported and unknown share a third.
 */
package com.mibevan.vcenter2.common.model;

public enum StorageSystemStatus 
{
	optimal("status_array_optimal.png"),
	notsupported("array_unsupported.png"),
	/**
	 * The file name contains a space, exactly as written.
	 */
	other("status_array nonoptimal.png"),
	needsAttn("array_needsatt.png"),
	unknown("array_unsupported.png"),
	failed("status_array_norespond.png"),
	servicemode("status_array_fixing.png"),
	suspended("status_array nonoptimal.png"),
	offline("status_array_norespond.png");
	
	private String iconName;
	
	StorageSystemStatus(String name)
	{
		iconName = name;
	}

	public String getIconName()
	{
		return iconName;
	}
}
