/*
 * RAID levels, each with a display name, a minimum and maximum drive count, and whether the count
 * must be even. For example, one allows 2 to 30 drives and needs an even number, so 4 fits and 3
 * does not. The enum only stores these limits, and toString returns the display name.
 */
package com.mibevan.vcenter2.common.model;

public enum RaidLevel
{
	zero("RAID 0", 1, 128, false), 
	one("RAID 1", 2, 30, true),
	three("RAID 3", 3, 30, false), 
	five("RAID 5", 3, 30, false), 
	six("RAID 6", 5, 30, false), 
	/**
	 * Both bounds are 0, so no positive drive count falls inside them.
	 */
	unknown("Unknown", 0, 0, false);

	private String displayName;

	private int minDriveCount;

	private int maxDriveCount;
	
	private boolean requiresEvenNumber;

	RaidLevel(String displayName, int min, int max, boolean needEvenNumber)
	{
		this.displayName = displayName;
		this.minDriveCount = min;
		this.maxDriveCount = max;
		this.requiresEvenNumber = needEvenNumber;
	}

	public int getMaxDriveCount() {
		return maxDriveCount;
	}
	public int getMinDriveCount() {
		return minDriveCount;
	}
	public boolean isRequiresEvenNumber() {
		return requiresEvenNumber;
	}
	public String toString()
	{
		return this.displayName;
	}

}
