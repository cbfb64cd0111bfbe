/*
 * Host model that adds a display name, a type string, a group id and an optional list of HbaPort
 * objects to the id kept by ManagedObject. toString builds one summary line and then appends each
 * port on its own tab-indented line.
 */
package com.mibevan.vcenter2.common.model;

import java.util.List;

public class Host extends ManagedObject {

	
	private String hostName;
	private String hostType;
	private List<HbaPort> ports;
	
	public String getName() {
		return hostName;
	}
	public void setName(String hostName) {
		this.hostName = hostName;
	}
	
	public String getHostType() {
		return hostType;
	}
	public void setHostType(String hostType) {
		this.hostType = hostType;
	}
	public List<HbaPort> getPorts() {
		return ports;
	}
	public void setPorts(List<HbaPort> ports) {
		this.ports = ports;
	}

	private String groupId;
	
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	/**
	 * Overridden toString() method
	 */
	public String toString(){
		String st = "Name:" + getName() + "  HostID:" + getId() + "  GroupID:" + getGroupId() + " Type:" + getHostType();
		// Ports stay null after the no-arg or four-argument constructor, so this guard skips the
		// port lines instead of failing.
		if (getPorts() != null)
			for (HbaPort port : getPorts())
				st += "\n\t" + port.toString();
		
		return st;
	}
	
	public Host(String hostId, String name, String hostType, String groupId)
	{
		super(hostId);
		this.hostName = name;
		this.hostType = hostType;
		this.groupId = groupId;
	}
	
	public Host(String hostId, String name, String hostType, String groupId, List<HbaPort> ports)
	{
		// Delegates so that the id, name, type and group are set in one place, then keeps the
		// caller's list as given.
		this(hostId, name, hostType, groupId);
		this.ports = ports;
	}
	
	/**
	 * Leaves every field null; toString then prints "null" for each value and lists no ports.
	 */
	public Host(){
		
	}
	
}
