/*
 * Collects a proposed volume group: a name, a RAID level and the drives chosen for it. The drive
 * list starts empty, addDisk is reachable only within the package, and setDrives replaces the list
 * reference.
 */
package com.mibevan.vcenter2.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VolumeGroupCandidate implements Serializable {

	private RaidLevel raid;
	private String name;

	private List<DiskDrive> drives = new ArrayList<DiskDrive>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public RaidLevel getRaid() {
		return raid;
	}

	public void setRaid(RaidLevel raid) {
		this.raid = raid;
	}

	void addDisk(DiskDrive d) {
		drives.add(d);
	}

	public List<DiskDrive> getDrives() {
		return drives;
	}

	public void setDrives(List<DiskDrive> drives) {
		this.drives = drives;
	}

}
