/*
 * Gathers the lists a host-mapping screen needs: host types, host ports, hosts grouped under a
 * string key, and host groups. All of these are public fields with no accessors.
 */
package com.mibevan.vcenter2.arrayhome.common;

import com.mibevan.vcenter2.common.model.HbaPort;
import com.mibevan.vcenter2.common.model.Host;
import com.mibevan.vcenter2.common.model.HostGroup;
import com.mibevan.vcenter2.common.model.HostType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HostMappingScreenData implements Serializable {
	public List<HostType> hostTypes;
	public List<HbaPort> unmappedHostPorts;
	public List<HbaPort> arrayHbaPorts;
	public Map<String, List<Host>> groupToHostMap = new HashMap<String, List<Host>>();
	public List<HostGroup> hostGroups;
	
	public HostMappingScreenData() {
	}

	/**
	 * Stores the port list as unmappedHostPorts; arrayHbaPorts and hostGroups stay null, while
	 * groupToHostMap starts as an empty map.
	 */
	public HostMappingScreenData(List<HostType> hostTypes,
			List<HbaPort> hbaPorts) {
		super();
		this.hostTypes = hostTypes;
		this.unmappedHostPorts = hbaPorts;
	}
	
}
