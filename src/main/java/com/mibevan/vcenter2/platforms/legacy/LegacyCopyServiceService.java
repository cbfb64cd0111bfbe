/*
 * Adapts the copy-services interface to symbol calls for snapshots, volume copies and the array's
 * remote identity. Each mutating method turns the model object's hex id into a ref token, sets the
 * cached password on the shared helper just before its call, then issues one helper call. Query
 * methods read the cached object bundle and build model objects from it. The remote-mirror
 * operations other than getRemoteArrayData, and the volume-copy candidate lookups, throw
 * UnsupportedOperationException.
 */
package com.mibevan.vcenter2.platforms.legacy;

import com.mibevan.vcenter2.common.exceptions.SanModelException;
import com.mibevan.vcenter2.common.model.JobProgress;
import com.mibevan.vcenter2.common.model.MappableObject;
import com.mibevan.vcenter2.common.model.RemoteArrayData;
import com.mibevan.vcenter2.common.model.RemoteMirrorCandidate;
import com.mibevan.vcenter2.common.model.RemoteMirrorPair;
import com.mibevan.vcenter2.common.model.Snapshot;
import com.mibevan.vcenter2.common.model.StoragePool;
import com.mibevan.vcenter2.common.model.Volume;
import com.mibevan.vcenter2.common.model.VolumeCopyCandidate;
import com.mibevan.vcenter2.common.model.VolumeCopyPair;
import com.mibevan.vcenter2.server.ByteUtils;
import com.mibevan.vcenter2.server.CopyServicesService;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.ObjectBundleCache;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.SymClientFactory;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.SymbolHelperFunctions;

import devmgr.versioned.symbol.AbstractVolRef;
import devmgr.versioned.symbol.LegacyVolRef;
import devmgr.versioned.symbol.ObjectBundle;
import devmgr.versioned.symbol.SnapshotRef;
import devmgr.versioned.symbol.SnapshotVolume;
import devmgr.versioned.symbol.VolumeCopy;
import devmgr.versioned.symbol.VolumeCopyParamsUpdateDescriptor;
import devmgr.versioned.symbol.VolumeCopyPriority;
import devmgr.versioned.symbol.VolumeCopyRef;
import devmgr.versioned.symbol.VolumeGroupRef;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

public class LegacyCopyServiceService implements CopyServicesService{

    /**
     * Shared helper that sends the symbol requests. It is built in the constructor from the same
     * client and logger, and each mutating method gives it a password before use.
     */
    SymbolHelperFunctions funcs;
    SymClientFactory client;
    /**
     * Supplies both the object bundle read by the query methods and the password handed to funcs.
     */
    ObjectBundleCache objectBundleCache;
    Logger debugLog;
    
    /**
     * Package-private, so only code in this package can create instances. funcs is built last,
     * from the client and logger just stored.
     */
    LegacyCopyServiceService(SymClientFactory client, ObjectBundleCache objectBundleCache, Logger debugLog){
        this.client = client;
        this.objectBundleCache = objectBundleCache;
        this.debugLog = debugLog;
        this.funcs = new SymbolHelperFunctions(client, debugLog);
    }
    
    @Override
    public void changeRemoteVolumeMirrorRole(Volume baseVolume, Volume remoteVolume, int role) throws SanModelException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void createRemoteVolumeMirror(Volume sourceVolume, Volume targetVolume, RemoteArrayData baseArrayData, int newRole) throws SanModelException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Sizes the repository as a share of the base volume: size = totalSizeInBytes × percent / 100,
     * truncated toward zero by longValue. For a 200,000,000,000-byte volume and percent 20 that is
     * 40,000,000,000 bytes, and percent 0 gives 0. The pool id and volume id are hex strings that
     * become the group and volume ref tokens.
     */
    @Override
    public void createSnapshot(Volume baseVolume, String label, String repoLabel, long percent, StoragePool repoPool) throws SanModelException {

        VolumeGroupRef groupRef = new VolumeGroupRef();
        groupRef.setRefToken(ByteUtils.hexStringToByteArray(repoPool.getId()));

        AbstractVolRef volRef = new AbstractVolRef();
        volRef.setRefToken(ByteUtils.hexStringToByteArray(baseVolume.getId()));

        funcs.setPasswordToUse(objectBundleCache.getPassword());
        // Dividing a Double by 100.0 keeps the fraction. Integer division of percent by 100 would
        // turn 20 into 0.
        Double percentd = Double.valueOf(percent);
        Double sized =  baseVolume.getTotalSizeInBytes() * ( percentd/ 100.0) ;
        long size = (sized.longValue());
        funcs.createSnapshot(groupRef, volRef, label, repoLabel, size);
    }

    /**
     * The source id goes into an AbstractVolRef and the target id into a LegacyVolRef, as
     * createVolumeCopyPair takes them. The pair's copy priority and target write protection pass
     * through unchanged.
     */
    @Override
    public void createVolumeCopy(VolumeCopyPair cp) throws SanModelException {

        AbstractVolRef src = new AbstractVolRef();
        LegacyVolRef target = new LegacyVolRef();
        src.setRefToken(ByteUtils.hexStringToByteArray(cp.getSource().getId()));
        target.setRefToken(ByteUtils.hexStringToByteArray(cp.getTarget().getId()));
        funcs.setPasswordToUse(objectBundleCache.getPassword());
        funcs.createVolumeCopyPair(src,target,cp.getCopyPriority(),cp.isTargetWriteProtected());
    }

    /**
     * The snapshot is addressed only by its hex id, turned into a SnapshotRef token.
     * disableSnapshot, reCreateSnapshot and renameSnapshot build the same ref.
     */
    @Override
    public void deleteSnapshot(Snapshot snap) throws SanModelException {
        SnapshotRef ref = new SnapshotRef();
        ref.setRefToken(ByteUtils.hexStringToByteArray(snap.getId()));
        funcs.setPasswordToUse(objectBundleCache.getPassword());
        funcs.deleteSnap(ref);
    }

    @Override
    public void disableSnapshot(Snapshot snap) throws SanModelException {
        SnapshotRef ref = new SnapshotRef();
        ref.setRefToken(ByteUtils.hexStringToByteArray(snap.getId()));
        funcs.setPasswordToUse(objectBundleCache.getPassword());
        funcs.disableSnap(ref);
    }

    @Override
    public List<RemoteMirrorCandidate> fetchRemoteMirrorArrayCandidates(Volume baseVolume) throws SanModelException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<VolumeCopyCandidate> fetchVolumeCopyCandidates() throws SanModelException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public VolumeCopyCandidate fetchVolumeCopyTargetCandidates(VolumeCopyCandidate cand) throws SanModelException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public List<RemoteMirrorPair> fetchRemoteMirrorPairs() throws SanModelException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<RemoteMirrorPair> fetchRemoteMirrorPairs(boolean full) throws SanModelException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public RemoteMirrorCandidate fetchRemoteMirrorTargetCandidates(RemoteMirrorCandidate cand, String masterId) throws SanModelException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Builds one model pair per VolumeCopy in the bundle, with force passed to the cache when it
     * fetches the bundle. Copy start and complete times go through Date(long), so they are read as
     * milliseconds since the epoch. A pair is returned only when both its source and its target
     * resolve. A copy whose volumes are not found in the bundle is dropped, so the result can be
     * shorter than the bundle's copy list.
     */
    @Override
    public List<VolumeCopyPair> fetchVolumeCopyPairs(boolean force) throws SanModelException {
        ObjectBundle graph = objectBundleCache.getObjectBundle(force);
        VolumeCopy [] symPairs = graph.getHighLevelVolBundle().getVolumeCopy();
        List<VolumeCopyPair> ret = new ArrayList();
        for(VolumeCopy x : symPairs){
            VolumeCopyPair p = new VolumeCopyPair();
            p.setId(ByteUtils.getHexString(x.getVolcopyRef().getRefToken()));
            p.setCopyPriority(x.getCopyPriority().getValue());
            p.setLastCompleteTime(new Date(x.getCopyCompleteTime()));
            p.setLastStartTime(new Date(x.getCopyStartTime()));
            p.setStatus(SymbolHelperFunctions.translateStatus(x.getStatus().getValue()));
            p.setTargetWriteProtected(x.getIdleTargetWriteProt());

            // The source may be a volume or a snapshot volume, so it is typed MappableObject. The
            // volume lookup is tried first, and the snapshot lookup runs only when no volume has
            // that ref.
            MappableObject src = null;
            Volume target = VolumeService.makeModelVolumeFromSymbolVolume(SymbolHelperFunctions.findVolume(graph, x.getTargetVolume()), graph);
            devmgr.versioned.symbol.Volume symVol = SymbolHelperFunctions.findVolume(graph,x.getSourceVolume());

            if(symVol != null)
                src = VolumeService.makeModelVolumeFromSymbolVolume(symVol, graph);
            else{
                SnapshotVolume tmpSnap = SymbolHelperFunctions.findSnap(graph,x.getSourceVolume());
                if(tmpSnap != null)
                    src = SymbolHelperFunctions.makeSnapFromSymSnap(tmpSnap, graph);
            }

            if((src != null) && (target != null)){
                p.setSource(src);
                p.setTarget(target);
                ret.add(p);
            }
        }

        return ret;
    }

    /**
     * A null vol is passed on as a null ref rather than dereferenced. Otherwise the volume's hex
     * id becomes the ref token given to the helper together with the cached bundle.
     */
    @Override
    public List<Snapshot> getSnapshots(Volume vol) throws SanModelException {
        AbstractVolRef ref;

        if(vol != null){
            ref = new AbstractVolRef();
            ref.setRefToken(ByteUtils.hexStringToByteArray(vol.getId()));
        }
        else 
            ref = null;

        ObjectBundle graph = objectBundleCache.getObjectBundle();

        return funcs.getSnapshots(graph,ref);
    }

    /**
     * Asks the helper for each pair's percent, using the copy's own hex id as an AbstractVolRef
     * token. Results keep the input order. A pair whose percent comes back null is left out, so
     * three pairs with one null give a two-element list, and an empty input gives an empty list.
     */
    @Override
    public List<JobProgress> getVolumeCopyProgress(List<VolumeCopyPair> pairs) throws SanModelException {
        List<JobProgress> ret = new ArrayList();

        for(VolumeCopyPair pair : pairs){
            String id = pair.getId();
            byte [] bits = ByteUtils.hexStringToByteArray(id);
            AbstractVolRef ref = new AbstractVolRef();
            ref.setRefToken(bits);

            //if the volcopy doesn't have a percent returned we skip it

            Integer percent = funcs.getVolCopyProgress(ref);

            if(percent != null){
                JobProgress p = new JobProgress(pair.getId(), percent);
                ret.add(p);
            }
        }

        return ret;
    }

    @Override
    public void reCreateSnapshot(Snapshot snap) throws SanModelException {
        SnapshotRef ref = new SnapshotRef();
        ref.setRefToken(ByteUtils.hexStringToByteArray(snap.getId()));
        funcs.setPasswordToUse(objectBundleCache.getPassword());
        funcs.recreateSnap(ref);
    }

    @Override
    public void removeRemoteVolumeMirror(Volume baseVolume, Volume mirrorVolume) throws SanModelException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Uses the copy's own id, the one fetchVolumeCopyPairs stores in the pair, not the source or
     * target volume ids.
     */
    @Override
    public void removeVolumeCopy(VolumeCopyPair pairTest) throws SanModelException {
        VolumeCopyRef ref = new VolumeCopyRef();
        ref.setRefToken(ByteUtils.hexStringToByteArray(pairTest.getId()));
        funcs.setPasswordToUse(objectBundleCache.getPassword());
        funcs.removeVolumeCopy(ref);
    }

    /**
     * Renaming goes through the helper's renameVolume, given the snapshot's SnapshotRef.
     */
    @Override
    public void renameSnapshot(Snapshot snap, String volName) throws SanModelException {
        SnapshotRef ref = new SnapshotRef();
        ref.setRefToken(ByteUtils.hexStringToByteArray(snap.getId()));
        funcs.setPasswordToUse(objectBundleCache.getPassword());
        funcs.renameVolume(ref,volName);
    }

    @Override
    public void resetRemoteVolumeMirrorToAnsync(Volume vol, Volume rvol) throws SanModelException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void resetRemoteVolumeMirrorToSync(Volume vol, Volume rvol) throws SanModelException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void resyncRemoteVolumeMirror(Volume vol, Volume rvol) throws SanModelException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Sends priority and idle-target write protection together in one descriptor, so every call
     * takes both values from the pair. The pair's int priority is wrapped in a VolumeCopyPriority.
     */
    @Override
    public void setVolCopyParams(VolumeCopyPair pair) throws SanModelException {

        VolumeCopyRef ref = new VolumeCopyRef();
        ref.setRefToken(ByteUtils.hexStringToByteArray(pair.getId()));
        funcs.setPasswordToUse(objectBundleCache.getPassword());
        VolumeCopyParamsUpdateDescriptor desc = new VolumeCopyParamsUpdateDescriptor();
        desc.setVolCopyRef(ref);
        desc.setCopyPriority(new VolumeCopyPriority(pair.getCopyPriority()));
        desc.setIdleTargetWriteProt(pair.isTargetWriteProtected());
        funcs.setVolCopyParams(desc);
    }

    /**
     * Like stopVolumeCopy, this addresses the copy by the id held in the pair and sets the
     * password before building the ref.
     */
    @Override
    public void startVolumeCopy(VolumeCopyPair cp) throws SanModelException {
        funcs.setPasswordToUse(objectBundleCache.getPassword());
        VolumeCopyRef ref = new VolumeCopyRef();
        ref.setRefToken(ByteUtils.hexStringToByteArray(cp.getId()));
        funcs.startVolumeCopy(ref);
    }

    @Override
    public void stopVolumeCopy(VolumeCopyPair cp) throws SanModelException {
        funcs.setPasswordToUse(objectBundleCache.getPassword());
        VolumeCopyRef ref = new VolumeCopyRef();
        ref.setRefToken(ByteUtils.hexStringToByteArray(cp.getId()));
        funcs.stopVolumeCopy(ref);

        
    }

    @Override
    public void suspendRemoteVolumeMirror(Volume vol, Volume rvol) throws SanModelException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Fills the data from the cached bundle: the configuration generation, plus the storage
     * array's world-wide name and remote access id, each written as a hex string.
     */
    @Override
    public RemoteArrayData getRemoteArrayData() throws SanModelException {
        RemoteArrayData remData = new RemoteArrayData();
        ObjectBundle graph = objectBundleCache.getObjectBundle();
        remData.setCfgGen(graph.getConfigGeneration());
        remData.setWwn(ByteUtils.getHexString(graph.getSa().getSaData().getSaId().getWorldWideName()));
        remData.setRemoteNodeWwn(ByteUtils.getHexString(graph.getSa().getRemoteAccessID()));
        return remData;
    }
  
}
