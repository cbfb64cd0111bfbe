/*
 * Lists the states of a volume copy, each with an icon file name and the display text that
 * toString returns, so halted shows as "Stopped".
 */
package com.mibevan.vcenter2.common.model;

public enum VolumeCopyStatus {
	complete("TBD.png", "Complete"), 
	failed("TBD.png", "Failed"), 	
	halted("TBD.png", "Stopped"), 
	inProgress("TBD.png", "In Progress"),
	pending("TBD.png", "Pending"), 
	unknown("TBD.png", "Unknown");
	private String icon;
	private String text;

	private VolumeCopyStatus(String icon, String text) {
		this.icon = icon;
		this.text = text;
	}

	public String getIcon() {
		return icon;
	}
	
	public String toString() {
		return this.text;
	}
}
