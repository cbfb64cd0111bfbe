/*
 * Managed object for one physical drive: capacity, speed, tray and slot position, drive type,
 * hot-spare and encryption flags, and status. compareTo orders drives by tray, then by slot.
 * equals and hashCode add the serial number to ManagedObject's identity, so sorting and equality
 * use different fields. isUseable reduces status to a single yes or no.
 */
package com.mibevan.vcenter2.common.model;

public class DiskDrive extends ManagedObject implements Comparable<DiskDrive> {
	private long capacity;
	private int speed;
	/**
	 * Starts true, while the other boolean flags start false, so a new drive counts as available
	 * until set otherwise.
	 */
	boolean available=true;
	String volGroupId;
	String serialNumber;
	boolean hotSpare;
	boolean isHotUsed=false;
	int slotNumber;
	DriveType driveType;
	int trayNumber;
	boolean fdeCapable;
	boolean fdeEnabled;
	boolean fdeLocked;
	DriveStatus status;
	
	/**
	 * Reads isHotUsed, which is separate from hotSpare: a drive can be a spare without being
	 * marked as in use.
	 */
	public boolean isUsedHotSpare() {
		return isHotUsed;
	}

	public void setUsedHotSpare(boolean b) {
		this.isHotUsed = b;
				
	}
	public DriveType getDriveType() {
		return driveType;
	}

	public void setTrayNumber(int trayNumber) {
		this.trayNumber = trayNumber;
	}

	public void setDriveType(DriveType driveType) {
		this.driveType = driveType;
	}

	public int getSlotNumber() {
		return slotNumber;
	}

	public void setSlotNumber(int slotNumber) {
		this.slotNumber = slotNumber;
	}

	public int getTrayNumber() {
		return trayNumber;
	}

	/***
	 * For use by Gwt
	 */
	public DiskDrive() {
		
	}

	public boolean isHotSpare() {
		return hotSpare;
	}

	public void setHotSpare(boolean hotSpare) {
		this.hotSpare = hotSpare;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getVolGroupId() {
		return volGroupId;
	}

	public void setVolGroupId(String volGroupId) {
		this.volGroupId = volGroupId;
	}

	/**
	 * Returns the raw capacity; nothing is subtracted.
	 */
	public long getUsableCapacity() {
		return getCapacity();
	}
	
	
	public long getCapacity() {
		return capacity;
	}

	public void setCapacity(long capacity) {
		this.capacity = capacity;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public boolean isAvailable() {
		return available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	/**
	 * Leaves tray, slot, type, status and the encryption flags at their defaults. Until they are
	 * set, compareTo sees zeros and isUseable sees a null status.
	 */
	public DiskDrive(long capacity, int speed, boolean available, String volGroupId, String serialNumber, boolean hotSpare) {
		this.capacity = capacity;
		this.speed = speed;
		this.available = available;
		this.volGroupId = volGroupId;
		this.serialNumber = serialNumber;
		this.hotSpare = hotSpare;
	}

	public boolean isFdeCapable() {
		return fdeCapable;
	}

	public void setFdeCapable(boolean fdeCapable) {
		this.fdeCapable = fdeCapable;
	}

	public boolean isFdeEnabled() {
		return fdeEnabled;
	}

	public void setFdeEnabled(boolean fdeEnabled) {
		this.fdeEnabled = fdeEnabled;
	}

	public boolean isFdeLocked() {
		return fdeLocked;
	}

	public void setFdeLocked(boolean fdeLocked) {
		this.fdeLocked = fdeLocked;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// A null serial contributes 0, which matches equals treating two null serials as equal.
		result = prime * result + ((serialNumber == null) ? 0 : serialNumber.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Parent equality must hold first. After that the exact runtime class must match, so a
		// subclass instance never equals a plain DiskDrive.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		DiskDrive other = (DiskDrive) obj;
		if (serialNumber == null) {
			if (other.serialNumber != null)
				return false;
		}
		else 
			if(!serialNumber.equals(other.serialNumber))
				return false;
		return true;
	}

	@Override
	public int compareTo(DiskDrive o) {
		// Example: tray 2 slot 5 against tray 2 slot 3 gives 0, then 5 - 3 = 2, so the first sorts
		// after. Tray 1 against tray 2 gives -1 without looking at slots.
		int ret =  trayNumber-o.trayNumber;
		if(ret==0){
			ret = slotNumber-o.slotNumber;
		}
		return ret;
	}

	public DriveStatus getStatus() {
		return status;
	}

	public void setStatus(DriveStatus status) {
		this.status = status;
	}

	public boolean isUseable(){
		boolean ret;
		// A drive whose status was never set counts as not usable; otherwise only optimal counts.
		if (status == null) {
			ret = false;
		}
		else
			ret = status == DriveStatus.optimal; 
		return ret;
	}
	
	@Override
	public String toString() {
		// The drive type prints its display text here, e.g. "SAS", not the constant name.
		return "Tray:"+getTrayNumber()+"  Slot:"+getSlotNumber()+"  Type:"+getDriveType()+"  Cap:"+getCapacity();
	}
}
