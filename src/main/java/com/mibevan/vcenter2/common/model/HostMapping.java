/*
 * Serializable record of one host's access: the host id, a lun kept as text, and a permission that
 * starts at none until it is set.
 */
package com.mibevan.vcenter2.common.model;

import java.io.Serializable;

public class HostMapping implements Serializable {
	
	private MappingPermission perm = MappingPermission.none;
	private String hostId;
	private String lun;
	
	public MappingPermission getPerm() {
		return perm;
	}
	public void setPerm(MappingPermission perm) {
		this.perm = perm;
	}
	public String getHostId() {
		return hostId;
	}
	public void setHostId(String hostId) {
		this.hostId = hostId;
	}
	public String getLun() {
		return lun;
	}
	public void setLun(String lun) {
		this.lun = lun;
	}
	/**
	 * Stores the decimal text, so 5 becomes "5" and getLun returns a String whichever setter was
	 * used.
	 */
	public void setLun(int lun) {
		this.lun = String.valueOf(lun);
	}
	
	
}
