package com.mibevan.vcenter2.datastoreToLun.client;

import com.mibevan.vcenter2.common.model.HbaPort;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The data from an invocation of "getDatastoreInformation()".  Key Fields are
 * Datastore name, status, and the ESX host side extents that makeup it's design.
 * Multiple extents means this datastore is spanned across more than one partition.
 */
@SuppressWarnings("serial")
public class DatastoreMappingInfo implements Serializable {

	private static final long serialVersionUID = 665963792518178121L;

	/** Long string, unique to the managing VMware instance. */
	private String dsInstanceId;
	
	/** User visible name (Label). */
	private String dsName;
	
	/** 
	 * "accessible" state.
	 */
	private String dsStatus;

	/**
	 * Total size of free space in datastore, may span multiple extents.
	 */
	private long dsFreeSpace;
	
	/**
	 * Physical device grouping eventually traced back to array side.
	 */
	private Extent[] extents;

	/**
	 * Flag to indicate if the Datastore is multiple host access or not
	 * If mutiple host then True else False.
	 */
	private boolean multipleHostAccess;

	
	public DatastoreMappingInfo(String id, String name, String status, long free, boolean multipleHostAccess) {
		dsInstanceId = id;
		dsName = name;
		dsStatus = status;
		dsFreeSpace = free;
		extents = new Extent[0];
		this.multipleHostAccess = multipleHostAccess;
	}
	
	public DatastoreMappingInfo() {
		super();
	}

	public String getDsInstanceId() {
		return dsInstanceId;
	}
	
	public void setDsInstanceId(String dsInstanceId) {
		this.dsInstanceId = dsInstanceId;
	}
	
	public String getDsName() {
		return dsName;
	}
	
	public void setDsName(String dsName) {
		this.dsName = dsName;
	}
	
	public String getDsStatus() {
		return dsStatus;
	}
	
	public void setDsStatus(String dsStatus) {
		this.dsStatus = dsStatus;
	}
	
	public long getDsFreeSpace() {
		return dsFreeSpace;
	}

	public void setDsFreeSpace(long dsFreeSpace) {
		this.dsFreeSpace = dsFreeSpace;
	}

	public void setExtents(Extent[] extentArray) {
		extents = extentArray;
	}

	public void setExtents(ArrayList<Extent> extentList) {
		extents = new Extent[extentList.size()];
		extents = extentList.toArray(extents);
	}

	public Extent[] getExtents(){
		return extents;
	}

	public boolean isMultipleHostAccess() {
		return multipleHostAccess;
	}
	public void setMultipleHostAccess(boolean multipleHostAccess) {
		this.multipleHostAccess = multipleHostAccess;
	}
	
	public String toString() {
		String str = "Id:" + getDsInstanceId() + 
		"  Name:" + getDsName() + 
		"  Status:" + getDsStatus() + 
		"  FreeSpace:" + getDsFreeSpace() + "\n";
		if( getExtents() != null && getExtents().length > 0) {
			for( Extent extent : getExtents()) {
				str += "  Extent " + extent.getName() + 
				" Partition:" + extent.getPartition() + "\n";
				if( extent.getEsxHbas() != null) {
					for( HbaPort esxHost : extent.getEsxHbas()) {
						str += "    EsxHost:" + esxHost.toString() + "\n";
					}
				}
				str += "    Array HBA:" + extent.getArrayHba() + "\n";
			}
		} else {
			str += "  No Extents.\n";
		}
		return str;
	}

}
