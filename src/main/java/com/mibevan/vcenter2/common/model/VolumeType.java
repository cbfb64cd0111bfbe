package com.mibevan.vcenter2.common.model;

/**
 * These are the types of volumes we care about
 */
public enum VolumeType {
	/**
	 * A standard volume
	 */
	standardVolume(true),

	/**
	 * A repository volume; not mappable.
	 */
	repositoryVolume(false),

	/**
	 * A standard volume that is acting as a mirroring target.
	 */
	mirrorTargetVolume(true),

	/**
	 * A standard volume that has a mirror relationship.
	 */
	mirrorSourceVolume(true);
	
	/**
	 * Only repositoryVolume is not mappable. The constructor makes every new type state whether it
	 * is mappable.
	 */
	private boolean mappable;	

	private VolumeType(boolean mappable) {
		this.mappable = mappable;
	}
	
	public boolean isMappable() {
		return mappable;
	}
}
