/*
 * Serializable request describing a host to create: its name, host type and ports, plus either an
 * existing host group to use or a name for a new group. The three-argument constructor leaves both
 * group fields null. The no-arg constructor leaves every field null until setters fill them.
 */
package com.mibevan.vcenter2.common.model;

import java.io.Serializable;
import java.util.List;

/***
 * User's definition of a new host to create.
 * 
 *
 */

public class CreateNewHostRequest implements Serializable {
	public CreateNewHostRequest() {
		
	}
	public HostGroup getGroupToUse() {
		return groupToUse;
	}
	public void setGroupToUse(HostGroup groupToUse) {
		this.groupToUse = groupToUse;
	}

	private String name;
	private HostType hostType;
	private List<GenericHostPort> ports;
	private HostGroup groupToUse;
	private String newHostGroupName;
	
	public CreateNewHostRequest(String name, HostType hostType,
			List<GenericHostPort> ports) {
		this.name = name;
		this.hostType = hostType;
		// Stores the caller's list itself, not a copy, so later changes to that list show up in
		// the request.
		this.ports = ports;
	}
	public CreateNewHostRequest(String name, HostType hostType,
			List<GenericHostPort> ports, HostGroup groupToUse,
			String newHostGroupName) {
		this.name = name;
		this.hostType = hostType;
		this.ports = ports;
		// Both group fields are stored as given; nothing here checks which of the two is set.
		this.groupToUse = groupToUse;
		this.newHostGroupName = newHostGroupName;
	}
	public HostType getHostType() {
		return hostType;
	}
	public void setHostType(HostType hostType) {
		this.hostType = hostType;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNewHostGroupName() {
		return newHostGroupName;
	}
	public void setNewHostGroupName(String newHostGroupName) {
		this.newHostGroupName = newHostGroupName;
	}
	public List<GenericHostPort> getPorts() {
		return ports;
	}
	public void setPorts(List<GenericHostPort> ports) {
		this.ports = ports;
	}
}
