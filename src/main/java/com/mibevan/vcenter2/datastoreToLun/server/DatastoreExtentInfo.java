package com.mibevan.vcenter2.datastoreToLun.server;

/**
 * In most cases this will be an easily accessible URN pointing at a single extent, but there are 
 * cases where a datastore may span 2 extents.
 */
public class DatastoreExtentInfo  {
	public String name;
	public String device;
	public long partition;

	public boolean esx35DeviceName;
    
	public DatastoreExtentInfo(String name, long part) {
		this.name = name;
		// A colon marks an ESX 3.5 name: the device is the text before it and the name stays
		// whole, e.g. "vmhba1:0:3" gives device "vmhba1". Otherwise the text after the first
		// period becomes both device and name.
		int colonIndex = name.indexOf(':');
		if (colonIndex >= 0) {
			device = name.substring(0, colonIndex);
			esx35DeviceName = true;
		} else {
			esx35DeviceName = false;
			int periodIndex = name.indexOf('.');
			if (periodIndex >= 0) {
				device = name.substring(periodIndex+1);
				this.name = device;
			} else {
				device = "Unknown";
			}				
		}
		partition = part;
	}
	public String toString() { return "Name:'"+name+"'  Partition:"+partition;  }
}
