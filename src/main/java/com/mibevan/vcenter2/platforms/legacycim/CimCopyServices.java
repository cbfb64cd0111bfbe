/*
 * Carries out copy-service operations (snapshots, volume copies and remote volume mirrors) for one
 * array through two back ends. One back end is proxyHelper, called with a fixed CIM object path.
 * The other is funcs, a symbol client that reads its password and object graph from obCache. For
 * each feature, a boolean flag picks the back end. Symbol objects are referred to by hex strings
 * that are decoded into ref tokens, taken from an object's id or its "sr" cookie. Most mutating
 * calls sleep afterwards, and volume copy mutators then force a refetch of the pair list into
 * cacheManager under a key built from the parent worker's id.
 */
package com.mibevan.vcenter2.platforms.legacycim;

import com.mibevan.vcenter2.common.exceptions.SanModelException;
import com.mibevan.vcenter2.common.model.JobProgress;
import com.mibevan.vcenter2.common.model.ManagedObject;
import com.mibevan.vcenter2.common.model.ManagedObjectType;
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
import com.mibevan.vcenter2.server.VCenterResourceBundle;
import com.mibevan.vcenter2.server.protocolhelpers.cim.CimProxyHelper;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.ObjectBundleCache;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.SymClientFactory;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.SymbolHelperFunctions;

import devmgr.versioned.symbol.AbstractVolRef;
import devmgr.versioned.symbol.LegacyVolRef;
import devmgr.versioned.symbol.MirrorProxyRef;
import devmgr.versioned.symbol.MirrorProxyVolume;
import devmgr.versioned.symbol.ObjectBundle;
import devmgr.versioned.symbol.SYMbolRef;
import devmgr.versioned.symbol.SnapshotRef;
import devmgr.versioned.symbol.SnapshotVolume;
import devmgr.versioned.symbol.UnicodeTranslator;
import devmgr.versioned.symbol.VolumeCopy;
import devmgr.versioned.symbol.VolumeCopyParamsUpdateDescriptor;
import devmgr.versioned.symbol.VolumeCopyPriority;
import devmgr.versioned.symbol.VolumeCopyRef;
import devmgr.versioned.symbol.VolumeGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.cim.CIMObjectPath;

/**
 * Each public operation either picks a back end from the flags below or always uses one of them;
 * results come back as the common model types, not as symbol objects.
 */
public class CimCopyServices implements CopyServicesService {

    CimProxyHelper proxyHelper;
    ObjectBundleCache obCache;
    Logger debugLog;
    SymClientFactory client;
    /**
     * Built once in the constructor from the same client and logger, so every symbol call made by
     * this instance shares one helper and whatever password was last set on it.
     */
    private final SymbolHelperFunctions funcs;
    /**
     * CIM object path of the array, passed unchanged to every proxyHelper call.
     */
    private CIMObjectPath path;
    /**
     * Back-end flags: volCopyUseSym selects symbol calls for volume copy, snapsUseSym for
     * snapshots, rvmUseSym for mirror creation. Only volCopyUseSym has an accessor pair in this
     * class.
     */
    boolean volCopyUseSym = false;
    boolean snapsUseSym = false;
    boolean rvmUseSym = true;
    LegacyCimPlatformCache cacheManager;
    LegacyCimStorageDeviceWorker parentWorker;

    /**
     * Package-private; it only stores its collaborators and builds funcs, and makes no array call.
     */
    CimCopyServices(LegacyCimStorageDeviceWorker parentWorker,
            CimProxyHelper proxyHelper,
            CIMObjectPath path,
            SymClientFactory client,
            ObjectBundleCache obCache,
            Logger debugLog,
            LegacyCimPlatformCache cacheManager) {
        this.parentWorker = parentWorker;
        this.cacheManager = cacheManager;
        this.proxyHelper = proxyHelper;
        this.obCache = obCache;
        this.debugLog = debugLog;
        this.client = client;
        this.path = path;
        this.funcs = new SymbolHelperFunctions(client, debugLog);
    }

    /**
     * Reports and sets only the volume copy flag; the snapshot and mirror flags are left
     * untouched.
     */
    public boolean isUseSymbol() {
        return volCopyUseSym;
    }

    public void setUseSymbol(boolean useSymbol) {
        this.volCopyUseSym = useSymbol;
    }

    @Override
    public List<Snapshot> getSnapshots(Volume v) throws SanModelException {
        List<Snapshot> ret;
        if (snapsUseSym) {
            ret = funcs.getSnapshots(v.getWwn());
        } else {
            ret = proxyHelper.fetchSnapshots(path, v);
        }
        return ret;
    }

    @Override
    public void createSnapshot(Volume baseVolume, String label, String repoLabel, long percent, StoragePool repoPool) throws SanModelException {
        // The symbol branch resolves both the repository group and the base volume by label, and
        // takes the first match in the cached object graph.
        if (snapsUseSym) {
            funcs.setPasswordToUse(obCache.getPassword());
            ObjectBundle graph = obCache.getObjectBundle();
            VolumeGroup groupToUse = null;
            for (VolumeGroup vg : graph.getVolumeGroup()) {
                String x = UnicodeTranslator.getString(vg.getLabel().getValue());
                if (x.equals(repoPool.getName())) {
                    groupToUse = vg;
                    break;
                }
            }
            devmgr.versioned.symbol.Volume volToUse = null;
            for (devmgr.versioned.symbol.Volume v : graph.getVolume()) {
                String x = UnicodeTranslator.getString(v.getLabel().getValue());
                if (x.equals(baseVolume.getName())) {
                    volToUse = v;
                    break;
                }
            }
            // The base volume is checked before the group, so when both are missing the volume
            // error is the one raised.
            if (volToUse == null) {
                throw new SanModelException("Invalid base volume");
            }
            if (groupToUse == null) {
                // The group error text takes its noun from the resource bundle, so it is
                // localised, while the volume error text is fixed.
                String s = VCenterResourceBundle.getBundle().getString("volumeGroup");
                throw new SanModelException("Invalid " + s);
            }
            // The percent is turned into a fraction and applied to the base capacity; longValue
            // truncates, so a capacity of 1001 at 15 percent gives 150.15 and then 150.
            double percentd = (double) percent / 100;
            Double sized = volToUse.getCapacity() * percentd;
            long size = sized.longValue();
            funcs.createSnapshot(groupToUse.getVolumeGroupRef(), volToUse, label, repoLabel, size);
        } else {
            proxyHelper.createSnapshot(path, baseVolume, repoPool, label, percent);
        }

        // Both branches wait 3 seconds before returning, so callers that read back state right
        // away see the change.
        syncPause();
    }

    @Override
    public void disableSnapshot(Snapshot snap) throws SanModelException {
        if (snapsUseSym) {
            SnapshotRef ref = mkSymRef(snap.getId());
            funcs.setPasswordToUse(obCache.getPassword());
            funcs.disableSnap(ref);
        } else {
            proxyHelper.disableSnapshot(path, snap);
        }

        syncPause();
    }

    /**
     * Decodes a hex string into a SnapshotRef token; callers pass either a snapshot's id or its
     * "sr" cookie, depending on the snapshot flag.
     */
    public SnapshotRef mkSymRef(String s) {
        byte[] bits = ByteUtils.hexStringToByteArray(s);
        SnapshotRef ref = new SnapshotRef();
        ref.setRefToken(bits);

        return ref;
    }

    /**
     * Builds a mirror proxy ref from the volume's "sr" cookie and not from its id.
     */
    public MirrorProxyRef mkMirrorProxyRef(Volume volume) {
        String s = volume.getCookie("sr");
        byte[] bits = ByteUtils.hexStringToByteArray(s);
        MirrorProxyRef ref = new MirrorProxyRef();
        ref.setRefToken(bits);

        return ref;
    }

    @Override
    public void reCreateSnapshot(Snapshot snap) throws SanModelException {
        if (snapsUseSym) {
            SnapshotRef ref = mkSymRef(snap.getId());
            funcs.setPasswordToUse(obCache.getPassword());
            funcs.recreateSnap(ref);
        } else {
            proxyHelper.recreateSnapshot(path, snap);
        }

        syncPause();
    }

    @Override
    public void deleteSnapshot(Snapshot snap) throws SanModelException {
        if (snapsUseSym) {
            SnapshotRef ref = mkSymRef(snap.getId());
            funcs.setPasswordToUse(obCache.getPassword());
            funcs.deleteSnap(ref);
        } else {
            proxyHelper.deleteSnapshot(path, snap);
        }
        syncPause();
    }

    @Override
    public void renameSnapshot(Snapshot snap, String newName) throws SanModelException {
        SnapshotRef ref;

        if (snapsUseSym) {
            ref = mkSymRef(snap.getId());
        } else {
            ref = mkSymRef(snap.getCookie("sr"));
        }
        funcs.setPasswordToUse(obCache.getPassword());
        funcs.renameVolume(ref, newName);
        syncPause();
    }

    @Override
    public List<JobProgress> getVolumeCopyProgress(List<VolumeCopyPair> pairs) throws SanModelException {
        List<JobProgress> ret;
        if (volCopyUseSym) {
            ret = getVolumeCopyProgressSym(pairs);
        } else {
            ret = getVolumeCopyProgressCim(pairs);
        }
        return ret;
    }

    /**
     * Here the pair id is itself the hex volume copy ref, as set in actualFetchVolumeCopyPairsSym,
     * so it is decoded directly with no lookup.
     */
    public List<JobProgress> getVolumeCopyProgressSym(List<VolumeCopyPair> pairs) throws SanModelException {
        List<JobProgress> ret = new ArrayList<JobProgress>();

        for (VolumeCopyPair pair : pairs) {
            String id = pair.getId();
            byte[] bits = ByteUtils.hexStringToByteArray(id);
            AbstractVolRef ref = new AbstractVolRef();
            ref.setRefToken(bits);
            Integer percent = funcs.getVolCopyProgress(ref);
            if (percent != null) {
                JobProgress p = new JobProgress(pair.getId(), percent);
                ret.add(p);
            }
        }

        return ret;
    }

    /**
     * CIM pairs carry no symbol id. Each one is matched to a symbol volume copy by its source and
     * target "sr" refs, and pairs with no match or a null percentage are skipped. Each JobProgress
     * still carries the CIM pair id.
     */
    public List<JobProgress> getVolumeCopyProgressCim(List<VolumeCopyPair> pairs) throws SanModelException {
        List<JobProgress> ret = new ArrayList<JobProgress>();

        for (VolumeCopyPair pair : pairs) {
            String srcSR = pair.getSource().getCookie("sr");
            String targetSR = pair.getTarget().getCookie("sr");
            String id = findSymbolVolCopyPairId(srcSR, targetSR);
            if (id != null) {
                byte[] bits = ByteUtils.hexStringToByteArray(id);
                AbstractVolRef ref = new AbstractVolRef();
                ref.setRefToken(bits);
                funcs.setPasswordToUse(obCache.getPassword());
                Integer percent = funcs.getVolCopyProgress(ref);
                if (percent != null) {
                    JobProgress p = new JobProgress(pair.getId(), percent);
                    ret.add(p);
                }
            }
        }

        return ret;
    }

    @Override
    public List<VolumeCopyPair> fetchVolumeCopyPairs(boolean foreceCacheUpdate) throws SanModelException {
        // One cache entry per parent worker for all its volume copy pairs.
        CacheKey cacheKey = new CacheKey(parentWorker.id, ManagedObjectType.volcopypair);
        Object cachedOb = null;
        // When foreceCacheUpdate is true the cache is not read, but the fresh list is still
        // stored, so a forced call also refreshes the entry for later callers.
        if (!foreceCacheUpdate) {
            cachedOb = cacheManager.getCachedObject(cacheKey);
        }
        List<VolumeCopyPair> ret;
        if (cachedOb == null) {
            ret = actualFetchVolumeCopyPairs();
            cacheManager.putCacheObject(cacheKey, ret);
        } else {
            // Unchecked cast; it holds as long as only lists of VolumeCopyPair are put under this
            // key, which both this method and updateVolumeCopyCache do.
            ret = (List<VolumeCopyPair>) cachedOb;
        }

        return ret;
    }

    /**
     * Goes straight to the array and never reads or writes the cache; fetchVolumeCopyPairs and
     * updateVolumeCopyCache use it for that.
     */
    public List<VolumeCopyPair> actualFetchVolumeCopyPairs() throws SanModelException {
        List<VolumeCopyPair> ret;

        if (volCopyUseSym) {
            ret = actualFetchVolumeCopyPairsSym();
        } else {
            ret = actualFetchVolumeCopyPairsCim();
        }

        return ret;
    }

    public List<VolumeCopyPair> actualFetchVolumeCopyPairsCim() throws SanModelException {
        // Builds an id-to-object map of every volume and every snapshot of those volumes, so an
        // association can resolve either kind as a copy source.
        Map<String, MappableObject> all = new HashMap<String, MappableObject>();
        List<Volume> vols = proxyHelper.fetchVolumesForArray(path);
        for (Volume v : vols) {
            all.put(v.getId(), v);
            List<Snapshot> snaps = proxyHelper.fetchSnapshots(path, v);
            for (Snapshot s : snaps) {
                all.put(s.getId(), s);
            }
        }
        List<VolumeCopyPair> ret = proxyHelper.fetchVolumeCopyAssociations(all);

        // Write protection of the idle target is copied from the matching symbol volume copy; a
        // pair with no symbol match keeps whatever the proxy set.
        for (VolumeCopyPair p : ret) {
            String src;
            // A snapshot served by the symbol back end stores its symbol ref as its id, while
            // every other object keeps it in the "sr" cookie; getSymRef applies the same rule.
            if (snapsUseSym && p.getSource() instanceof Snapshot) {
                src = p.getSource().getId();
            } else {
                src = p.getSource().getCookie("sr");
            }
            String target = p.getTarget().getCookie("sr");

            VolumeCopy symPair = findSymbolVolCopyPair(src, target);
            if (symPair != null) {
                p.setTargetWriteProtected(symPair.getIdleTargetWriteProt());
            }
        }

        return ret;
    }

    /**
     * Starts from the symbol graph's volume copies and links each end to the CIM volume or
     * snapshot objects by WWN.
     */
    public List<VolumeCopyPair> actualFetchVolumeCopyPairsSym() throws SanModelException {
        ObjectBundle graph = obCache.getObjectBundle();
        VolumeCopy[] vcs = graph.getHighLevelVolBundle().getVolumeCopy();
        List<VolumeCopyPair> ret = new ArrayList<VolumeCopyPair>(vcs.length);
        List<Volume> arrayVolumes = proxyHelper.fetchVolumesForArray(path);
        List<Snapshot> arraySnaps;
        // A null volume asks for the snapshots of all volumes, so that any copy source that is a
        // snapshot can be matched.
        if (snapsUseSym) {
            arraySnaps = funcs.getSnapshots(null);
        } else {
            arraySnaps = proxyHelper.fetchSnapshots(path, null);
        }

        for (VolumeCopy vc : vcs) {
            VolumeCopyPair pair = new VolumeCopyPair();

            // The id is the hex of the volume copy ref token, which the symbol-side start, stop,
            // remove and progress calls decode back.
            pair.setId(ByteUtils.getHexString(vc.getVolcopyRef().getRefToken()));
            pair.setStatus(SymbolHelperFunctions.translateStatus(vc.getStatus().getValue()));
            MappableObject src = null;
            pair.setCopyPriority(vc.getCopyPriority().getValue());
            // Date reads the array's times as milliseconds since the epoch.
            pair.setLastCompleteTime(new Date(vc.getCopyCompleteTime()));
            pair.setLastStartTime(new Date(vc.getCopyStartTime()));
            pair.setTargetWriteProtected(vc.getIdleTargetWriteProt());
            Volume target = null;
            // The source is tried first as a plain volume and, only if that fails, as a snapshot
            // volume; the target is tried only as a volume.
            devmgr.versioned.symbol.Volume tmpvol = SymbolHelperFunctions.findVolume(graph, vc.getSourceVolume());
            if (tmpvol != null) {
                String wwn = ByteUtils.getHexString(tmpvol.getWorldWideName());
                src = findVolume(wwn, arrayVolumes);
            } else {
                SnapshotVolume tmpSnap = SymbolHelperFunctions.findSnap(graph, vc.getSourceVolume());
                if (tmpSnap != null) {
                    String wwn = ByteUtils.getHexString(tmpSnap.getWorldWideName());
                    src = findSnap(wwn, arraySnaps);
                }
            }

            tmpvol = SymbolHelperFunctions.findVolume(graph, vc.getTargetVolume());
            if (tmpvol != null) {
                String wwn = ByteUtils.getHexString(tmpvol.getWorldWideName());
                target = findVolume(wwn, arrayVolumes);
            }

            // A copy whose source or target has no matching CIM object is dropped, so the list can
            // be shorter than vcs.
            if (src != null && target != null) {
                pair.setSource(src);
                pair.setTarget(target);
                ret.add(pair);
            }
        }

        return ret;
    }

    @Override
    public List<VolumeCopyCandidate> fetchVolumeCopyCandidates() throws SanModelException {
        return proxyHelper.fetchVolumeCopyCandidates(path);
    }

    @Override
    public VolumeCopyCandidate fetchVolumeCopyTargetCandidates(VolumeCopyCandidate cand) throws SanModelException {
        return proxyHelper.fetchVolumeCopyTargetCandidates(path, cand);
    }

    /**
     * A linear scan with exact string equality, so the hex from ByteUtils.getHexString must have
     * the same form as Volume.getWwn(); returns the first match, or null.
     */
    private Volume findVolume(String wwn, List<Volume> vols) {
        Volume ret = null;
        for (Volume v : vols) {
            if (v.getWwn().equals(wwn)) {
                ret = v;
                break;
            }
        }
        return ret;
    }

    /**
     * The same first-match WWN scan as findVolume, over snapshots.
     */
    private Snapshot findSnap(String wwn, List<Snapshot> list) {
        Snapshot ret = null;
        for (Snapshot snap : list) {
            if (snap.getWwn().equals(wwn)) {
                ret = snap;
                break;
            }
        }
        return ret;
    }

    @Override
    public void createVolumeCopy(VolumeCopyPair cp) throws SanModelException {
        if (!volCopyUseSym) {
            createVolumeCopyCim(cp);
        } else {
            createVolumeCopySym(cp);
        }
        fetchVolumeCopyPairs(true);
    }

    /**
     * Creates the pair and starts it at once. The token returned by the create call is reused as
     * the VolumeCopyRef for startVolumeCopy. This path has no pause of its own before the refresh
     * in createVolumeCopy.
     */
    public void createVolumeCopySym(VolumeCopyPair cp) throws SanModelException {
        funcs.setPasswordToUse(obCache.getPassword());

        String srcSR = getSymRef(cp.getSource());
        String targetSR = cp.getTarget().getCookie("sr");

        // The source is a generic AbstractVolRef, since it may be a snapshot; the target is always
        // a LegacyVolRef.
        AbstractVolRef src = new AbstractVolRef();
        src.setRefToken(ByteUtils.hexStringToByteArray(srcSR));
        LegacyVolRef target = new LegacyVolRef();
        target.setRefToken(ByteUtils.hexStringToByteArray(targetSR));

        SYMbolRef ref = funcs.createVolumeCopyPair(src, target,
                cp.getCopyPriority(), cp.isTargetWriteProtected());

        VolumeCopyRef vcref = new VolumeCopyRef();
        vcref.setRefToken(ref.getRefToken());
        funcs.startVolumeCopy(vcref);
    }

    /**
     * Chooses where the symbol ref comes from: a snapshot's id when snapshots use symbol,
     * otherwise the "sr" cookie.
     */
    private String getSymRef(MappableObject ob) {
        String ret;
        if (snapsUseSym && ob instanceof Snapshot) {
            ret = ob.getId();
        } else {
            ret = ob.getCookie("sr");
        }
        return ret;
    }

    public void createVolumeCopyCim(VolumeCopyPair cp) throws SanModelException {
        MappableObject sourceVolume = cp.getSource();
        Volume targetVolume = cp.getTarget();
        proxyHelper.createVolumeCopy(path, sourceVolume, targetVolume);
        // This pause comes before the pair is looked up by its source and target refs, in an object
        // graph fetched after the create. If no pair matches, priority and target write protection
        // are left as they are, and no error is raised.
        syncPause();
        obCache.getObjectBundle(true);
        // Both ends are read from the "sr" cookie, without getSymRef, so a snapshot source is
        // matched by its cookie even when snapshots use symbol.
        String srcRef = cp.getSource().getCookie("sr");
        String targetRef = cp.getTarget().getCookie("sr");
        String idToUse = findSymbolVolCopyPairId(srcRef, targetRef);
        if (idToUse != null) {
            // Priority and write protection are applied through symbol after the proxy create,
            // because proxyHelper.createVolumeCopy receives only the path and the two objects.
            setVolCopyParamsSym(idToUse, cp.getCopyPriority(), cp.isTargetWriteProtected());
        }
        // A second 3 second wait follows the parameter update, so the CIM create path takes at
        // least 6 seconds before the forced refresh.
        syncPause();
    }

    @Override
    public void startVolumeCopy(VolumeCopyPair cp) throws SanModelException {
        if (volCopyUseSym) {
            startVolumeCopySym(cp);
        } else {
            startVolumeCopySim(cp);
        }
        fetchVolumeCopyPairs(true);
    }

    public void startVolumeCopySym(VolumeCopyPair cp) throws SanModelException {
        funcs.setPasswordToUse(obCache.getPassword());
        VolumeCopyRef ref = new VolumeCopyRef();
        byte[] bits = ByteUtils.hexStringToByteArray(cp.getId());
        ref.setRefToken(bits);
        funcs.startVolumeCopy(ref);
        syncPause();
    }

    public void startVolumeCopySim(VolumeCopyPair cp) throws SanModelException {
        MappableObject sourceVolume = cp.getSource();
        Volume targetVolume = cp.getTarget();

        proxyHelper.startVolumeCopy(path, sourceVolume, targetVolume);
        syncPause();
    }

    @Override
    public void stopVolumeCopy(VolumeCopyPair cp) throws SanModelException {
        if (volCopyUseSym) {
            stopVolumeCopySym(cp);
        } else {
            stopVolumeCopySim(cp);
        }
        fetchVolumeCopyPairs(true);
    }

    public void stopVolumeCopySym(VolumeCopyPair cp) throws SanModelException {
        funcs.setPasswordToUse(obCache.getPassword());
        VolumeCopyRef ref = new VolumeCopyRef();
        byte[] bits = ByteUtils.hexStringToByteArray(cp.getId());
        ref.setRefToken(bits);
        funcs.stopVolumeCopy(ref);
        syncPause();
    }

    public void stopVolumeCopySim(VolumeCopyPair cp) throws SanModelException {
        MappableObject sourceVolume = cp.getSource();
        Volume targetVolume = cp.getTarget();
        proxyHelper.stopVolumeCopy(path, sourceVolume, targetVolume);
        syncPause();
    }

    @Override
    public void removeVolumeCopy(VolumeCopyPair cp) throws SanModelException {
        try {
            stopVolumeCopy(cp);
        } catch (SanModelException e) {
            //ignore
        }
        if (volCopyUseSym) {
            removeVolumeCopySym(cp);
        } else {
            removeVolumeCopySim(cp);
        }
        fetchVolumeCopyPairs(true);
    }

    public void removeVolumeCopySim(VolumeCopyPair cp) throws SanModelException {
        MappableObject sourceVolume = cp.getSource();
        Volume targetVolume = cp.getTarget();
        funcs.setPasswordToUse(obCache.getPassword());
        proxyHelper.removeVolumeCopy(path, sourceVolume, targetVolume);
        syncPause();
    }

    /**
     * Symbol removal works by pair id alone, so cp.getId() must be the hex ref produced by
     * actualFetchVolumeCopyPairsSym.
     */
    public void removeVolumeCopySym(VolumeCopyPair cp) throws SanModelException {
        funcs.setPasswordToUse(obCache.getPassword());
        VolumeCopyRef ref = new VolumeCopyRef();
        byte[] bits = ByteUtils.hexStringToByteArray(cp.getId());
        ref.setRefToken(bits);
        funcs.removeVolumeCopy(ref);
        syncPause();
    }

    @Override
    public void setVolCopyParams(VolumeCopyPair pair) throws SanModelException {
        String idToUse;
        if (volCopyUseSym) {
            idToUse = pair.getId();
        } else {
            String srcRef = pair.getSource().getCookie("sr");
            String targetRef = pair.getTarget().getCookie("sr");
            idToUse = findSymbolVolCopyPairId(srcRef, targetRef);
        }
        // Under CIM a pair with no symbol match fails here and is never sent to the array.
        if (idToUse == null) {
            throw new SanModelException("Unable to match Volume Copy Pair");
        }
        setVolCopyParamsSym(idToUse, pair.getCopyPriority(), pair.isTargetWriteProtected());
    }

    /**
     * Both refs are decoded once before the scan. The target is compared only once the source
     * matches, and the first copy whose two tokens are byte-equal wins; the method returns its
     * volume copy ref as hex, or null.
     */
    private String findSymbolVolCopyPairId(String srcSymRef, String targetSymRef) throws SanModelException {
        VolumeCopy[] volcopies = obCache.getObjectBundle().getHighLevelVolBundle().getVolumeCopy();
        String ret = null;
        byte[] srcSymRefBits = ByteUtils.hexStringToByteArray(srcSymRef);
        byte[] targetSymRefBits = ByteUtils.hexStringToByteArray(targetSymRef);
        for (VolumeCopy vc : volcopies) {
            boolean srcMatch = Arrays.equals(srcSymRefBits, vc.getSourceVolume().getRefToken());
            if (srcMatch) {
                boolean targetMatch = Arrays.equals(targetSymRefBits, vc.getTargetVolume().getRefToken());
                if (targetMatch) {
                    ret = ByteUtils.getHexString(vc.getVolcopyRef().getRefToken());
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * The same matching as findSymbolVolCopyPairId, but it returns the whole VolumeCopy so callers
     * can read its settings.
     */
    private VolumeCopy findSymbolVolCopyPair(String srcSymRef, String targetSymRef) throws SanModelException {
        VolumeCopy[] volcopies = obCache.getObjectBundle().getHighLevelVolBundle().getVolumeCopy();
        VolumeCopy ret = null;
        byte[] srcSymRefBits = ByteUtils.hexStringToByteArray(srcSymRef);
        byte[] targetSymRefBits = ByteUtils.hexStringToByteArray(targetSymRef);
        for (VolumeCopy vc : volcopies) {
            boolean srcMatch = Arrays.equals(srcSymRefBits, vc.getSourceVolume().getRefToken());
            if (srcMatch) {
                boolean targetMatch = Arrays.equals(targetSymRefBits, vc.getTargetVolume().getRefToken());
                if (targetMatch) {
                    ret = vc;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Puts the ref, priority and idle target write protection into one descriptor, so every update
     * sends all three values.
     */
    public void setVolCopyParamsSym(String id, int copyPri, boolean targetWriteProtect) throws SanModelException {
        funcs.setPasswordToUse(obCache.getPassword());
        VolumeCopyRef ref = new VolumeCopyRef();
        ref.setRefToken(ByteUtils.hexStringToByteArray(id));
        VolumeCopyParamsUpdateDescriptor desc = new VolumeCopyParamsUpdateDescriptor();
        desc.setVolCopyRef(ref);
        desc.setCopyPriority(new VolumeCopyPriority(copyPri));
        desc.setIdleTargetWriteProt(targetWriteProtect);
        funcs.setVolCopyParams(desc);
    }

    /**
     * Only the copy priority reaches the proxy here; the write protection flag of the pair is not
     * passed.
     */
    public void setVolCopyParamsCim(VolumeCopyPair pair) throws SanModelException {
        proxyHelper.attachOrModifyReplica(path, pair.getSource(), pair.getTarget(), pair.getCopyPriority());
    }

    /**
     * The no-argument form always tries the cache first.
     */
    public List<RemoteMirrorPair> fetchRemoteMirrorPairs() throws SanModelException {
        return fetchRemoteMirrorPairs(true);
    }

    @Override
    public List<RemoteMirrorPair> fetchRemoteMirrorPairs(boolean tryCacheFirst) throws SanModelException {
        CacheKey key = new CacheKey(parentWorker.id, ManagedObjectType.rvmpair);
        Object ob = null;
        if (tryCacheFirst) {
            ob = cacheManager.getCachedObject(key);
        }
        if (ob == null) {
            ob = proxyHelper.fetchRemoteMirrors(path);
        }
        List<RemoteMirrorPair> ret = (List<RemoteMirrorPair>) ob;
        return ret;
    }

    @Override
    public List<RemoteMirrorCandidate> fetchRemoteMirrorArrayCandidates(Volume sourceVolume) throws SanModelException {
        return proxyHelper.fetchRemoteMirrorArrayCandidates(path, sourceVolume);
    }

    @Override
    public RemoteMirrorCandidate fetchRemoteMirrorTargetCandidates(RemoteMirrorCandidate cand, String targetArrayId) throws SanModelException {
        return proxyHelper.fetchRemoteMirrorTargetCandidates(cand, targetArrayId);
    }

    @Override
    public void createRemoteVolumeMirror(Volume sourceVolume, Volume targetVolume, RemoteArrayData remData, int copyType) throws SanModelException {
        if (rvmUseSym) {
            funcs.setPasswordToUse(obCache.getPassword());
            funcs.createMirror(sourceVolume.getCookie("sr"), targetVolume.getWwn(), remData, copyType);
        } else {
            proxyHelper.createRemoteVolumeMirror(path, sourceVolume, targetVolume, copyType);
        }
    }

    @Override
    public RemoteArrayData getRemoteArrayData() throws SanModelException {
        RemoteArrayData remData = new RemoteArrayData();
        ObjectBundle graph = obCache.getObjectBundle(true);
        remData.setCfgGen(graph.getConfigGeneration());
        remData.setWwn(ByteUtils.getHexString(graph.getSa().getSaData().getSaId().getWorldWideName()));
        remData.setRemoteNodeWwn(ByteUtils.getHexString(graph.getSa().getRemoteAccessID()));
        return remData;
    }

    @Override
    public void suspendRemoteVolumeMirror(Volume sourceVolume, Volume targetVolume) throws SanModelException {
        proxyHelper.suspendVolumeMirror(path, sourceVolume, targetVolume);
        syncPause(10);
    }

    @Override
    public void resyncRemoteVolumeMirror(Volume sourceVolume, Volume targetVolume) throws SanModelException {
        proxyHelper.resyncVolumeMirror(path, sourceVolume, targetVolume);
        syncPause(10);
    }

    @Override
    public void removeRemoteVolumeMirror(Volume sourceVolume, Volume targetVolume) throws SanModelException {
        proxyHelper.removeVolumeMirror(path, sourceVolume, targetVolume);
        syncPause(10);
    }

    @Override
    public void resetRemoteVolumeMirrorToAnsync(Volume sourceVolume, Volume targetVolume) throws SanModelException {
        proxyHelper.resetVolumeMirrorToAsync(path, sourceVolume, targetVolume);
    }

    @Override
    public void resetRemoteVolumeMirrorToSync(Volume sourceVolume, Volume targetVolume) throws SanModelException {
        proxyHelper.resetVolumeMirrorToSync(path, sourceVolume, targetVolume);
    }

    @Override
    public void changeRemoteVolumeMirrorRole(Volume baseVolume, Volume remoteVolume, int role) throws SanModelException {
        ObjectBundle graph = obCache.getObjectBundle();
        MirrorProxyVolume arrayMirrorVolume = null;

        for (MirrorProxyVolume mv : graph.getHighLevelVolBundle().getMirrorVol()) {
            String baseRef = ByteUtils.getHexString(mv.getBaseVolume().getRefToken());
            if (baseRef.contains(baseVolume.getWwn())) {
                arrayMirrorVolume = mv;
                break;
            }
        }
        if (arrayMirrorVolume == null) {
            throw new SanModelException("Invalid remote volume mirror");
        }

        funcs.setPasswordToUse(obCache.getPassword());
        funcs.changeMirrorRole(arrayMirrorVolume.getMirrorProxyRef(), role);
        // A role change waits 12 seconds, the longest pause in this class.
        syncPause(12);
    }

    /**
     * Sleeps 3 seconds. If interrupted it restores the thread's interrupt flag and returns early,
     * so the caller goes on without the full wait.
     */
    private void syncPause() {
        try {
            Thread.sleep(3000);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Fetches mirror pairs straight from the proxy and passes them to the parent worker. Any
     * Throwable is logged at INFO and never reaches the caller, so a failed refresh leaves the
     * previous cache contents in place.
     */
    void updateRvmCache() {
        try {
            List<RemoteMirrorPair> list = proxyHelper.fetchRemoteMirrors(path);
            genericUpdateCache(list, ManagedObjectType.rvmpair);
        } catch (Throwable e) {
            debugLog.log(Level.INFO, "Error when refreshing RVM Pair Cache", e);
        }
    }

    /**
     * Bypasses this class's cache lookup, hands a fresh pair list to the parent worker, and logs
     * failures the same way as updateRvmCache.
     */
    void updateVolumeCopyCache() {
        try {
            List<VolumeCopyPair> newList = actualFetchVolumeCopyPairs();
            genericUpdateCache(newList, ManagedObjectType.volcopypair);
        } catch (Throwable e) {
            debugLog.log(Level.INFO, "Error when refreshing Volume Copy Pair Cache", e);
        }
    }

    private void genericUpdateCache(List<? extends ManagedObject> newList, ManagedObjectType type) {
        parentWorker.genericUpdateCache(newList, type);
    }

    /**
     * seconds * 1000 is int arithmetic, so it stays exact only up to 2147483 seconds. The callers
     * here pass 10 or 12, which gives 10000 and 12000 milliseconds.
     */
    private void syncPause(int seconds) {
        try {
            Thread.sleep(seconds * 1000);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }
}
