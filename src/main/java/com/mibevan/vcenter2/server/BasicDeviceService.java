package com.mibevan.vcenter2.server;

import com.mibevan.vcenter2.common.exceptions.SanModelException;

/**
 * Minimal contract for a device: a name and a reachability check.
 */
public interface BasicDeviceService extends FeatureService {

	// Basic device should be able to provide a name
	public String getName() throws SanModelException;

	/**
	 * Send a heartbeat test to determine if the device is accessible.
	 * 
	 * @return true if the device is accessible
	 */
	public boolean heartBeat();
}
