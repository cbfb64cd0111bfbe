package com.mibevan.vcenter2.arrayhome.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.mibevan.vcenter2.arrayhome.common.ArrayDetails;
import com.mibevan.vcenter2.arrayhome.common.ArrayInfo;
import com.mibevan.vcenter2.arrayhome.common.CreateVolCopyReq;
import com.mibevan.vcenter2.arrayhome.common.HostAndMappedObjectInfo;
import com.mibevan.vcenter2.arrayhome.common.HostMappingScreenData;
import com.mibevan.vcenter2.arrayhome.common.RemoteMirrorCandData;
import com.mibevan.vcenter2.arrayhome.common.RemoteMirrorCandListData;
import com.mibevan.vcenter2.arrayhome.common.RemoteMirrorTabData;
import com.mibevan.vcenter2.arrayhome.common.StoragePoolChildData;
import com.mibevan.vcenter2.arrayhome.common.VolCopyTabData;
import com.mibevan.vcenter2.arrayhome.common.VolumeCopyCandData;
import com.mibevan.vcenter2.arrayhome.common.VolumeCopyCandListData;
import com.mibevan.vcenter2.common.events.ModelEvent;
import com.mibevan.vcenter2.common.exceptions.SanModelException;
import com.mibevan.vcenter2.common.model.ArrayMetaData;
import com.mibevan.vcenter2.common.model.CreateNewHostRequest;
import com.mibevan.vcenter2.common.model.DiskDrive;
import com.mibevan.vcenter2.common.model.FreeExtent;
import com.mibevan.vcenter2.common.model.Host;
import com.mibevan.vcenter2.common.model.HostGroup;
import com.mibevan.vcenter2.common.model.JobProgress;
import com.mibevan.vcenter2.common.model.LunMapping;
import com.mibevan.vcenter2.common.model.MappableObject;
import com.mibevan.vcenter2.common.model.MelEvent;
import com.mibevan.vcenter2.common.model.RaidLevel;
import com.mibevan.vcenter2.common.model.RemoteMirrorCandidate;
import com.mibevan.vcenter2.common.model.RemoteMirrorPair;
import com.mibevan.vcenter2.common.model.Snapshot;
import com.mibevan.vcenter2.common.model.StoragePool;
import com.mibevan.vcenter2.common.model.Volume;
import com.mibevan.vcenter2.common.model.VolumeCopyCandidate;
import com.mibevan.vcenter2.common.model.VolumeCopyPair;

import java.util.List;
import java.util.Map;

/**
 * This path is resolved against the module base URL and must match the servlet mapping. Every
 * method here needs a matching method in ArrayHomePageServiceAsync that takes an AsyncCallback as
 * its last parameter.
 */
@RemoteServiceRelativePath("arrayhomepageservice")
public interface ArrayHomePageService extends RemoteService 
{
	/** Determine if the current user is an admin or not.
	 */
	public boolean isAdmin();

	/**Get an array of ArrayInfo meta data.  This will have status information, but will
	 * be missing detailed information about the raid system.
	 */
	public ArrayInfo [] getArrayInfos ()  throws SanModelException;

	/**
	 * Get additional array details for the given array. 
	 */
	public ArrayDetails getArrayDetails(String arrayId) throws SanModelException;

	/**
	 * Add a new array to the map of arrays.
	 * @param metaData Meta data to be added to the list.
	 * @throws SanModelException If the operation failed on the back end.
	 */
	public void addArray (ArrayMetaData metaData)  throws SanModelException;

	/**
	 * Update the array meta data for an existing array.
	 * @param metaData The new meta data.  This must have the same id as some existing array;
	 * @throws SanModelException If the new data could not be applied to the existing array.
	 */
	public void updateArrayInfo (ArrayMetaData metaData) throws SanModelException;


	/**@param arrayId The id of an existing array in the arrays map.
	 * @return A list of existing storage pool objects in this array.
	 * @throws SanModelException If the operation failed on the back end.
	 */
	public List<StoragePool>  getStoragePools (String arrayId) throws SanModelException;

	/** return the list of volumes asociated with the given storage pool.
	 */
	public List<Volume> getVolumes (String arrayId, StoragePool pool) throws SanModelException;

	/** return the children of the given storage pool
	 */
	public StoragePoolChildData getChildDataForStoragePool (String arrayId, StoragePool pool) throws SanModelException;

	/**
	 * Get a map of the existing volumes for every existing storage pool.
	 */
	public Map<StoragePool, List<Volume>> getAllVolumes(String arrayId) throws SanModelException;

	/**
	 * Get a list of drives for this array.
	 */
	public List<DiskDrive> getDrives(String arrayId) throws SanModelException;

	/**
	 * Add a new volume to the indicated array and storage pool.
	 * @throws SanModelException If the volume could not be created for some reason
	 */
	public void addVolume (String arrayId, String arrayPoolId, String volumeName, long capacity, int capacityUnit)  throws SanModelException;

	/**
	 * Add a new storage pool to the indicated array .
	 * @throws SanModelException If the pool could not be created for some reason
	 */
	public void addStoragePool (String arrayId, String storagePoolName, List<DiskDrive> drives, RaidLevel raidLevel)  throws SanModelException;


	/**
	 * Remove a storage pool from the indicated array .
	 * @throws SanModelException If the pool does not exist.
	 */
	public void removeStoragePool (String arrayId, StoragePool pool)  throws SanModelException;


	/**
	 * Remove a volume from the indicated array.
	 */
	public void removeVolume (String arrayId, Volume volume)  throws SanModelException;
	/**
	 * The bulk form of removeVolume, with one call for the whole list.
	 */
	public List<String> removeVolumes (String arrayId, List<Volume> volumes)  throws SanModelException;

	/**
	 * Rename an existing storage pool.
	 * @throws SanModelException If the pool does not exist.
	 */
	public void renameStoragePool (String arrayId, StoragePool pool, String newName)  throws SanModelException;

	/**
	 * Rename an existing volume.
	 */
	public void renameVolume (String arrayId, Volume volume, String newName)  throws SanModelException;

	/**
	 * Get a list of existing hosts and or host groups as well as existing LunMappings
	 * @return List of current mappable objects for the given array.
	 * @throws SanModelException if the storage system can not be communicated with.
	 */
	public HostAndMappedObjectInfo getHostAndMappedObjects (String arrayId) throws SanModelException;

	/**
	 * Given an array ID get the data needed to create hosts.
	 * @return Data for the host mapping wizard, such as the list of host meta data.
	 * @throws SanModelException if the storage system can not be communicated with.
	 */
	public HostMappingScreenData getHostCreationData (String arrayId) throws SanModelException;

	/**
	 * @return A list of the free extents for a given storage pool
	 */
	public List<FreeExtent> getFreeExtents(String arrayId, StoragePool pool) throws SanModelException;

	/**
	 * Add a host group with the given list of hosts.
	 * @throws SanModelException If storage system communication failed.
	 */
	public void addHostGroup(String arrayId, String hostName, List<Host> hosts) throws SanModelException;

	/**
	 * Add a host described by the given request.
	 */
	public void addHost(String arrayId, CreateNewHostRequest request)  throws SanModelException;


	/**
	 * @param lunMask  The lun mask or -1 for auto.
	 */
	public void addLunMapping(String arrayId, Host selectedHost, MappableObject volume, int lunMask)  throws SanModelException;

	/**
	 * This overload is for host groups. The lun mask follows the same rule as the Host overload.
	 */
	public void addLunMapping(String arrayId, HostGroup selectedHost, MappableObject volume, int lunMask)  throws SanModelException;

	public void deleteLunMapping(String arrayId, LunMapping mapping)  throws SanModelException;

	public void deleteHost(String arrayId, Host host)  throws SanModelException;
	public void deleteHostGroup(String arrayId, HostGroup host)  throws SanModelException;

	/**
	 * Takes several array ids in a single call, unlike the single-id methods around it.
	 */
	public void removeStorageArray(String[] arrayId,boolean is124Enable)  throws SanModelException;


	/**
	 * For each array in the request array IDs, return the next set of events which matches that array.
	 * @param lastEventId Maps array id to the last event id seen for that array.
	 * @return The events per array; the key to the return map is the array id.
	 */
	public Map<String, List<ModelEvent>> getEvents 	(Map<String, Long> lastEventId);

	/**
	 * The snapshots belonging to the given volume on the given array.
	 */
	public List<Snapshot> getSnapshots (String arrayId, Volume volume) throws SanModelException;

	/**
	 * Create a snapshot on the given array against the given volume.
	 */
	public void createSnapshot (
			String arrayId, Volume volume, String snapName, String snapDescr, long repoSize, StoragePool repoPool) throws SanModelException;

	/** Disable a snapshot on the given array.
	 */
	public void disableSnapshot (String arrayId,  Snapshot snap) throws SanModelException;

	/** Re-enable an existing but disabled snapshot on the given array.
	 */
	public void reCreateSnapshot (String arrayId,  Snapshot snap) throws SanModelException;

	/**
	 * Rename the given snapshot to the new name.
	 */
	public void renameSnap	(String arrayId, Snapshot pair, String newName)  throws SanModelException;

	/**
	 * Delete the provided snapshot from the given array.
	 */
	public void deleteSnap	(String arrayId, Snapshot pair)  throws SanModelException;

	/**
	 * The volume copy methods all address the array by id. A SanModelException thrown on the
	 * server reaches the client's onFailure as that exception type.
	 */
	public VolCopyTabData fetchVolumeCopyPairs(String arrayId, boolean syncWithArray)  throws SanModelException;
	
	public VolumeCopyCandListData fetchVolumeCopyCandidates(String arrayId) 	throws SanModelException;
	
	public VolumeCopyCandData fetchVolumeCopyTargetCandidates(String arrayId, VolumeCopyCandidate sourceVolume) 	throws SanModelException;
	
	public void createVolumeCopy(CreateVolCopyReq createInfo)  throws SanModelException;
	 
	public void modVolCopyParams (String arrayId, VolumeCopyPair pair)  throws SanModelException;
    
	public void removeVolumeCopy (String arrayId, VolumeCopyPair pair)  throws SanModelException;
    
	public void startVolumeCopy(String arrayId, VolumeCopyPair pair)  throws SanModelException;
    
	public void stopVolumeCopy( String arrayId, VolumeCopyPair pair)  throws SanModelException;
	    
	/**
	 * The remote mirror methods follow the same pattern: the array id comes first, and
	 * SanModelException is delivered to onFailure.
	 */
	public RemoteMirrorTabData fetchRemoteMirrorPairs (String arrayId, boolean syncWithArray)  throws SanModelException;
    
	public RemoteMirrorCandListData fetchRemoteMirrorArrayCandidates ( String arrayId, Volume volume) 	throws SanModelException;
    
	public RemoteMirrorCandData fetchRemoteMirrorTargetCandidates(	 String arrayId, RemoteMirrorCandidate target, String remoteArrayId) 	throws SanModelException;
    
	public void createRemoteMirroring(String arrayId, Volume primary, Volume secondary, 
			    String syncPriority, int mode)  throws SanModelException;
    
	public void suspendRemoteMirroring(String arrayId, RemoteMirrorPair pair)  throws SanModelException;
    
	public void resumeRemoteMirroring(String arrayId, RemoteMirrorPair pair)  throws SanModelException;
    
	public void removeRemoteMirroring(String arrayId, RemoteMirrorPair pair)  throws SanModelException;
    
	public void changeRemoteMirroringRole(String arrayId, Volume primary, Volume secondary, int role)  throws SanModelException;
    

	/**
	 * Job progress for the copy pairs that are passed in.
	 */
	public List<JobProgress> getVolumeCopyProgress(String arrayId,	List<VolumeCopyPair> waitingForCompletion)     throws SanModelException;
	
	/**
	 * These event methods take a key rather than an array id. The overloads with a sequence
	 * argument add it to the same query.
	 */
	public List<MelEvent> getMelEvents(String key, int count)
	throws SanModelException;
	
	public List<MelEvent> getMelEvents(String key, long sequence, int count)
			throws SanModelException; 

	public List<MelEvent> getCriticalMelEvents(String key, int count, boolean acknowledged)
	throws SanModelException;
	
	
	public List<MelEvent> getCriticalMelEvents(String key, long sequence, int count, boolean acknowledged)
		 throws SanModelException ;

	public List<MelEvent> getUniqueMelEvents(String key, int count)
	 	 throws SanModelException ;

	
	/**
	 * This declares no checked exception, so any server failure reaches onFailure without a
	 * SanModelException type. The same applies to isAdmin, getEvents and getUnsecuredPortNum.
	 */
	public int getAvailableEventCount(String arrayID);

	public int getUnsecuredPortNum();
	
}
