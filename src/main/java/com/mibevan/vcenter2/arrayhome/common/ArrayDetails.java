/*
 * Holds a serializable summary of one storage array: identity strings, a status, tray, drive and
 * hot-spare counts, space totals as longs, the drive types present and its controllers. Callers
 * fill it through setters and read it back through getters. The drive-type list is the exception:
 * it has no setter and is built up one entry at a time through addDrivetype, which keeps repeats
 * out. The free-space value is a single field reached through two accessor pairs, so a write
 * through either pair changes what both read.
 */
package com.mibevan.vcenter2.arrayhome.common;

import com.mibevan.vcenter2.common.model.Controller;
import com.mibevan.vcenter2.common.model.DriveType;
import com.mibevan.vcenter2.common.model.StorageSystemStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ArrayDetails implements Serializable {
	
	String name;
	String wwn;
	String internalKey;		
	StorageSystemStatus status;
	int trayCount;
	int driveCount;
	int hotSpareCount;
	int hotSpaceInUse;
	int hotSpareStandy;
	/**
	 * Starts empty and has no setter; getDrivetypes returns this same list, so a caller adding to
	 * it directly bypasses the duplicate check in addDrivetype.
	 */
	List<DriveType> drivetypes = new ArrayList<DriveType>();
	/**
	 * Unlike the two lists, this map has no initializer, so it reads null until
	 * setUnconfiguredByDriveType is called.
	 */
	Map<DriveType, Long> unconfiguredByDriveType;
	long unconfiguredSpace;
	/**
	 * Backs both getFreePoolSpace/setFreePoolSpace and getFreeSpace/setFreeSpace.
	 */
	long freeSpace;
	long usedPoolSpace;
	long hotSpare;
	List<Controller> controllers = new ArrayList<Controller>();
	
	public List<Controller> getControllers() {
		return controllers;
	}
	/**
	 * Replaces the list reference outright; passing null makes getControllers return null.
	 */
	public void setControllers(List<Controller> controllers) {
		this.controllers = controllers;
	}
	public String getInternalKey() {
		return internalKey;
	}
	public int getTrayCount() {
		return trayCount;
	}
	public void setTrayCount(int trayCount) {
		this.trayCount = trayCount;
	}
	public int getDriveCount() {
		return driveCount;
	}
	public void setDriveCount(int driveCount) {
		this.driveCount = driveCount;
	}
	public int getHotSpareCount() {
		return hotSpareCount;
	}
	public void setHotSpareCount(int hotSpareCount) {
		this.hotSpareCount = hotSpareCount;
	}
	public int getHotSpaceInUse() {
		return hotSpaceInUse;
	}
	public void setHotSpaceInUse(int hotSpaceInUse) {
		this.hotSpaceInUse = hotSpaceInUse;
	}
	public int getHotSpareStandy() {
		return hotSpareStandy;
	}
	public void setHotSpareStandy(int hotSpareStandy) {
		this.hotSpareStandy = hotSpareStandy;
	}
	public List<DriveType> getDrivetypes() {
		return drivetypes;
	}
	
	/**
	 * List.contains compares with DriveType.equals in a linear scan, so adding an equal type twice
	 * leaves one entry.
	 */
	public void addDrivetype(DriveType drivetype) {
		if (!drivetypes.contains(drivetype))
			drivetypes.add(drivetype);
	}
	
	public long getUnconfiguredSpace() {
		return unconfiguredSpace;
	}
	public void setUnconfiguredSpace(long unconfiguredSpace) {
		this.unconfiguredSpace = unconfiguredSpace;
	}
	public long getFreePoolSpace() {
		return freeSpace;
	}
	public void setFreePoolSpace(long freeSpace){
		this.freeSpace = freeSpace;
	}
	public long getUsedPoolSpace() {
		return usedPoolSpace;
	}
	public void setUsedPoolSpace(long usedSpace) {
		this.usedPoolSpace = usedSpace;
	}
	public long getHotSpare() {
		return hotSpare;
	}
	public void setHotSpare(long hotSpare) {
		this.hotSpare = hotSpare;
	}
	public void setInternalKey(String internalKey) {
		this.internalKey = internalKey;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getWwn() {
		return wwn;
	}
	public void setWwn(String wwn) {
		this.wwn = wwn;
	}
	public StorageSystemStatus getStatus() {
		return status;
	}
	public void setStatus(StorageSystemStatus status) {
		this.status = status;
	}
	public long getFreeSpace() {
		return freeSpace;
	}
	public void setFreeSpace(long freeSpace) {
		this.freeSpace = freeSpace;
	}
	public Map<DriveType, Long> getUnconfiguredByDriveType() {
		return unconfiguredByDriveType;
	}
	public void setUnconfiguredByDriveType(
			Map<DriveType, Long> unconfiguredByDriveType) {
		this.unconfiguredByDriveType = unconfiguredByDriveType;
	}
	
}
