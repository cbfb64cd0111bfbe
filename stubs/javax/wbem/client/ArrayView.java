// Stand-in for a CIM server's storage provider (part of the JSR 48 client stand-in): shows one
// simulated array (package simarray) as CIM instances and associations, and applies the extrinsic
// methods of its storage configuration service to it. Everything is read from the array's state
// at each request. Names: the system's Name is the array WWN, volumes and snapshots have their WWN
// as DeviceID, hosts, host groups, pools and drives carry the array's refs in their ids.
package javax.wbem.client;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import javax.cim.CIMArgument;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.UnsignedInteger16;
import javax.cim.UnsignedInteger32;
import javax.cim.UnsignedInteger64;
import javax.wbem.WBEMException;

import simarray.SimArray;
import simarray.SimArrays;
import simarray.SimException;

final class ArrayView {
    /** Class prefix used when a request names only standard (CIM_) classes. */
    static final String DEFAULT_PREFIX = "CIM";
    private static final long BLOCK = 512;

    private static UnsignedInteger16 u16(int v) {
        return new UnsignedInteger16(v);
    }

    private static UnsignedInteger16[] status(int v) {
        return new UnsignedInteger16[] {u16(v)};
    }

    private static UnsignedInteger64 u64(long v) {
        return new UnsignedInteger64(String.valueOf(v));
    }

    static String datetime(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss.SSS000+000");
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(millis));
    }

    // ------------------------------------------------------------------ paths

    static CIMObjectPath systemPath(CimView v, String wwn) {
        return v.path("StorageSystem", "CreationClassName", v.cls("StorageSystem"), "Name", wwn);
    }

    /** Path of a device of the system (drive, extent, volume, snapshot, port...). */
    private static CIMObjectPath device(CimView v, String cls, String wwn, String deviceId) {
        return v.path(cls, "CreationClassName", v.cls(cls), "DeviceID", deviceId, "SystemCreationClassName",
                v.cls("StorageSystem"), "SystemName", wwn);
    }

    private static CIMObjectPath instanceId(CimView v, String cls, String wwn, String id) {
        return v.path(cls, "InstanceID", v.prefix + ":" + wwn + ":" + id);
    }

    private static CIMObjectPath service(CimView v, String cls, String wwn) {
        return v.path(cls, "CreationClassName", v.cls(cls), "Name", cls, "SystemCreationClassName",
                v.cls("StorageSystem"), "SystemName", wwn);
    }

    private static String keyText(CIMObjectPath p, String key) {
        return p.getKey(key) == null ? null : String.valueOf(p.getKey(key).getValue());
    }

    /** The text after the last ':' (or '_' for pools) of the path's InstanceID. */
    private static String idOf(CIMObjectPath p, char sep) {
        String id = keyText(p, "InstanceID");
        return id == null ? null : id.substring(id.lastIndexOf(sep) + 1);
    }

    /** The key of the simulated array a path of this view belongs to, or null. */
    static String systemKeyOf(CimView v, CIMObjectPath p) {
        String wwn = keyText(p, "SystemName");
        String cls = CimView.localName(p.getObjectName());
        if (wwn == null && (cls.equalsIgnoreCase("StorageSystem") || cls.equalsIgnoreCase("ComputerSystem"))) {
            wwn = keyText(p, "Name");
        }
        String id = keyText(p, "InstanceID");
        if (wwn == null && id != null && id.split(":").length > 2) {
            wwn = id.split(":")[1];
        }
        if (wwn == null || wwn.length() < 16) {
            return null;
        }
        String key = SimArrays.keyOfWwn(wwn);
        return key != null && CimServer.systems().contains(key) ? key : null;
    }

    // ------------------------------------------------------------------ the view of one array

    static void build(CimView v, String key) {
        try {
            SimArrays.read(key, a -> {
                add(v, a);
                return null;
            });
        } catch (SimException e) {
            // an array that cannot be read is not shown
        }
    }

    private static String driveKind(SimArray.Drive d) {
        String t = d.type == SimArray.DRIVE_SATA ? "SATA" : d.type == SimArray.DRIVE_SAS ? "SAS"
                : d.type == SimArray.DRIVE_FC ? "FIBRE" : "SCSI";
        return d.media == SimArray.MEDIA_SSD ? t + "_SSD" : t;
    }

    private static void add(CimView v, SimArray a) {
        String w = a.wwn;
        String p = v.prefix;
        boolean degraded = false;
        for (SimArray.Drive d : a.drives) {
            degraded |= d.status != 1;
        }
        for (SimArray.Controller c : a.controllers) {
            degraded |= c.status != 1;
        }
        CIMObjectPath sys = v.add(systemPath(v, w), "ElementName", a.label, "OperationalStatus",
                status(degraded ? 3 : 2), "Dedicated", new UnsignedInteger16[] {u16(3)});

        // services
        CIMObjectPath scs = v.add(service(v, "StorageConfigurationService", w), "ElementName", "Storage configuration");
        v.link("HostedService", "Antecedent", sys, "Dependent", scs);
        CIMObjectPath sss = v.add(service(v, "SharedSecretService", w), "ElementName", "Shared secret");
        v.link("HostedService", "Antecedent", sys, "Dependent", sss);
        CIMObjectPath secret = v.add(instanceId(v, "SharedSecret", w, "Secret"), "Secret", null);
        v.link("SharedSecretIsShared", "Antecedent", sss, "Dependent", secret);

        // controllers, their host-side ports, trays
        for (SimArray.Controller c : a.controllers) {
            CIMObjectPath cp = v.add(v.path("StorageProcessorSystem", "CreationClassName", v.cls("StorageProcessorSystem"),
                    "Name", w + "-" + c.number), "ElementName", "Controller " + c.label, "SystemName", w,
                    "OtherIdentifyingInfo", new String[] {c.address}, "OperationalStatus", status(c.status == 1 ? 2 : 6));
            v.link("ComponentCS", "GroupComponent", sys, "PartComponent", cp);
            for (SimArray.Port port : c.ports) {
                if (port.type == SimArray.PORT_ISCSI) {
                    CIMObjectPath ep = v.add(v.path("iSCSIProtocolEndpoint", "CreationClassName", v.cls("iSCSIProtocolEndpoint"),
                            "Name", port.address, "SystemCreationClassName", v.cls("StorageProcessorSystem"), "SystemName",
                            w + "-" + c.number), "StorageSystem_Name", w);
                    v.link("StorageProcessorDevice", "GroupComponent", cp, "PartComponent", ep);
                } else {
                    String cls = port.type == SimArray.PORT_SAS ? "SASPort" : "FCPort";
                    CIMObjectPath pp = v.add(device(v, cls, w, port.address), "PermanentAddress", port.address,
                            "ElementName", "Port " + port.number);
                    v.link("StorageProcessorDevice", "GroupComponent", cp, "PartComponent", pp);
                }
            }
        }
        for (SimArray.Tray t : a.trays) {
            CIMObjectPath tp = v.add(v.path("Enclosure", "CreationClassName", v.cls("Enclosure"), "Tag", t.ref),
                    "SerialNumber", t.serial, "ElementName", "Enclosure " + t.id);
            v.link("SystemPackaging", "Antecedent", tp, "Dependent", sys);
        }

        // primordial pools (one per drive kind), drives and their extents, hot spares
        Set<String> kinds = new LinkedHashSet<String>();
        for (SimArray.Drive d : a.drives) {
            kinds.add(driveKind(d));
        }
        for (String kind : kinds) {
            CIMObjectPath pp = v.add(instanceId(v, "ParentStoragePool", w, "Primordial_" + kind), "PoolID", kind,
                    "ElementName", kind.replace('_', ' ') + " drives", "Primordial", Boolean.TRUE);
            v.link("HostedStoragePool", "GroupComponent", sys, "PartComponent", pp);
            CIMObjectPath caps = v.add(instanceId(v, "StorageCapabilities", w, "Primordial_" + kind + "_Capabilities"),
                    "ElementName", kind + " capabilities");
            v.link("ElementCapabilities", "ManagedElement", pp, "Capabilities", caps);
        }
        CIMObjectPath spares = v.add(instanceId(v, "StorageRedundancySet", w, "HotSpares"), "ElementName", "Hot spares",
                "TypeOfSet", new UnsignedInteger16[] {u16(5)}, "RedundancyStatus", u16(2));
        v.link("HostedCollection", "Antecedent", sys, "Dependent", spares);
        for (SimArray.Drive d : a.drives) {
            CIMObjectPath dp = v.add(device(v, "DiskDrive", w, d.ref), "Name", "Tray " + d.trayId + " Slot " + d.slot,
                    "Description", d.hotSpare ? "Hot spare drive" : d.groupRef == null ? "Unassigned drive" : "Assigned drive",
                    "OperationalStatus", status(d.status == 1 ? 2 : 6), "Availability", u16(3), "SerialNumber", d.serial,
                    "NominalRotationRate", u16(d.media == SimArray.MEDIA_SSD ? 1 : d.speed), "FDECapable", Boolean.FALSE,
                    "FDEEnabled", Boolean.FALSE, "FDELocked", Boolean.FALSE);
            v.link("StorageSystemDevice", "GroupComponent", sys, "PartComponent", dp);
            CIMObjectPath ep = v.add(device(v, "DiskExtent", w, d.ref), "BlockSize", u64(BLOCK), "NumberOfBlocks",
                    u64(d.capacity / BLOCK), "ExtentStatus", status(2), "HealthState", u16(d.status == 1 ? 5 : 25),
                    "OperationalStatus", status(d.status == 1 ? 2 : 6),
                    "ParentStoragePool_InstanceID", p + ":" + w + ":Primordial_" + driveKind(d),
                    "StoragePool_InstanceID", d.groupRef == null ? "" : p + ":" + w + ":POOL_" + d.groupRef,
                    "StorageRedundancySet_InstanceID", d.hotSpare ? p + ":" + w + ":HotSpares" : "");
            v.link("StorageSystemDevice", "GroupComponent", sys, "PartComponent", ep);
            if (d.hotSpare) {
                v.link("IsSpare", "Antecedent", ep, "Dependent", spares);
            }
        }

        // pools (volume groups), their free space and capabilities
        for (SimArray.VolumeGroup g : a.groups) {
            CIMObjectPath gp = v.add(instanceId(v, "StoragePool", w, "POOL_" + g.ref), "ElementName", g.label,
                    "Name", g.ref, "PoolID", g.ref, "RaidLevel", "RAID" + g.raid, "TotalManagedSpace", u64(a.capacityOf(g)),
                    "RemainingManagedSpace", u64(a.freeOf(g)), "OperationalStatus", status(g.state == 1 ? 2 : 3),
                    "SecurityType", u16(1));
            v.link("HostedStoragePool", "GroupComponent", sys, "PartComponent", gp);
            CIMObjectPath caps = v.add(instanceId(v, "StoragePoolCapabilities", w, "POOL_" + g.ref + "_Capabilities"),
                    "ElementName", g.label + " capabilities");
            v.link("ElementCapabilities", "ManagedElement", gp, "Capabilities", caps);
            if (a.freeOf(g) > 0) {
                CIMObjectPath fe = v.add(device(v, "FreeExtent", w, SimArray.freeExtentRef(g)), "BlockSize", u64(BLOCK),
                        "ConsumableBlocks", u64(a.freeOf(g) / BLOCK));
                v.link("AssociatedRemainingExtent", "GroupComponent", gp, "PartComponent", fe);
            }
        }

        // hosts, host groups, their ports, host types
        CIMObjectPath def = v.add(instanceId(v, "Cluster", w, SimArray.DEFAULT_GROUP), "ElementName", "Default Group");
        v.link("HostedCollection", "Antecedent", sys, "Dependent", def);
        for (SimArray.HostGroup g : a.hostGroups) {
            v.link("HostedCollection", "Antecedent", sys, "Dependent",
                    v.add(instanceId(v, "Cluster", w, g.ref), "ElementName", g.label));
        }
        for (SimArray.Host h : a.hosts) {
            CIMObjectPath hp = v.add(instanceId(v, "Host", w, h.ref), "ElementName", h.label, "HostTypeID",
                    p + ":" + w + ":" + h.typeIndex);
            v.link("HostedCollection", "Antecedent", sys, "Dependent", hp);
            for (SimArray.HostPort port : a.hostPorts) {
                if (h.ref.equals(port.hostRef)) {
                    CIMObjectPath pp = v.add(instanceId(v, "HostInitiatorPort", w, port.ref), "ElementName", port.label,
                            "StorageID", port.address, "IDType", u16(port.type == SimArray.PORT_ISCSI ? 5
                                    : port.type == SimArray.PORT_SAS ? 3 : 2), "ClusterID", h.groupRef);
                    v.link("MemberOfCollection", "Collection", hp, "Member", pp);
                    if (h.groupRef != null) {
                        v.link("MemberOfCollection", "Collection", instanceId(v, "Cluster", w, h.groupRef), "Member", pp);
                    }
                }
            }
        }
        for (int i = 0; i < a.hostTypes.size(); i++) {
            CIMObjectPath tp = v.add(instanceId(v, "InitiatorSettingData", w, String.valueOf(i)), "ElementName",
                    "Host Type " + a.hostTypes.get(i));
            v.link("InitiatorElementSettingData", "ManagedElement", sys, "SettingData", tp);
        }

        // premium features
        for (SimArray.Feature f : a.features) {
            String name = f.id == SimArray.FEATURE_SNAPSHOT ? "Snapshot" : f.id == SimArray.FEATURE_VOLUME_COPY
                    ? "Volume_Copy" : f.id == SimArray.FEATURE_MIRROR ? "Remote_Mirroring" : "Feature_" + f.id;
            CIMObjectPath fp = v.add(instanceId(v, "FeatureSetting", w, name), "ElementName", name);
            v.link("FeatureElementSettingData", "ManagedElement", sys, "SettingData", fp, "IsCurrent",
                    u16(f.enabled ? 1 : 2));
            if (f.id == SimArray.FEATURE_MIRROR && f.enabled) {
                CIMObjectPath log = v.add(device(v, "RemoteReplicationLog", w, "MirrorRepository_" + w), "ElementName",
                        "Mirror repository", "HealthState", u16(5));
                v.link("AssociatedMemory", "Antecedent", log, "Dependent", sys);
            }
        }
        if (a.accessVolumeRef != null) {
            v.link("StorageSystemDevice", "GroupComponent", sys, "PartComponent", v.add(device(v, "AccessVolume", w,
                    p + ":" + a.accessVolumeRef), "ElementName", "Access", "OperationalStatus", status(2)));
        }

        // volumes and snapshots with their mappings
        for (SimArray.Volume vol : a.volumes) {
            SimArray.VolumeGroup g = a.group(vol.groupRef);
            CIMObjectPath vp = device(v, "StorageVolume", w, vol.wwn);
            v.add(vp, mapped(v, a, vol.ref, vp, "Name", vol.wwn, "ElementName", vol.label,
                    "OperationalStatus", status(vol.status == 1 ? 2 : 6), "HealthState", u16(vol.status == 1 ? 5 : 25),
                    "BlockSize", u64(BLOCK), "NumberOfBlocks", u64(vol.capacity / BLOCK), "ConsumableBlocks",
                    u64(vol.capacity / BLOCK), "PoolID", vol.groupRef, "RaidLevel", g == null ? null : "RAID" + g.raid));
            v.link("StorageSystemDevice", "GroupComponent", sys, "PartComponent", vp);
            if (g != null) {
                v.link("AllocatedFromStoragePool", "Antecedent", instanceId(v, "StoragePool", w, "POOL_" + g.ref),
                        "Dependent", vp);
            }
        }
        for (SimArray.Snapshot s : a.snapshots) {
            SimArray.Volume base = a.volume(s.baseRef);
            SimArray.Volume repo = a.volume(s.repositoryRef);
            CIMObjectPath sp = device(v, "SnapshotVolume", w, s.wwn);
            v.add(sp, mapped(v, a, s.ref, sp, "Name", s.wwn, "ElementName", s.label, "SystemName", w,
                    "OperationalStatus", status(s.status == SimArray.SNAP_ACTIVE ? 2 : s.status == SimArray.SNAP_DISABLED ? 10 : 7),
                    "HealthState", u16(5), "BaseVolumeName", base == null ? null : base.wwn,
                    "RepositoryVolumeName", repo == null ? null : repo.wwn, "BlockSize", u64(BLOCK),
                    "ConsumableBlocks", u64(base == null ? 0 : base.capacity / BLOCK)));
            v.link("StorageSystemDevice", "GroupComponent", sys, "PartComponent", sp);
            if (base != null) {
                v.link("SnapshotSynchronized", "SystemElement", device(v, "StorageVolume", w, base.wwn), "SyncedElement", sp,
                        "SyncState", u16(6), "CopyType", u16(4));
            }
        }

        // volume copies and (from the primary side) remote mirrors
        long now = System.currentTimeMillis();
        for (SimArray.VolumeCopy c : a.copies) {
            CIMObjectPath src = volumeOrSnapshotPath(v, a, c.sourceRef);
            CIMObjectPath dst = volumeOrSnapshotPath(v, a, c.targetRef);
            int st = c.statusAt(now);
            long done = c.completeTimeAt(now);
            v.link("VolumeCopySynchronized", "SystemElement", src, "SyncedElement", dst, "CopyType", u16(4),
                    "CopyPriority", u16(c.priority), "SyncState", u16(st == SimArray.COPY_IN_PROGRESS ? 15
                            : st == SimArray.COPY_COMPLETE ? 14 : st == SimArray.COPY_HALTED ? 2 : 12),
                    "WhenSynced", done > 0 ? datetime(done) : null);
        }
        for (SimArray.Mirror m : a.mirrors) {
            if (m.role == SimArray.MIRROR_PRIMARY) {
                SimArray.Volume vol = a.volume(m.volumeRef);
                v.link("RemoteMirrorSynchronized", "SystemElement", device(v, "StorageVolume", w, vol.wwn), "SyncedElement",
                        device(v, "StorageVolume", m.remoteArrayWwn, m.remoteVolumeWwn), "CopyType", u16(m.writeMode == 1 ? 2 : 3),
                        "CopyPriority", u16(m.syncPriority), "SyncState", u16(m.state == SimArray.MIRROR_SUSPENDED ? 13 : 6));
            }
        }
    }

    private static CIMObjectPath volumeOrSnapshotPath(CimView v, SimArray a, String ref) {
        SimArray.Volume vol = a.volume(ref);
        if (vol != null) {
            return device(v, "StorageVolume", a.wwn, vol.wwn);
        }
        SimArray.Snapshot s = a.snapshot(ref);
        return device(v, "SnapshotVolume", a.wwn, s == null ? ref : s.wwn);
    }

    /**
     * Adds the mapping properties of a volume or snapshot (isAssigned, Lun_Numbers as hex,
     * View_DeviceIDs ending in the host or group ref) and one LUNMapping association per mapping.
     */
    private static Object[] mapped(CimView v, SimArray a, String ref, CIMObjectPath vp, Object... props) {
        List<String> luns = new ArrayList<String>();
        List<String> views = new ArrayList<String>();
        for (SimArray.LunMapping m : a.mappings) {
            if (m.volumeRef.equalsIgnoreCase(ref)) {
                luns.add(Integer.toHexString(m.lun).toUpperCase());
                views.add(v.prefix + ":" + a.wwn + ":" + m.targetRef);
                CIMObjectPath spc = v.add(device(v, "SCSIProtocolController", a.wwn, v.prefix + ":" + m.targetRef),
                        "ElementName", "View " + m.targetRef);
                v.link("LUNMapping", "Antecedent", spc, "Dependent", vp, "DeviceNumber",
                        Integer.toHexString(m.lun).toUpperCase(), "DeviceAccess", u16(2));
            }
        }
        Object[] ret = java.util.Arrays.copyOf(props, props.length + 8);
        ret[props.length] = "SystemName";
        ret[props.length + 1] = a.wwn;
        ret[props.length + 2] = "isAssigned";
        ret[props.length + 3] = !luns.isEmpty();
        ret[props.length + 4] = "Lun_Numbers";
        ret[props.length + 5] = luns.toArray(new String[0]);
        ret[props.length + 6] = "View_DeviceIDs";
        ret[props.length + 7] = views.toArray(new String[0]);
        return ret;
    }

    // ------------------------------------------------------------------ event log

    /** Sequence number of the newest event-log entry. */
    static long lastEventSequence(String key) {
        try {
            return SimArrays.read(key, a -> a.events.isEmpty() ? 0L : a.events.get(a.events.size() - 1).seq);
        } catch (SimException e) {
            return 0;
        }
    }

    /** The entries after seq, oldest first: {sequence (Long), event number (Integer), location}. */
    static List<Object[]> eventsAfter(String key, long seq) {
        try {
            return SimArrays.read(key, a -> {
                List<Object[]> ret = new ArrayList<Object[]>();
                for (SimArray.Event e : a.events) {
                    if (e.seq > seq) {
                        ret.add(new Object[] {e.seq, e.number, e.location});
                    }
                }
                return ret;
            });
        } catch (SimException e) {
            return new ArrayList<Object[]>();
        }
    }

    // ------------------------------------------------------------------ changes

    /** Contacts the array at the address (the secret, if given, must be its password); its key or null. */
    static String contact(String address, String secret) {
        try {
            return SimArrays.read(address, a -> secret == null || a.accepts(secret) ? a.key : null);
        } catch (SimException e) {
            return null;
        }
    }

    static void deleteHost(CimView v, CIMObjectPath host) throws WBEMException {
        String key = systemKeyOf(v, host);
        String ref = idOf(host, ':');
        try {
            SimArrays.change(key, a -> {
                a.deleteHost(ref);
                return null;
            });
        } catch (SimException e) {
            throw new WBEMException(WBEMException.CIM_ERR_FAILED, e.getMessage());
        }
    }

    private static String ref(CIMObjectPath p) {
        return p == null ? null : keyText(p, "DeviceID");
    }

    private static Number number(CIMInstance setting, String prop, long dflt) {
        Object o = setting == null ? null : setting.getPropertyValue(prop);
        return o instanceof Number ? (Number) o : dflt;
    }

    /** The extrinsic methods of the storage configuration service. */
    static Object invoke(CimServer server, CimView v, CIMObjectPath target, String method, CIMArgument<?>[] in,
            CIMArgument<?>[] out) throws WBEMException {
        if (!CimView.localName(target.getObjectName()).equalsIgnoreCase("StorageConfigurationService")) {
            throw new WBEMException(WBEMException.CIM_ERR_METHOD_NOT_AVAILABLE, method + " on " + target);
        }
        String key = systemKeyOf(v, target);
        String wwn = keyText(target, "SystemName");
        try {
            if (method.equalsIgnoreCase("CreateOrModifyStoragePool")) {
                Object pool = CimServer.arg(in, "Pool");
                String name = (String) CimServer.arg(in, "ElementName");
                if (pool instanceof CIMObjectPath) {
                    String g = idOf((CIMObjectPath) pool, '_');
                    SimArrays.change(key, a -> {
                        a.renameVolumeGroup(g, name);
                        return null;
                    });
                    CimServer.out(out, 0, "Pool", pool);
                    return new UnsignedInteger32(0);
                }
                Object goal = CimServer.arg(in, "Goal");
                CIMInstance setting = goal instanceof CIMObjectPath ? server.createdInstance((CIMObjectPath) goal) : null;
                int dr = number(setting, "DataRedundancyGoal", 1).intValue();
                int pr = number(setting, "PackageRedundancyGoal", 1).intValue();
                int raid = pr == 0 ? 0 : dr == 2 ? 1 : pr == 2 ? 6 : 5;
                List<String> drives = new ArrayList<String>();
                for (String extent : (String[]) CimServer.arg(in, "InExtents")) {
                    drives.add(ref(new CIMObjectPath(extent)));
                }
                String g = SimArrays.change(key, a -> a.createVolumeGroup(name, raid, drives));
                CimServer.out(out, 0, "Pool", instanceId(v, "StoragePool", wwn, "POOL_" + g));
                return new UnsignedInteger32(0);
            }
            if (method.equalsIgnoreCase("DeleteStoragePool")) {
                String g = idOf((CIMObjectPath) CimServer.arg(in, "Pool"), '_');
                SimArrays.change(key, a -> {
                    a.deleteVolumeGroup(g);
                    return null;
                });
                return new UnsignedInteger32(0);
            }
            if (method.equalsIgnoreCase("CreateOrModifyElementFromStoragePool")) {
                Object element = CimServer.arg(in, "TheElement");
                String name = (String) CimServer.arg(in, "ElementName");
                if (element instanceof CIMObjectPath) {
                    String vref = "02000000" + ref((CIMObjectPath) element);
                    SimArrays.change(key, a -> {
                        a.renameVolume(vref, name);
                        return null;
                    });
                    CimServer.out(out, 0, "TheElement", element);
                    return new UnsignedInteger32(0);
                }
                Object goal = CimServer.arg(in, "Goal");
                if (goal != null && !(goal instanceof CIMObjectPath)) {
                    return new UnsignedInteger32(5); // a reference is expected
                }
                CIMInstance setting = server.createdInstance((CIMObjectPath) goal);
                int segment = number(setting, "UserDataStripeDepth", 131072).intValue();
                String g = idOf((CIMObjectPath) CimServer.arg(in, "InPool"), '_');
                long size = ((Number) CimServer.arg(in, "Size")).longValue();
                String vref = SimArrays.change(key, a -> a.createVolume(g, name, size, segment, null));
                CimServer.out(out, 0, "TheElement", device(v, "StorageVolume", wwn, vref.substring(8)));
                return new UnsignedInteger32(0);
            }
            if (method.equalsIgnoreCase("ReturnToStoragePool")) {
                String vref = "02000000" + ref((CIMObjectPath) CimServer.arg(in, "TheElement"));
                SimArrays.change(key, a -> {
                    a.deleteVolume(vref, false);
                    return null;
                });
                return new UnsignedInteger32(0);
            }
            if (method.equalsIgnoreCase("CreateReplica")) {
                String name = (String) CimServer.arg(in, "ElementName");
                String g = idOf((CIMObjectPath) CimServer.arg(in, "TargetPool"), '_');
                String base = "02000000" + ref((CIMObjectPath) CimServer.arg(in, "SourceElement"));
                Object goal = CimServer.arg(in, "TargetSettingGoal");
                int percent = number(goal instanceof CIMObjectPath ? server.createdInstance((CIMObjectPath) goal) : null,
                        "DeltaReservationGoal", 20).intValue();
                String sref = SimArrays.change(key, a -> {
                    SimArray.Volume b = a.volume(base);
                    long cap = b == null ? 0 : b.capacity * percent / 100;
                    String s = a.createSnapshot(base, name, g, name + "-R" + (a.snapshots.size() + 1), cap, 0);
                    return a.snapshot(s).wwn;
                });
                CimServer.out(out, 0, "TargetElement", device(v, "SnapshotVolume", wwn, sref));
                return new UnsignedInteger32(0);
            }
            if (method.equalsIgnoreCase("ModifySynchronization")) {
                return modifySynchronization(key, (CIMObjectPath) CimServer.arg(in, "Synchronization"),
                        ((Number) CimServer.arg(in, "Operation")).intValue());
            }
            if (method.equalsIgnoreCase("AttachOrModifyReplica")) {
                CIMObjectPath src = (CIMObjectPath) CimServer.arg(in, "SourceElement");
                CIMObjectPath dst = (CIMObjectPath) CimServer.arg(in, "TargetElement");
                int copyType = ((Number) CimServer.arg(in, "CopyType")).intValue();
                CimServer.out(out, 0, "Job", null);
                if (copyType == 4) {
                    SimArrays.change(key, a -> a.createVolumeCopy(refOf(a, ref(src)), refOf(a, ref(dst)), 2, true));
                } else {
                    SimArrays.createMirror(key, "02000000" + ref(src), ref(dst), copyType == 2 ? 1 : 0, 2);
                }
                return new UnsignedInteger32(0);
            }
        } catch (SimException e) {
            return new UnsignedInteger32(e.getCode() == SimArray.RC_INVALID_PARAM ? 5 : 4);
        } catch (ClassCastException | NullPointerException | IllegalArgumentException e) {
            return new UnsignedInteger32(5);
        }
        throw new WBEMException(WBEMException.CIM_ERR_METHOD_NOT_AVAILABLE, method);
    }

    /** The ref of the volume or snapshot with this WWN. */
    private static String refOf(SimArray a, String wwn) {
        for (SimArray.Snapshot s : a.snapshots) {
            if (s.wwn.equalsIgnoreCase(wwn)) {
                return s.ref;
            }
        }
        SimArray.Volume vol = a.volumeByWwn(wwn);
        return vol == null ? wwn : vol.ref;
    }

    private static Object modifySynchronization(String key, CIMObjectPath sync, int op) throws SimException {
        if (sync == null) {
            return new UnsignedInteger32(5);
        }
        String cls = CimView.localName(sync.getObjectName());
        String src = ref((CIMObjectPath) sync.getKey("SystemElement").getValue());
        String dst = ref((CIMObjectPath) sync.getKey("SyncedElement").getValue());
        if (cls.equalsIgnoreCase("RemoteMirrorSynchronized")) {
            // the mirror is kept by the array of the primary volume, whichever side is asked
            String primary = SimArrays.keyOfWwn(keyText((CIMObjectPath) sync.getKey("SystemElement").getValue(), "SystemName"));
            String mirror = SimArrays.read(primary, a -> {
                for (SimArray.Mirror m : a.mirrors) {
                    if (m.volumeRef.equalsIgnoreCase("02000000" + src) && m.remoteVolumeWwn.equalsIgnoreCase(dst)) {
                        return m.ref;
                    }
                }
                return null;
            });
            if (mirror == null || (op != 2 && op != 3 && op != 4)) {
                return new UnsignedInteger32(5);
            }
            if (op == 3) {
                SimArrays.suspendMirror(primary, mirror);
            } else if (op == 4) {
                SimArrays.resumeMirror(primary, mirror);
            } else {
                SimArrays.removeMirror(primary, mirror);
            }
            return new UnsignedInteger32(0);
        }
        return SimArrays.change(key, a -> {
            if (cls.equalsIgnoreCase("SnapshotSynchronized")) {
                String s = refOf(a, dst);
                SimArray.Snapshot snap = a.snapshot(s);
                if (snap == null) {
                    return new UnsignedInteger32(5);
                }
                switch (op) {
                    case 2: a.deleteSnapshot(s); break;
                    case 8: a.disableSnapshot(s); break;
                    case 4: a.recreateSnapshot(s, snap.fullPolicy); break;
                    default: return new UnsignedInteger32(5);
                }
                return new UnsignedInteger32(0);
            }
            if (cls.equalsIgnoreCase("VolumeCopySynchronized")) {
                String s = refOf(a, src);
                String t = refOf(a, dst);
                for (SimArray.VolumeCopy c : a.copies) {
                    if (c.sourceRef.equalsIgnoreCase(s) && c.targetRef.equalsIgnoreCase(t)) {
                        switch (op) {
                            case 12: a.startVolumeCopy(c.ref); break;
                            case 13: a.stopVolumeCopy(c.ref); break;
                            case 2: a.removeVolumeCopy(c.ref); break;
                            default: return new UnsignedInteger32(5);
                        }
                        return new UnsignedInteger32(0);
                    }
                }
            }
            return new UnsignedInteger32(5);
        });
    }
}
