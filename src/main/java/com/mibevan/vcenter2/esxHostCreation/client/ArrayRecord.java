package com.mibevan.vcenter2.esxHostCreation.client;

import com.mibevan.vcenter2.common.model.ArrayMetaData;
import com.mibevan.vcenter2.common.model.HbaPort;
import com.mibevan.vcenter2.common.model.Host;
import com.mibevan.vcenter2.common.model.HostGroup;
import com.mibevan.vcenter2.common.model.HostType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One storage array as the host creation feature sees it: its own ports, hosts, host groups and
 * host types. Offline arrays keep the empty lists.
 */
public class ArrayRecord implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private boolean online;
	private ArrayMetaData info;
	private String wwn;
	private List<HbaPort> hbaPorts = new ArrayList<HbaPort>();
	private List<Host> hosts = new ArrayList<Host>();
	private List<HostGroup> groups = new ArrayList<HostGroup>();
	private List<HostType> hostTypes = new ArrayList<HostType>();

	public ArrayRecord(String id, String name, boolean online, ArrayMetaData info)
	{
		this.id = id;
		this.name = name;
		this.online = online;
		this.info = info;
	}

	public ArrayRecord()
	{
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isOnline() {
		return online;
	}

	public String getWwn() {
		return wwn;
	}

	public void setWwn(String wwn) {
		this.wwn = wwn;
	}

	public List<HbaPort> getHbaPorts() {
		return hbaPorts;
	}

	public void setHbaPorts(List<HbaPort> hbaPorts) {
		this.hbaPorts = hbaPorts;
	}

	public List<Host> getHosts() {
		return hosts;
	}

	public void setHosts(List<Host> hosts) {
		this.hosts = hosts;
	}

	public List<HostGroup> getGroups() {
		return groups;
	}

	public void setGroups(List<HostGroup> groups) {
		this.groups = groups;
	}

	public void setHostTypes(List<HostType> hostTypes) {
		this.hostTypes = hostTypes;
	}
}
