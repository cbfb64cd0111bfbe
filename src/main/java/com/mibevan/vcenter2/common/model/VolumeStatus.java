/*
 * Maps each volume status to two image names, one for ordinary volumes and one for repository
 * volumes. getIconName fulfils IconStatus.
 */
package com.mibevan.vcenter2.common.model;

public enum VolumeStatus implements IconStatus {
	init("vol_offline.gif", "repository_offline.gif"), 
	normal("vol_opt.png", "repository_opt.gif"), 
	partial("vol_degraded.gif", "repository_degraded.gif"), 

	vgPartial("vol_degraded.gif", "repository_degraded.gif"), 
	degraded("vol_degraded.gif", "repository_degraded.gif"), 
	failed("vol_failed.gif", "repository_failed.gif"),
	/**
	 * unknown reuses the failed images, so an unrecognized status looks like a failure in the GUI.
	 */
	unknown("vol_failed.gif", "repository_failed.gif"),
	offline("vol_offline.gif", "repository_offline.gif"), 
	/**
	 * full is the only status whose ordinary icon is a repository picture; both of its names are
	 * the same.
	 */
	full("repository_full.gif", "repository_full.gif");

	private String iconName;
	private String repoImageName;

	private VolumeStatus(String name, String repoName) {
		this.iconName = name;
		this.repoImageName = repoName;
	}

	/**
	 * Get the public name of image to show in GUI.
	 * 
	 * @return the icon name
	 */
	@Override
	public String getIconName() {

		return iconName;
	}

	/**
	 * @return the repoImageName
	 */
	public String getRepoImageName() {
		return repoImageName;
	}

}
