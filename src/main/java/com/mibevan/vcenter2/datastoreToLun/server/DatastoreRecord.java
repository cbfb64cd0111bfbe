/*
 * Holds one datastore's identity, status, free space, the host references that use it and its
 * extents keyed by name, with toString producing a multi-line summary.
 */
package com.mibevan.vcenter2.datastoreToLun.server;

import com.vmware.vim25.ManagedObjectReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DatastoreRecord  {
	public String dsInstanceId;
	public String dsName;
	public String dsStatus;
	public long dsFreeSpace;
	public List<ManagedObjectReference> hostList;
	public HashMap<String, DatastoreExtentInfo> extentMap;
	/**
	 * A Boolean, so null means the access mode was never set, distinct from false.
	 */
	private Boolean multipleHostAccess;
    
	/**
	 * Only the id is set here; the collections start empty so addHost and toString work at once,
	 * while name, status and free space stay unset until assigned.
	 */
	public DatastoreRecord(String id) { 
		dsInstanceId = id;
		extentMap = new HashMap<String, DatastoreExtentInfo>();
		hostList = new ArrayList<ManagedObjectReference>();
	}

	public void addHost(ManagedObjectReference mor) {
		hostList.add(mor);
	}
	
	public String toString() { 
		// With no hosts the line shows <None>; otherwise each host reference value is followed by
		// a space.
		String str =  "Id:'"+dsInstanceId+"'  Name:'"+dsName+"'  Hosts:"+((hostList.size()==0)?"<None>":"");
		for (ManagedObjectReference h : hostList)
			str += h.get_value()+" ";
		str += "  Status:"+dsStatus+"  FreeSpace:"+dsFreeSpace+"\n";
		
		for (DatastoreExtentInfo extent : extentMap.values()) 
				str += "\tExtent "+extent.toString()+"\n";
		
		return str; 
	}

	public Boolean getMultipleHostAccess() {
		return multipleHostAccess;
	}

	public void setMultipleHostAccess(Boolean multipleHostAccess) {
		this.multipleHostAccess = multipleHostAccess;
	}
	
	
}
