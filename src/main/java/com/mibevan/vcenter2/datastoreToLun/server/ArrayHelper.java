/*
 * Collects array-side inventory for one mapping session and indexes it for lookup.
 * gatherArraySideInformation asks the StorageDeviceManager for its online devices, wraps each in
 * an ArrayInformation added to the session, and for reachable arrays fills WWN, HBA ports, hosts,
 * groups, pools, volumes, snapshots and LUN mappings from the device's services, printing the
 * elapsed milliseconds of each step. It then calls prepareArraySideLookupTables, which rebuilds
 * the session's maps from the collected arrays. That method reads only sessionData.arrays, so it
 * can also be run again on its own after arrays are added.
 */
package com.mibevan.vcenter2.datastoreToLun.server;

import com.google.gwt.gen2.logging.shared.Log;
import com.mibevan.vcenter2.common.exceptions.SanModelException;
import com.mibevan.vcenter2.common.model.HbaPort;
import com.mibevan.vcenter2.common.model.Host;
import com.mibevan.vcenter2.common.model.HostGroup;
import com.mibevan.vcenter2.common.model.MappableObject;
import com.mibevan.vcenter2.common.model.Snapshot;
import com.mibevan.vcenter2.common.model.Volume;
import com.mibevan.vcenter2.server.CopyServicesService;
import com.mibevan.vcenter2.server.HardwareManagementService;
import com.mibevan.vcenter2.server.HostManagementService;
import com.mibevan.vcenter2.server.LunManagementService;
import com.mibevan.vcenter2.server.StorageDevice;
import com.mibevan.vcenter2.server.StorageDeviceManager;
import com.mibevan.vcenter2.server.VolumeManagmentService;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * This is a helper class used to prepare information about the arrays that is used to 
 * generate array side information about the managed system.
 * 
 */
public class ArrayHelper {
	
	/**
	 * Obtained once from the manager singleton in the constructor, so every gather call reads the
	 * same manager.
	 */
	private StorageDeviceManager sdMgr;
	
	public ArrayHelper() { sdMgr = StorageDeviceManager.getInstance(); }

	/**
	 * This method gathers the information about all the arrays 
	 * @param sessionData the container of the information about this set of information (all the hosts, etc).
	 */
	public void gatherArraySideInformation(SessionMappingData sessionData) throws SanModelException {
		Collection<StorageDevice> arrayDevices = sdMgr.listOnlineDevices();
		Date startTime = new Date();
    	// Each device becomes an ArrayInformation in the session even when it reports offline, so
    	// the session lists every returned device; only online ones are queried.
    	for (StorageDevice arrayDevice : arrayDevices) {
    		ArrayInformation array = new ArrayInformation(arrayDevice.getId(), arrayDevice.getName(),  arrayDevice.getInfo(), arrayDevice.isOnline());
    		sessionData.addArray(array);
    		if (array.isOnline()) {
	    		try {
	    			Date arrayStartTime = new Date();
	    	    	HardwareManagementService arrayHms = arrayDevice.getExpectedService(HardwareManagementService.class);

	    	    	array.setWwn(arrayHms.getWwn());

	    	    	Date opStartTime = new Date();
	    	    	array.setHbaPorts(arrayHms.getHbaPorts());
	    	    	Date opEndTime = new Date();
	    	    	// Elapsed time is the difference of epoch milliseconds, e.g. a start of 1000
	    	    	// and an end of 1250 print 250ms.
	    	    	System.out.println("    Time to gather HBA data for array "+arrayDevice.getName()+" -- "+(opEndTime.getTime()-opStartTime.getTime())+"ms");

	    	    	HostManagementService arrayHostms = arrayDevice.getExpectedService(HostManagementService.class);

	    	    	opStartTime = new Date();
	    	    	array.setHosts(arrayHostms.getHosts());
	    	    	opEndTime = new Date();
	    	    	System.out.println("    Time to gather Host data for array "+arrayDevice.getName()+" -- "+(opEndTime.getTime()-opStartTime.getTime())+"ms");
	    	    	
	    	    	opStartTime = new Date();
	    	    	List<HostGroup> groups = arrayHostms.getHostGroups();
	    	    	opEndTime = new Date();
	    	    	System.out.println("    Time to gather Group data for array "+arrayDevice.getName()+" -- "+(opEndTime.getTime()-opStartTime.getTime())+"ms");
	    	    	array.setGroups(groups);

	    	    	VolumeManagmentService arrayVms = arrayDevice.getExpectedService(VolumeManagmentService.class);
	    	    	opStartTime = new Date();
	    	    	array.setPools(arrayVms.getPools());
	    	    	opEndTime = new Date();
	    	    	// The pool count is read back from the array, which rebuilt its pools into a
	    	    	// map keyed by pool id, so duplicate ids print a smaller count than the
	    	    	// service returned.
	    	    	System.out.println("    Time to gather "+array.getPools().size()+" Pool data for array "+arrayDevice.getName()+" -- "+(opEndTime.getTime()-opStartTime.getTime())+"ms");
	    	    	
	    	    	Date op2StartTime = new Date();
	    	    	array.setVolumes(arrayVms.getVolumes());
	    	    	Date op2EndTime = new Date();
	    	    	System.out.println("    Time to gather "+array.getVolumes().size()+" Volumes data for array "+arrayDevice.getName()+" -- "+(op2EndTime.getTime()-op2StartTime.getTime())+"ms");
	   
	    	    	CopyServicesService arrayCss = arrayDevice.getExpectedService(CopyServicesService.class);
					opStartTime = new Date();
					array.setSnapshots(arrayCss.getSnapshots(null));
    		    	opEndTime = new Date();
    		    	System.out.println("    Time to gather "+array.getSnapshots().size()+" Snapshots data for array "+arrayDevice.getName()+" -- "+(opEndTime.getTime()-opStartTime.getTime())+"ms");

    		    	opStartTime = new Date();
					LunManagementService lunMs = arrayDevice.getExpectedService(LunManagementService.class);
					// Volumes and snapshots must already be stored because mappings are requested
					// for them; setLunMappings installs the volume mapping list and addLunMappings
					// then appends the snapshot mappings to that same list, so these two calls
					// cannot be swapped.
					array.setLunMappings(lunMs.getLunMappings(array.getVolumes()));
					array.addLunMappings(lunMs.getLunMappings(array.getSnapshots()));
					opEndTime = new Date();
	    	    	System.out.println("    Time to gather "+array.getLunMappings().size()+" Mappings data for array "+arrayDevice.getName()+" -- "+(opEndTime.getTime()-opStartTime.getTime())+"ms");

					Date arrayEndTime = new Date();
					System.out.println("  Time to gather data for array "+arrayDevice.getName()+" -- "+(arrayEndTime.getTime()-arrayStartTime.getTime())+"ms");
				} catch (Exception ex) {
					// A failure in any step replaces what was gathered with empty collections so
					// the lookup tables below can iterate without null checks; a WWN already set
					// stays.
					array.setupEmpty();
					List<String> urls = array.getInfo().getUrls();
	    	    	ex.printStackTrace();
		    		// Names the array by its first URL when the metadata lists one, otherwise by
		    		// Unknown.
		    		System.out.println("DatastoreToLun received "+ex+" for Array "+((urls!=null)&&(urls.size()>0)?urls.get(0):"Unknown"));
				}
    		}
    		else
    			array.setupEmpty();
    	}
    	Date endTime = new Date();

    	System.out.println("Time to gather data for " + arrayDevices.size() +" -- "+(endTime.getTime()-startTime.getTime())+"ms");
    	// Tables are built only after every array is gathered, so all arrays, including failed and
    	// offline ones with empty data, are indexed.
    	prepareArraySideLookupTables(sessionData);
	}

	public void prepareArraySideLookupTables(SessionMappingData sessionData) {
		// Each call replaces all four maps, so entries from an earlier run never survive.
		sessionData.arrayHbaIdToArray = new HashMap<String, ArrayInformation>();
    	sessionData.esxHbaIdToArrayHost = new HashMap<String, HashMap<String,Host>>();
    	
    	sessionData.volIdToVolume = new HashMap<String, HashMap<String,MappableObject>>();
    	sessionData.volWwnToVolume = new HashMap<String, HashMap<String,MappableObject>>();
    	Log.info("Generate data for session "+sessionData.session.getId()+" request "+sessionData.requestId);
    	for (ArrayInformation array : sessionData.arrays) {
    		
    		// Map each array HBA address to the array that owns it
    		for (HbaPort arrayHbaPort : array.getHbaPorts()) {
	    		
	    		String addr = arrayHbaPort.getAddressId(); 

				// Array port addresses are stored as returned, without case folding; if two arrays
				// report the same address, the later array is kept.
				sessionData.arrayHbaIdToArray.put(addr, array);
	    	} 	
    		HashMap<String, Host> portAddressToHost = new HashMap<String, Host>();
    		// Host ports are grouped per array, keyed by the array WWN; an array whose WWN was
    		// never set goes under a null key, shared with any other such array.
    		sessionData.esxHbaIdToArrayHost.put(array.getWwn(), portAddressToHost);
    		if (array.getHosts() != null)
	        	for (Host host : array.getHosts())
		    		for (HbaPort hostPort : host.getPorts()) {
		    			// Keys are upper-cased, so a caller must upper-case an ESX port address
		    			// before looking it up here.
		    			portAddressToHost.put(hostPort.getAddressId().toUpperCase(), host);
		    		}
    		HashMap<String, MappableObject> volIdToVolume = new HashMap<String, MappableObject>();
    		// Volume maps are keyed by array id rather than WWN, so they exist even for arrays
    		// without a WWN.
    		sessionData.volIdToVolume.put(array.getId(), volIdToVolume);
    		
    		HashMap<String, MappableObject> volWwnToVolume = new HashMap<String, MappableObject>();
    		sessionData.volWwnToVolume.put(array.getId(), volWwnToVolume);
    		if (array.getVolumes() != null)
		    	for (Volume volume : array.getVolumes()) {
		    		volIdToVolume.put(volume.getId(), volume);
		    		volWwnToVolume.put(volume.getWwn(), volume);		    		
		    	} 	
    		if (array.getSnapshots() != null) 
    			for (Snapshot snapshot : array.getSnapshots()) {
    				// Snapshots share the volume maps and are added after volumes, so a snapshot
    				// with the same id or WWN as a volume replaces that volume's entry.
    				volIdToVolume.put(snapshot.getId(), snapshot);		    			
    				volWwnToVolume.put(snapshot.getWwn(), snapshot);		    		
    			}
    	}
    	// The second count is the number of arrays in the outer map, not the number of host ports.
    	Log.info("Entries in Array WWPN to Array map:"+sessionData.arrayHbaIdToArray.size());
    	Log.info("Entries in ESX WWPN to Array map:"+sessionData.esxHbaIdToArrayHost.size());
    	
	}
}
