package com.mibevan.vcenter2.common.model;

/**
 * Security capability of a volume group, as set by its disks.
 */
public enum VolumeSecurityType {

	/**
	 * The volume group does not contain security disks.  Any disk added to it must be a not-capable disk.
	 */
	notCapable,
	
	/**
	 * Capable, but not enabled.  Can also be enabled.
	 */
	capable,
	
	/**
	 * The volume group contains all capable disks and it has security enabled.
	 */
	enabled
	
}
