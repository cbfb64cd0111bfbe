/*
 * Declares the asynchronous client view of the array home page RPC service. Each method takes the
 * same arguments as its synchronous counterpart plus a final AsyncCallback, returns at once, and
 * later hands the result or a failure to that callback. ArrayHomeUIMediator builds the proxy with
 * GWT.create on ArrayHomePageService and casts it to this type, so each method here must line up
 * with one on that service. Dialogs such as EditArrayInfoDialog call through that proxy. The
 * mediator polls getEvents on a five second timer, sending the last seen event sequence number for
 * each array id.
 */
package com.mibevan.vcenter2.arrayhome.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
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
 * The async counterpart of <code>ArrayHomePageService</code>.
 */
public interface ArrayHomePageServiceAsync {

    /**
     * The callback receives a plain array here, not a List as the other collection queries do.
     */
    void getArrayInfos(AsyncCallback<ArrayInfo[]> callback);

    /**
     * The string arrayId used here is the same key that every other per-array call in this
     * interface takes.
     */
    void getArrayDetails(String arrayId, AsyncCallback<ArrayDetails> callback);

    /**
     * A Void callback receives null on success, so only onFailure carries information for calls
     * like this one.
     */
    void addArray(ArrayMetaData arrayInfo, AsyncCallback<Void> callback);

    /**
     * EditArrayInfoDialog sends the ArrayInfoWidget data here, with the widget's hidden internal
     * key as the id; on failure it shows the dialog again.
     */
    void updateArrayInfo(ArrayMetaData arrayInfo, AsyncCallback<Void> callback);

    void getStoragePools(String arrayId, AsyncCallback<List<StoragePool>> callback);

    /**
     * Returns the volumes of one pool; getAllVolumes returns every pool's volumes in a single map
     * instead.
     */
    void getVolumes(String arrayId,
                    StoragePool pool,
                    AsyncCallback<List<Volume>> callback);

    void getDrives(String arrayId, AsyncCallback<List<DiskDrive>> callback);

    /**
     * The pool is named by a string here, while removal, renaming and the per-pool queries pass a
     * StoragePool object.
     */
    void addVolume(String arrayId,
                   String poolName,
                   String volumeName,
                   long volumeSize,
                   int segmentSize, AsyncCallback<Void> callback);

    void removeStoragePool(String arrayId,
                           StoragePool pool,
                           AsyncCallback<Void> callback);

    void renameStoragePool(String arrayId,
                           StoragePool pool,
                           String newName, AsyncCallback<Void> callback);

    void renameVolume(String arrayId, Volume vol,
                      String newName,
                      AsyncCallback<Void> callback);

    void isAdmin(AsyncCallback<Boolean> callback);

    void getHostCreationData(String arrayId, AsyncCallback<HostMappingScreenData> callback);

    void getFreeExtents(String arrayId, StoragePool selectedPool, AsyncCallback<List<FreeExtent>> async);

    /**
     * Overloaded with the next method: the mapping target is either a whole HostGroup or a single
     * Host, with the same LUN number argument.
     */
    void addLunMapping(String arrayId, HostGroup selectedGroup,
                       MappableObject selectedMappableObject,
                       int lun, AsyncCallback<Void> callback);

    void addLunMapping(String arrayId, Host selectedHost,
                       MappableObject selectedMappableObject,
                       int lun, AsyncCallback<Void> callback);

    /**
     * The mapping is identified by passing the LunMapping object itself rather than a host and LUN
     * pair.
     */
    void deleteLunMapping(String arrayId,
                          LunMapping mappingToDelete,
                          AsyncCallback<Void> async);

    void deleteHost(String arrayId, Host host, AsyncCallback<Void> callback);

    void deleteHostGroup(String arrayId, HostGroup group, AsyncCallback<Void> callback);

    /**
     * The map is keyed by StoragePool objects, so looking a pool up in the result relies on
     * StoragePool's equals and hashCode.
     */
    void getAllVolumes(String arrayId, AsyncCallback<Map<StoragePool, List<Volume>>> return1);

    void addHost(String arrayId, CreateNewHostRequest request, AsyncCallback<Void> callback);

    /**
     * Takes several array ids in one call, with deleteMappings passed along as a single flag for
     * all of them.
     */
    void removeStorageArray(String[] arrayId, boolean deleteMappings, AsyncCallback<Void> async);

    void getSnapshots(String arrayId, Volume volume, AsyncCallback<List<Snapshot>> async);

    /**
     * A snapshot takes both a size and the StoragePool to hold it, in addition to its name and
     * description.
     */
    void createSnapshot(String arrayId, Volume vol, String snapName, String desc, long size, StoragePool storagePool, AsyncCallback<Void> async);

    void reCreateSnapshot(String arrayId, Snapshot snapshot, AsyncCallback<Void> async);

    void disableSnapshot(String arrayId, Snapshot snapshot, AsyncCallback<Void> async);

    void renameSnap(String arrayId, Snapshot snap, String name, AsyncCallback<Void> callback);

    void deleteSnap(String arrayId, Snapshot snap, AsyncCallback<Void> async);

    void getHostAndMappedObjects(String arrayId, AsyncCallback<HostAndMappedObjectInfo> async);

    /**
     * checkedDrives is a raw List, so the compiler checks no element type; callers must pass the
     * elements the server side expects.
     */
    void addStoragePool(String arrayId, String poolName, List checkedDrives, RaidLevel raidLevel, AsyncCallback<Void> async);


    /**
     * selectedHosts is a raw List as well, so its element type is likewise unchecked at compile
     * time.
     */
    void addHostGroup(String arrayId, String hostGroupName, List selectedHosts, AsyncCallback<Void> callback);

    /**
     * If the client knows the sequence # of the last event it got, from "id",
     * it should supply that number in seqNumMap
     * @param seqNumMap storage array id -> last event sequence num from that array
     * @param callback receives the events, keyed by storage array id
     */
    void getEvents(Map seqNumMap, AsyncCallback<Map<String, List<ModelEvent>>> callback);

    /**
     * The refresh flag travels with the array id, and all tab data comes back in one
     * VolCopyTabData object.
     */
    void fetchVolumeCopyPairs(String arrayId, boolean refresh, AsyncCallback<VolCopyTabData> async);

    void fetchVolumeCopyCandidates(String arrayId, AsyncCallback<VolumeCopyCandListData> async);

    /**
     * Takes a source VolumeCopyCandidate, so the target list returned depends on which source was
     * chosen.
     */
    void fetchVolumeCopyTargetCandidates(String arrayId, VolumeCopyCandidate src, AsyncCallback<VolumeCopyCandData> async);

    /**
     * This is the only volume copy call without a separate arrayId; all of its input travels in
     * CreateVolCopyReq.
     */
    void createVolumeCopy(CreateVolCopyReq data, AsyncCallback<Void> async);

    void modVolCopyParams(String arrayId, VolumeCopyPair pair, AsyncCallback<Void> async);

    void removeVolumeCopy(String arrayId, VolumeCopyPair pair, AsyncCallback<Void> async);

    void startVolumeCopy(String arrayId, VolumeCopyPair pair, AsyncCallback<Void> async);

    void stopVolumeCopy(String arrayId, VolumeCopyPair pair, AsyncCallback<Void> async);

    void fetchRemoteMirrorPairs(String arrayId, boolean refresh, AsyncCallback<RemoteMirrorTabData> async);

    /**
     * Mirror setup proceeds in steps: array candidates for a volume here, then target candidates
     * for one chosen RemoteMirrorCandidate and sync type below.
     */
    void fetchRemoteMirrorArrayCandidates(String arrayId, Volume vol, AsyncCallback<RemoteMirrorCandListData> async);

    void fetchRemoteMirrorTargetCandidates(String arrayId, RemoteMirrorCandidate cand, String syncType, AsyncCallback<RemoteMirrorCandData> async);

    /**
     * Mode is passed as a String and sync priority as an int, both forwarded unchanged.
     */
    void createRemoteMirroring(String arrayId, Volume primaryVolume, Volume secondaryVolume, String mode, int syncPriority, AsyncCallback<Void> async);

    void suspendRemoteMirroring(String arrayId, RemoteMirrorPair remoteMirrorPair, AsyncCallback<Void> async);

    void resumeRemoteMirroring(String arrayId, RemoteMirrorPair remoteMirrorPair, AsyncCallback<Void> async);

    void removeRemoteMirroring(String arrayId, RemoteMirrorPair remoteMirrorPair, AsyncCallback<Void> async);

    /**
     * Takes both volumes of the pair plus an int role rather than a RemoteMirrorPair object.
     */
    void changeRemoteMirroringRole(String arrayId, Volume vol1, Volume vol2, int role, AsyncCallback<Void> async);

    void getChildDataForStoragePool(String arrayId, StoragePool pool, AsyncCallback<StoragePoolChildData> async);

    /**
     * Raw List of pairs; the callback gets one JobProgress object for each job it reports on.
     */
    void getVolumeCopyProgress(String arrayId, List portionalVolumeCopyPairList, AsyncCallback<List<JobProgress>> async);

    /**
     * Overloaded with the next method, which adds a starting sequence number seq alongside the
     * count.
     */
    void getMelEvents(String arrayId, int count, AsyncCallback<List<MelEvent>> async);

    void getMelEvents(String arrayId, long seq, int count, AsyncCallback<List<MelEvent>> async);

    /**
     * The same overload pattern: the second form adds seq, and both forms carry the log flag.
     */
    void getCriticalMelEvents(String arrayId, int count, boolean log, AsyncCallback<List<MelEvent>> async);
    void getCriticalMelEvents(String arrayId, long seq, int count, boolean log, AsyncCallback<List<MelEvent>> async);

    void getUniqueMelEvents(String arrayId, int count, AsyncCallback<List<MelEvent>> async);

    void getAvailableEventCount(String arrayId, AsyncCallback<Integer> async);

    /**
     * Removes several volumes in one call and reports back a List of strings, whereas removeVolume
     * below takes one Volume and returns nothing.
     */
    void removeVolumes(String arrayId, List selectedVolumes, AsyncCallback<List<String>> async);

    void removeVolume(String arrayId, Volume vol, AsyncCallback<Void> volAsyncCallback);

    void getUnsecuredPortNum(AsyncCallback<Integer> async);
}
