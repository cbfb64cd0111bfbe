/*
 * Contract a storage device implements, as one kind of FeatureService, to report its identity,
 * hardware inventory of drives, trays, controllers and host ports, overall status, supported
 * premium features and MEL event log; every method except getAvailableEventCount declares
 * SanModelException.
 */
package com.mibevan.vcenter2.server;

import com.mibevan.vcenter2.arrayhome.common.PremiumFeatureType;
import com.mibevan.vcenter2.common.exceptions.SanModelException;
import com.mibevan.vcenter2.common.model.Controller;
import com.mibevan.vcenter2.common.model.DiskDrive;
import com.mibevan.vcenter2.common.model.HbaPort;
import com.mibevan.vcenter2.common.model.MelEvent;
import com.mibevan.vcenter2.common.model.StorageSystemStatus;
import com.mibevan.vcenter2.common.model.Tray;

import java.util.List;

public interface HardwareManagementService extends FeatureService {
	
	public String getWwn() throws SanModelException;
	
	public String getName() throws SanModelException;

	public List<DiskDrive> getDrives() throws SanModelException;
	
	public List<Tray> getTrays() throws SanModelException;
	
	public StorageSystemStatus getStatus() throws SanModelException ;
	
	public List<Controller> getControllers() throws SanModelException ;
	
	public List<HbaPort> getHbaPorts() throws SanModelException ;  
	
	public List<PremiumFeatureType> getSupportedFeatures() throws SanModelException;
	
	public List<MelEvent> getMelEvents(long lastEvent, int itemsRequired) throws SanModelException;
	
	public List<MelEvent> getCriticalMelEvents(long sequenceNumber, int count, boolean backwards) throws SanModelException ;
	
	public List<MelEvent> getUniqueMelEvents(long sequenceNumber, int count) throws SanModelException ;
	
	/**
	 * Declares no checked exception, so implementations cannot throw SanModelException here and
	 * must return a count even when the device cannot be reached.
	 */
	public int getAvailableEventCount();
}
