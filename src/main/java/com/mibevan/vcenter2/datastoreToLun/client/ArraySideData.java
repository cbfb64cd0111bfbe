/*
 * Serializable holder for the array-side view of one mapped volume or snapshot: its name, WWN, LUN
 * number, array, host group, ESX host name and storage pool. DatastoreToLunService returns it as
 * the value for each Extent in the mapping result, so it has to remain transferable through GWT
 * RPC.
 */
package com.mibevan.vcenter2.datastoreToLun.client;

import com.mibevan.vcenter2.common.model.ArrayMetaData;
import com.mibevan.vcenter2.common.model.HostGroup;
import com.mibevan.vcenter2.common.model.MappableObject;
import com.mibevan.vcenter2.common.model.StoragePool;

import java.io.Serializable;

public class ArraySideData implements Serializable {
	
	/** Name of mappable object (volume or snapshot) */
	private String name;
	
	/** Correlates to name.  VolumeWwn in most cases, but can be blank (snapshot mapped to array during poll). */
	private String wwn;
	
	/** Reported device LUN number. */
	private long lunNumber;
	
	/**
	 * Metadata of the array that reports this mapping.
	 */
	private ArrayMetaData array;
	
	/** Name of the host from the host-group. */
	private String hostDisplayName;
	
	/**
	 * Host group through which the mapped object is presented.
	 */
	private HostGroup group;
	private MappableObject mappedObject;	// Volume or snapshot

	private StoragePool pool;
	
	/**
	 * The LUN starts at -1, so an instance whose LUN was never set shows Lun:-1 in toString.
	 */
	public ArraySideData() {
		super();
		setLunNumber(-1L);
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setWwn(String wwn) {
		this.wwn = wwn;
	}

	public String getWwn() {
		return wwn;
	}

	public void setLunNumber(long lunNumber) {
		this.lunNumber = lunNumber;
	}

	public long getLunNumber() {
		return lunNumber;
	}

	public void setArrayInfo(ArrayMetaData array) {
		this.array = array;
	}

	public ArrayMetaData getArrayInfo() {
		return array;
	}
	
	public void setHostDisplayName(String hostDisplayName) {
		this.hostDisplayName = hostDisplayName;
	}

	public String getHostDisplayName() {
		return hostDisplayName;
	}

	public void setGroup(HostGroup group) {
		this.group = group;
	}

	public HostGroup getGroup() {
		return group;
	}
	
	public void setMappedObject(MappableObject volume) {
		this.mappedObject = volume;
	}

	public MappableObject getMappedObject() {
		return mappedObject;
	}
	
	public void setPool(StoragePool pool) {
		this.pool = pool;
	}

	public StoragePool getPool() {
		return pool;
	}
	
	/**
	 * The "Array:" label prints the mapped object's name field; null host, group and mapped object
	 * print as "--".
	 */
	public String toString() {
		return "Array: " + getName() + 
				"  EsxHost:" + ((getHostDisplayName() != null ) ? getHostDisplayName() : "--") + 
				"  HostGroup:" + ((getGroup() != null ) ? getGroup() : "--") + 
				"  Lun:" + getLunNumber() + 
				"  Volume:" + ((getMappedObject() != null ) ? getMappedObject() : "--");
	}


}
