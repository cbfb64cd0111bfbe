package com.mibevan.vcenter2.datastoreToLun.server;

import com.mibevan.vcenter2.common.model.Host;
import com.mibevan.vcenter2.common.model.MappableObject;
import com.mibevan.vcenter2.datastoreToLun.client.DatastoreMappingInfo;
import com.mibevan.vcenter2.datastoreToLun.client.DatastoreToLunService;
import com.mibevan.vcenter2.server.vmware.EsxHostRecord;
import com.vmware.vim25.ManagedObjectReference;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpSession;

/**
 * This class stores the interim processing as well as the status information for the mapping process. 
 */
public class SessionMappingData {
	
	public SessionMappingData(Long requestId, HttpSession sessionId, int serverPort, String contextPath ) {
		this.session = sessionId;
		this.requestId = requestId;
		this.serverPort = serverPort;
		this.contextPath = contextPath;
		
		// Vcenter information
		vcenterMappingInfo= null;
		errorFlag = false;
		
		// status of any conversations
		status = new DatastoreToLunService.Status(DatastoreToLunService.Status.OperationalStatus.Waiting);
		arraySideDataReady = false;
		
		// for timed operations 
		startTime = new Date();
		cimomServerHappy = false;

		// Array information 
		arrays = new ArrayList<ArrayInformation>();					
		arrayHbaIdToArray = new HashMap<String, ArrayInformation>();
		
	}
	
	public void addArray( ArrayInformation array )
	{
		arrays.add(array);
	}

	// Specific items about the request
	public Long requestId; 
	public HttpSession session;
	
	// server access information of the request
	public int serverPort;
	public String contextPath;
	public boolean cimomServerHappy;

	// DatastoreDiskPartitionInfo
	public HashMap<String, DatastoreRecord> datastoreMap;
	
	// Mapping Information from VCenter
	public List<DatastoreMappingInfo> vcenterMappingInfo;
	public boolean errorFlag; // assume the best and change to true if problem is encountered during process.
		
	// Mapping Information from Arrays
	public List<ArrayInformation> arrays;
	public HashMap<String, ArrayInformation> arrayHbaIdToArray;  // map the hba address id to the array 
	public HashMap<String, HashMap<String, Host>> esxHbaIdToArrayHost; // key = array WWN  key = ESX HBA address id
	public HashMap<String, HashMap<String, MappableObject>> volIdToVolume;  // key = array id  key = volume id
	public HashMap<String, HashMap<String, MappableObject>> volWwnToVolume;  // key = array id  key = volume wwn

	// EsxHostNames 
	public HashMap<ManagedObjectReference, EsxHostRecord> esxHostMap;	
	
	// progress of the array side gathering
	public boolean arraySideDataReady;
	public int arrayDataProgressCount;

	// time starting/ending the gathering process
	public Date startTime;
	
	// Status
	public DatastoreToLunService.Status status;

    public boolean dsOperationFailed;
}
