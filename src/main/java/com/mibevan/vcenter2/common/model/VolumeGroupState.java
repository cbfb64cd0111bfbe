package com.mibevan.vcenter2.common.model;

/**
 * Several states share one icon (forced, degraded and incomplete, for example), so compare the
 * states, not the icon names.
 */
public enum VolumeGroupState {

	complete("vg_opt.png"),
	contingent("vg_contingent.gif"),
	exported("vg_exported.gif"),
	forced("vg_degraded.gif"),
	missing("vg_failed.gif"),
	degraded("vg_degraded.gif"),
	incomplete("vg_degraded.gif"),
	failed("vg_failed.gif"),
	unknown("vg_failed.gif");
	
	private String iconName;
	
	private VolumeGroupState(String name) {
		this.iconName = name;
	}
	
	/**
	 * Get the public name of image to show in GUI.
	 * @return the icon name
	 */
	public String getIconName() {

		return iconName;
	}
	
}
