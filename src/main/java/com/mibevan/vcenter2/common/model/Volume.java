/*
 * Holds one storage volume's descriptive fields on top of MappableObject, which supplies the name,
 * size, WWN and id. Comment, status and volume type carry @EventCompare, while mirror status,
 * system name and RAID level do not. Every field starts from a non-null default, so getters return
 * a value even before any setter runs.
 */
package com.mibevan.vcenter2.common.model;

public class Volume extends MappableObject {

	private @EventCompare
	String comment = "";
	private @EventCompare
	VolumeStatus status = VolumeStatus.unknown;

	private @EventCompare
	VolumeType volumeType = VolumeType.standardVolume;

	private MirrorStatus mirrorStatus = MirrorStatus.unknown;

	private String systemName = "";
	private RaidLevel raidLevel = RaidLevel.unknown;

	/**
	 * Keeps the field defaults, so the status stays unknown until it is set.
	 */
	public Volume(String id) {
		
		super(id);
		
	}

	/**
	 * Unlike the id constructor, this one marks the status normal instead of leaving the unknown
	 * default, and it leaves the id to the no-argument superclass constructor.
	 */
	public Volume(String name, long totalSizeInBytes, String wwn) {
		super();
		setName(name);
		setTotalSizeInBytes(totalSizeInBytes);
		setWwn(wwn);
		comment = "";
		status = VolumeStatus.normal;
	}

	public Volume() {
		super();
	}
	
	public VolumeType getVolumeType() {
		return volumeType;
	}

	public void setVolumeType(VolumeType volumeType) {
		this.volumeType = volumeType;
	}

	public Volume(String name, String comment, long totalSizeInBytes,
			long availableSizeInBytes, VolumeState state, VolumeStatus status,
			String wwn) {
		super();
		setName(name);
		this.comment = comment;
		setTotalSizeInBytes(totalSizeInBytes);
		this.status = status;
		setWwn(wwn);
	}

	public VolumeStatus getStatus() {
		return status;
	}

	public void setStatus(VolumeStatus status) {
		this.status = status;
	}

	public void setMirrorStatus(MirrorStatus rvmStatus) {
		mirrorStatus = rvmStatus;
	}

	public MirrorStatus getMirrorStatus() {
		return mirrorStatus;
	}

	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public RaidLevel getRaidLevel() {
		return raidLevel;
	}

	public void setRaidLevel(RaidLevel raidLvl) {
		this.raidLevel = raidLvl;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * For example, a volume named vol1 with id 5 gives "Name:vol1  WWN:<wwn>  Id:5", with two
	 * spaces before each label.
	 */
	@Override
	public String toString() {
		return "Name:" + getName() + "  WWN:" + getWwn() + "  Id:" + getId();

	}

}
