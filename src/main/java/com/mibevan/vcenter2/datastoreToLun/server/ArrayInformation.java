/*
 * Holds everything gathered about one storage array for a session: identity fields from
 * construction and collections filled later by ArrayHelper through the setters. Pools are stored
 * in a map keyed by pool id so getPool can look one up, while the list getter builds a fresh list.
 * Only volumes is created by the constructor; the other collections stay null until set or until
 * setupEmpty supplies empty ones.
 */
package com.mibevan.vcenter2.datastoreToLun.server;

import com.mibevan.vcenter2.common.model.ArrayMetaData;
import com.mibevan.vcenter2.common.model.HbaPort;
import com.mibevan.vcenter2.common.model.Host;
import com.mibevan.vcenter2.common.model.HostGroup;
import com.mibevan.vcenter2.common.model.LunMapping;
import com.mibevan.vcenter2.common.model.Snapshot;
import com.mibevan.vcenter2.common.model.StoragePool;
import com.mibevan.vcenter2.common.model.Volume;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This is a simple class that captures all of the information that is found about a single array.
 */
public class ArrayInformation {
	private ArrayMetaData info;
	private List<Host> hosts;
	private List<HostGroup> groups;
	private HashMap<String, StoragePool> pools;
	private List<Volume> volumes;
	private List<LunMapping> lunMappings;
	private List<HbaPort> hbaPorts;
	private List<Snapshot> snapshots;
	
	private String name;
	private String wwn;
	private String id;
	private boolean online;
	
	/**
	 * Replaces hosts, groups, pools, mappings, ports and volumes with new empty collections;
	 * snapshots, wwn and the identity fields keep their values.
	 */
	public void setupEmpty() {
		hosts = new ArrayList<Host>();
		groups = new ArrayList<HostGroup>();
		pools = new HashMap<String, StoragePool>();
		lunMappings = new ArrayList<LunMapping>();
		hbaPorts = new ArrayList<HbaPort>();
		volumes = new ArrayList<Volume>();
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayMetaData getInfo() {
		return info;
	}

	/**
	 * @return the wwn
	 */
	public String getWwn() {
		return wwn;
	}

	/**
	 * @param wwn the wwn to set
	 */
	public void setWwn(String wwn) {
		this.wwn = wwn;
	}

	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setInfo(ArrayMetaData info) {
		this.info = info;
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

	public List<StoragePool> getPools() {
		// Returns a new list on each call, so adding to it does not change the stored pools; the
		// order follows the HashMap, not insertion.
		return new ArrayList<StoragePool>(pools.values());
	}
	
	public StoragePool getPool(String poolId) {
		return pools.get(poolId);
	}
	
	public void setPools(List<StoragePool> pools) {
		// Rebuilds the map from scratch; when two pools share an id only the later one is kept,
		// e.g. ids A, B, A give two entries.
		this.pools = new HashMap<String, StoragePool>();
		for (StoragePool pool : pools)
			this.pools.put(pool.getId(), pool);
	}

	public List<Volume> getVolumes() {
		return volumes;
	}

	public void setVolumes(List<Volume> volumes) {
		this.volumes = volumes;
	}
	
	/**
	 * Adds to whichever list is currently held, the constructor's empty list or one passed to
	 * setVolumes.
	 */
	public void addVolume(Volume volume) {
		volumes.add(volume);
	}

	public List<LunMapping> getLunMappings() {
		return lunMappings;
	}

	public void setLunMappings(List<LunMapping> lunMappings) {
		this.lunMappings = lunMappings;
	}
	
	public void addLunMappings(List<LunMapping> lunMappings) {
		// Appends to the list given earlier to setLunMappings or created by setupEmpty, so one of
		// those must run first.
		this.lunMappings.addAll(lunMappings);
	}

	public List<HbaPort> getHbaPorts() {
		return hbaPorts;
	}

	public void setHbaPorts(List<HbaPort> ports) {
		this.hbaPorts = ports;
	}

	public List<Snapshot> getSnapshots() {
		return snapshots;
	}

	public void setSnapshots(List<Snapshot> snapshots) {
		this.snapshots = snapshots;
	}

	public boolean isOnline() {
		return online;
	}

	public ArrayInformation(String id, String name, ArrayMetaData info, boolean online) {
		this.id = id;
		this.name = name;
		this.info = info;
		// volumes starts as an empty list, which lets toString call volumes.size() without a null
		// check.
		this.volumes = new ArrayList<Volume>();
		this.online = online;
	}
	
	public String toString() {
		return "Name:"+getName()+"  WWN:"+getWwn()+"  ID:"+getId()+"  Online:"+isOnline()+"\n"+
	           "  Hosts:"+((hosts!=null)?hosts.size():"0")+"  Groups:"+((groups!=null)?groups.size():"0")+"  Hbas:"+((hbaPorts!=null)?hbaPorts.size():"0")+  
	           "  Pools:"+((pools!=null)?pools.size():"0")+"  Luns:"+((lunMappings!=null)?lunMappings.size():"0")+
	           "  Vols:"+volumes.size()+"\n";
	}
}
