/*
 * Adapts a legacy storage array to the common volume-management interface. It turns the array's
 * symbol object graph into model pools, volumes, free extents and access volumes, and sends
 * create, delete and rename requests back to the array. Read methods work only on the graph
 * returned by the shared ObjectBundleCache. Every object id is the hex string of a symbol ref
 * token, so ids from the read methods can be passed back to the rename methods, which decode them
 * into ref bytes again. Each write method sets a password on a helper or raw client before its
 * request.
 */
package com.mibevan.vcenter2.platforms.legacy;

import com.mibevan.vcenter2.common.exceptions.SanModelException;
import com.mibevan.vcenter2.common.exceptions.UnknownSanObjectException;
import com.mibevan.vcenter2.common.model.AccessVolume;
import com.mibevan.vcenter2.common.model.DiskDrive;
import com.mibevan.vcenter2.common.model.FreeExtent;
import com.mibevan.vcenter2.common.model.RaidLevel;
import com.mibevan.vcenter2.common.model.StoragePool;
import com.mibevan.vcenter2.common.model.Volume;
import com.mibevan.vcenter2.common.model.VolumeGroupCandidate;
import com.mibevan.vcenter2.common.model.VolumeStatus;
import com.mibevan.vcenter2.common.model.VolumeType;
import com.mibevan.vcenter2.server.ByteUtils;
import com.mibevan.vcenter2.server.VCenterResourceBundle;
import com.mibevan.vcenter2.server.VolumeManagmentService;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.CommonFunctions;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.EnumConverters;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.ObjectBundleCache;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.ReturnCodeDecoder;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.SymClientFactory;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.SymbolHelperFunctions;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.Utility;

import devmgr.versioned.symbol.Controller;
import devmgr.versioned.symbol.MetadataVolume;
import devmgr.versioned.symbol.ObjectBundle;
import devmgr.versioned.symbol.RAIDLevel;
import devmgr.versioned.symbol.ReturnCode;
import devmgr.versioned.symbol.SYMbolAPIClientV1;
import devmgr.versioned.symbol.SnapshotVolume;
import devmgr.versioned.symbol.VolumeCandidate;
import devmgr.versioned.symbol.VolumeCreationDescriptor;
import devmgr.versioned.symbol.VolumeGroupLabelUpdateDescriptor;
import devmgr.versioned.symbol.VolumeGroupRef;
import devmgr.versioned.symbol.VolumeLabelUpdateDescriptor;
import devmgr.versioned.symbol.VolumeRef;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class VolumeService implements VolumeManagmentService {
    /**
     * Charset used to decode volume label bytes in makeModelVolumeFromSymbolVolume.
     */
    static Charset utf16 = Charset.forName("UTF-16");

    SymClientFactory client;

    Logger debugLog;

    /**
     * Source of the cached object graph read by every query method, and of the password used by
     * addPool and by the candidate request in addVolume.
     */
    ObjectBundleCache obCache;

    /**
     * Supplies the drive list for addVolume, the device password for removals, renames and volume
     * creation, and the debug log for removals.
     */
    LegacyStorageDevice device;

    /**
     * Stores the collaborators; this logger is the one given to the helpers built by addPool and
     * addVolume.
     */
    public VolumeService(SymClientFactory client, LegacyStorageDevice device, ObjectBundleCache obCache, Logger debug) {
        this.client = client;
        this.device = device;
        this.debugLog = debug;
        this.obCache = obCache;
    }

    @Override
    public void addPool(String name, RaidLevel rl, List<DiskDrive> drives) throws SanModelException {
        // A new helper is built for each call and given the cached password before the group is
        // created from the name, RAID level and drives.
        SymbolHelperFunctions funcs = new SymbolHelperFunctions(this.client,this.debugLog);
        funcs.setPasswordToUse(this.obCache.getPassword());
        VolumeGroupCandidate cand = new VolumeGroupCandidate();
        cand.setName(name);
        cand.setRaid(rl);
        cand.setDrives(drives);
        funcs.createVolumeGroup(cand);
    }

    @Override
    public void addVolume(String poolId, String name, long size, int segmentSize) throws SanModelException {
        SymbolHelperFunctions funcs = new SymbolHelperFunctions(this.client,this.debugLog);
        List<DiskDrive> allDrives = this.device.hardware.getDrives();
        List<DiskDrive> disksToUse = new ArrayList<DiskDrive>();
        // Keeps only drives whose volume-group id equals poolId, so the volume candidate is built
        // from that pool's own drives.
        for(DiskDrive d : allDrives) {
            if (d.getVolGroupId().equals(poolId)) {
                disksToUse.add(d);
            }
        }
        // The pool is needed for its RAID level and name; an id with no matching pool ends in
        // UnknownSanObjectException before the candidate request is made.
        List<StoragePool> pools = this.getPools();
        StoragePool poolToUse = null;
        for(StoragePool p : pools) {
            if (p.getId().equals(poolId)) {
                poolToUse = p;
                break;
            }
        }
        if (poolToUse == null) {
            throw new UnknownSanObjectException(poolId);
        }
        VolumeCreationDescriptor vcd = new VolumeCreationDescriptor();
        VolumeCandidate vCand = null;
        // Any failure while asking for a volume candidate is rethrown as a SanModelException
        // wrapping the cause.
        try {
            funcs.setPasswordToUse(this.obCache.getPassword());
            vCand = funcs.makeSingleManualVolumeRequest(disksToUse, poolToUse.getRaidLevel(), 1);
        } catch(Exception ex) {
            throw new SanModelException(ex);
        }
        int i = 0;
        Controller[] controllers = this.obCache.getObjectBundle().getController();
        // Picks the first controller that reports itself active to manage the new volume.
        for( i=0; i<controllers.length; i++) {
            if (controllers[i].getActive()) {
                break;
            }
        }
        vcd.setManager(controllers[i].getControllerRef());
        vcd.setCandidate(vCand);
        vcd.setCapacity(size);
        vcd.setNoMapping(true);
        vcd.setReadAhead(0);
        // The segment size argument is multiplied by 1024, so 128 is sent as 131072.
        vcd.setSegmentSize(segmentSize * 1024);
        vcd.setWriteZeros(false);
        // Both labels go through makeUserAssignedLabel; the group label is the name of the pool
        // found above.
        vcd.setLabel(SymbolHelperFunctions.makeUserAssignedLabel(name));
        vcd.setVolumeGroupLabel(SymbolHelperFunctions.makeUserAssignedLabel(poolToUse.getName()));
        // Creation uses the device password, not the cached one set on the helper earlier.
        funcs.createVolume(this.device.getInfo().getPasswd(), vcd);
    }

    @Override
    public List<StoragePool> getPools() throws SanModelException {
        ObjectBundle graph = this.obCache.getObjectBundle();
        return CommonFunctions.getPools(graph);
    }

    @Override
    public List<Volume> getVolumes() throws SanModelException {
        List<Volume> ret = new ArrayList<Volume>();
        ObjectBundle graph = this.obCache.getObjectBundle();
        // Every volume in the graph is converted with no pool filter, so repository volumes appear
        // here too.
        devmgr.versioned.symbol.Volume[] volumes = graph.getVolume();
        for(devmgr.versioned.symbol.Volume v : volumes){
            Volume x = makeModelVolumeFromSymbolVolume(v, graph);
            ret.add(x);
        }
        return ret;
    }

    /**
     * Marks the volume as a repository volume when a snapshot or metadata
     * volume in the graph refers to it, and flags it full when its snapshot
     * reports so.
     */
    private static void applyVolumeType(String volRef, Volume v, ObjectBundle graph) {
        // Snapshot and metadata volumes are matched by the hex form of the ref they point to, the
        // same form used for model volume ids.
        SnapshotVolume[] snaps = graph.getHighLevelVolBundle().getSnapshotVol();
        MetadataVolume[] metaVolumes = graph.getHighLevelVolBundle().getMetadataVol();
        for(SnapshotVolume snap : snaps) {
            String repoRef = ByteUtils.getHexString(snap.getRepositoryVolume().getRefToken());
            if (repoRef.equals(volRef)) {
                v.setVolumeType(VolumeType.repositoryVolume);
                // Full status needs three conditions: the snapshot's repository-full policy value
                // is 2, its own status value is 2, and the volume is not already failed, so a
                // failed status is never replaced.
                if ((snap.getRepFullPolicy().getValue() == 2) && !v.getStatus().equals(VolumeStatus.failed)) {
                    if (snap.getStatus().getValue() == 2) {
                        v.setStatus(VolumeStatus.full);
                    }
                }
                // Stops at the first snapshot that uses this volume as its repository.
                break;
            }
        }
        // Checked even after a snapshot match; a metadata match only sets the type and leaves the
        // status alone.
        for(MetadataVolume mv : metaVolumes) {
            String repoRef = ByteUtils.getHexString(mv.getAssociatedVolume().getRefToken());
            if (repoRef.equals(volRef)) {
                v.setVolumeType(VolumeType.repositoryVolume);
                break;
            }
        }
    }

    @Override
    public List<Volume> getVolumes(StoragePool pool) throws SanModelException {
        String poolId = pool.getId();
        List<Volume> ret = new ArrayList<Volume>();
        ObjectBundle graph = this.obCache.getObjectBundle();
        devmgr.versioned.symbol.Volume[] volumes = graph.getVolume();
        for(devmgr.versioned.symbol.Volume v : volumes){
            // A volume belongs to the pool when the hex of its volume-group ref equals the pool
            // id.
            String volGroupId = ByteUtils.getHexString(v.getVolumeGroupRef().getRefToken());
            if (poolId.equals(volGroupId)) {
                Volume x = makeModelVolumeFromSymbolVolume(v, graph);
                ret.add(x);
            }
        }
        return ret;
    }

    static Volume makeModelVolumeFromSymbolVolume(devmgr.versioned.symbol.Volume v, ObjectBundle graph) {
        Volume x = new Volume();
        String id = ByteUtils.getHexString(v.getVolumeRef().getRefToken());
        x.setId(id);
        // Label bytes are decoded as UTF-16 to form the name, and the comment is set to an empty
        // string.
        x.setName(new String(v.getLabel().getValue(), utf16));
        x.setComment("");
        x.setWwn(ByteUtils.getHexString(v.getWorldWideName()));
        x.setTotalSizeInBytes(v.getCapacity());
        devmgr.versioned.symbol.VolumeStatus symbolStatus = v.getStatus();
        // Status must be set before applyVolumeType runs, because that method reads it and may
        // replace it with full.
        x.setStatus(EnumConverters.convert(symbolStatus));
        RAIDLevel rl = v.getRaidLevel();
        RaidLevel mrl = null;

        // Only the values 0, 1, 3, 5 and 6 have model equivalents; any other value, such as 2 or
        // 4, becomes RaidLevel.unknown.
        switch(rl.getValue()) {
            case 0 : mrl = RaidLevel.zero;break;
            case 1 : mrl = RaidLevel.one;break;
            case 3 : mrl = RaidLevel.three;break;
            case 5 : mrl = RaidLevel.five;break;
            case 6 : mrl = RaidLevel.six;break;
            default : mrl = RaidLevel.unknown;
        }
        x.setRaidLevel(mrl);
        // The id string doubles as the ref to look for among snapshot and metadata volumes.
        applyVolumeType(x.getId(), x, graph);
        return x;
    }

    @Override
    public void removePool(String poolId) throws SanModelException {
        // Deletes the group together with every volume in it, using the device password and the
        // device's own debug log.
        SymbolHelperFunctions funcs = new SymbolHelperFunctions(this.client, this.device.debugLog);
        funcs.setPasswordToUse(this.device.getInfo().getPasswd());
        funcs.deleteVolumeGroupAndAllVolumes(poolId);
    }

    @Override
    public void removeVolume(String volId) throws SanModelException {
        // Deletes one volume by its hex id with the device password and debug log.
        SymbolHelperFunctions funcs = new SymbolHelperFunctions(this.client, this.device.debugLog);
        funcs.setPasswordToUse(this.device.getInfo().getPasswd());
        funcs.deleteVolume(volId);
    }

    @Override
    public void renamePool(String poolId, String newName) throws SanModelException {
        VolumeGroupLabelUpdateDescriptor desc = new VolumeGroupLabelUpdateDescriptor();
        VolumeGroupRef ref = new VolumeGroupRef();
        // The pool id is the hex string produced by the read methods, turned back into ref token
        // bytes.
        byte[] refBytes = ByteUtils.hexStringToByteArray(poolId);
        ref.setRefToken(refBytes);
        desc.setVolumeGroupRef(ref);
        desc.setLabel(SymbolHelperFunctions.makeUserAssignedLabel(newName));
        SYMbolAPIClientV1 raw = this.client.getRawClient();
        try {
            Utility.setClientPassword(this.device.getInfo().getPasswd(), raw);
            ReturnCode ret = raw.setVolumeGroupUserLabel(desc);
            // Any return code other than 1 is reported with its decoded text; that exception, like
            // any other failure in the try, is wrapped again by the catch below.
            if (ret.getValue() != 1) {
                String s = ReturnCodeDecoder.getRetCodeString(ret);
                throw new SanModelException(s);
            }
        } catch(Exception e) {
            throw new SanModelException(e);
        } finally {
            // The raw client is handed back to the factory whether the call succeeded or failed.
            if (raw != null) {
                this.client.close(raw);
            }
        }
    }

    @Override
    public void renameVolume(String volume, String newName) throws SanModelException {
        VolumeLabelUpdateDescriptor desc = new VolumeLabelUpdateDescriptor();
        VolumeRef ref = new VolumeRef();
        // Same flow as renamePool, but with a volume ref and the volume label call.
        byte[] refBytes = ByteUtils.hexStringToByteArray(volume);
        ref.setRefToken(refBytes);
        desc.setVolumeRef(ref);
        desc.setLabel(SymbolHelperFunctions.makeUserAssignedLabel(newName));
        SYMbolAPIClientV1 raw = this.client.getRawClient();
        try {
        Utility.setClientPassword(this.device.getInfo().getPasswd(), raw);
        ReturnCode ret = raw.setVolumeUserLabel(desc);
        if (ret.getValue() != 1) {
            String s = ReturnCodeDecoder.getRetCodeString(ret);
            throw new SanModelException(s);
        }
        } catch(Exception e) {
            throw new SanModelException(e);
        } finally {
            if (raw != null) {
                this.client.close(raw);
            }
        }
    }

    @Override
    public List<FreeExtent> getFreeExtents(StoragePool pool) throws SanModelException {
        List<FreeExtent> ret = new ArrayList<FreeExtent>();
        ObjectBundle graph = this.obCache.getObjectBundle();
        devmgr.versioned.symbol.FreeExtent[] freeExtent = graph.getFreeExtent();
        // The graph holds extents of every pool, so each is kept only when the hex of its
        // volume-group ref matches the pool id, and is built from its ref hex and raw capacity.
        for(devmgr.versioned.symbol.FreeExtent x : freeExtent) {
            String id = ByteUtils.getHexString(x.getFreeExtentRef().getRefToken());
            String poolid = ByteUtils.getHexString(x.getVolumeGroupRef().getRefToken());
            if (pool.getId().equals(poolid)) {
                FreeExtent fe = new FreeExtent(id, x.getRawCapacity());
                fe.setPoolId(poolid);
                ret.add(fe);
            }
        }
        return ret;
    }

    @Override
    public List<AccessVolume> getAccessVolumes() throws SanModelException {
        ObjectBundle graph = this.obCache.getObjectBundle();
        // The graph holds a single access volume reference, so the list has at most one entry and
        // is empty when it is null.
        devmgr.versioned.symbol.AccessVolume accessVolume = graph.getSa().getAccessVolume();
        List<AccessVolume> ret = new ArrayList<AccessVolume>();
        if (accessVolume != null) {
            AccessVolume v = new AccessVolume();
            byte[] bits = accessVolume.getAccessVolumeRef().getRefToken();
            v.setId(ByteUtils.getHexString(bits));
            // The display name is "Access " followed by the localized text for the key volume, and
            // the WWN is left empty.
            String volumeStr = VCenterResourceBundle.getBundle().getString("volume");
            v.setName("Access " + volumeStr);
            v.setWwn("");
            ret.add(v);
        }
        return ret;
    }
}
