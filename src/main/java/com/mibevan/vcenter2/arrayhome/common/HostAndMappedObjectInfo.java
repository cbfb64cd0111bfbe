package com.mibevan.vcenter2.arrayhome.common;

import com.mibevan.vcenter2.common.model.AccessVolume;
import com.mibevan.vcenter2.common.model.Host;
import com.mibevan.vcenter2.common.model.HostGroup;
import com.mibevan.vcenter2.common.model.MappableObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All lists start null, and lunMapping starts empty. getMappingsForTarget walks groups and hosts,
 * so both must be set first or it throws NullPointerException.
 */
public class HostAndMappedObjectInfo implements Serializable {
	
	private List<Host> hosts;
	private List<HostGroup> groups;
	private List<MappableObject> volumes;
	private List<AccessVolume> accessVolumes;
	/**
	 * Keyed by target id, either a host id or a group id. Each value lists mappings made directly
	 * to that target.
	 */
	private Map<String, List<LunMappingInfo>> lunMapping = new HashMap<String, List<LunMappingInfo>>();
	
	
	
	public List<MappableObject> getVolumes() {
		return volumes;
	}
	public void setVolumes(List<MappableObject> volumes) {
		this.volumes = volumes;
	}
	public List<HostGroup> getGroups() {
		return groups;
	}
	public void setGroups(List<HostGroup> groups) {
		this.groups = groups;
	}
	public List<Host> getHosts() {
		return hosts;
	}
	public void setHosts(List<Host> hosts) {
		this.hosts = hosts;
	}
	
	public Map<String, List<LunMappingInfo>> getLunMapping() {
		return lunMapping;
	}
	public void setLunMapping(Map<String, List<LunMappingInfo>> lunMapping) {
		this.lunMapping = lunMapping;
	}
	public List<AccessVolume> getAccessVolumes() {
		return accessVolumes;
	}
	
	public void setAccessVolumes(List<AccessVolume> accessVolumes) {
		this.accessVolumes = accessVolumes;
	}

	/**
	 * Always returns a new list, never null. It holds the target's own mappings plus inherited
	 * ones, with no de-duplication.
	 */
	public List<LunMappingInfo> getMappingsForTarget(String targetId){
		
		// this is where we take into account things like hosts being in groups and group mappings
		List<LunMappingInfo>tmp = getLunMapping().get(targetId);
		List<LunMappingInfo>list = new ArrayList<LunMappingInfo>();
		
		boolean targetHasOwnMappings = false;
		
		if (tmp != null)
		{
			list.addAll(tmp);
			// A missing key and an empty list both count as no own mappings.
			targetHasOwnMappings = !list.isEmpty();
		}
		
		boolean isgroup = false;
		for (HostGroup g : getGroups())
		{
			if (g.getId().equals(targetId))
			{
				// then we have a group
				// so look for hosts that are in this group
				for (Host host : getHosts())
				{
					// A host with a null group id counts as a member of the default group.
					if ((g.isDefaultGroup() && host.getGroupId() == null) ||
						(g.getId().equals(host.getGroupId())))
					{
						// either we have a real host group id (matched above)
						// or we have something that is the default group and the host
						// isn't associated with any group...
						List<LunMappingInfo> hostMappings = getLunMapping().get(host.getId());
						if (hostMappings != null)
						{
							for (LunMappingInfo hlmi : hostMappings)
							{
								list.add(hlmi);
							}
						}
					}
				}
				isgroup = true;
				break;
			}
		}
		
		// Host lookup runs only when no group has this id, so a group id wins over a host with the
		// same id.
		if (!isgroup)
		{
			for (Host h : getHosts())
			{
				if (h.getId().equals(targetId))
				{
					// we have a host
					// so look for groups that contain this host
					for (HostGroup g : getGroups())
					{
						// An ungrouped host gets the default group's mappings only when it has
						// none of its own. With LUN 0 mapped directly, it inherits nothing.
						if ((g.getId().equals(h.getGroupId())) ||
						    (h.getGroupId() == null && g.isDefaultGroup() && !targetHasOwnMappings)	)
						{
							List<LunMappingInfo> groupMappings = getLunMapping().get(g.getId());
							if (groupMappings != null)
							{
								for (LunMappingInfo glmi : groupMappings)
								{
									list.add(glmi);
								}
							}
							
							// Only the first matching group contributes, so its mappings are added
							// once.
							break;
						}
					}
					break;
				}
			}
		}
		
		return list;
	}

}
