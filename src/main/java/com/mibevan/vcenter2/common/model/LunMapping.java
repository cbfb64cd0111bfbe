/*
 * ManagedObject that records one volume mapped to a target at a lun number with a permission that
 * starts at none. The id passed to the constructor goes to ManagedObject, and the volume, target
 * and lun are kept here.
 */
package com.mibevan.vcenter2.common.model;

public class LunMapping extends ManagedObject 
{
	private String targetId;
	private int lun;
	
	private String volumeId;
	
	private MappingPermission perm = MappingPermission.none;
	public MappingPermission getPerm() {
		return perm;
	}
	public void setPerm(MappingPermission perm) {
		this.perm = perm;
	}
	
	public int getLun() {
		return lun;
	}
	
	public void setLun(int lun) {
		this.lun = lun;
	}
	
	public String getTargetId() {
		return targetId;
	}
	
	public void setTargetId(String mappingTargetId) {
		this.targetId = mappingTargetId;
	}
	
	public String getVolumeId() {
		return volumeId;
	}
	public void setVolumeId(String volumeId) {
		this.volumeId = volumeId;
	}
	/**
	 * The volume is assigned directly, while the target and lun go through setters that only store
	 * them.
	 */
	public LunMapping(String mappingId, String volId, String targetId, int lunNumber)
	{
		super(mappingId);
		
		this.volumeId = volId;
		setTargetId(targetId);
		setLun(lunNumber);
	}
	
	/**
	 * Leaves the lun at 0 and the volume and target ids null.
	 */
	public LunMapping()
	{}
	
	/**
	 * The permission is not part of this text.
	 */
	public String toString() 
	{
		return "Lun:" + getLun() + " VolId:" + getVolumeId() + "  TargetId:" + getTargetId();
	}
}
