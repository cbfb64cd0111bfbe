/* Stand-in for a storage array (simulated array): the state of one array and the changes it accepts. */
package simarray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One simulated storage array: controllers, trays, drives, volume groups, volumes, snapshots,
 * volume copies, remote mirrors, hosts, host groups, host ports, LUN mappings, host types, premium
 * features and the event log (MEL). Obtain it through {@link SimArrays#read} or
 * {@link SimArrays#change}; do not keep references to its objects outside those calls.
 * <p>
 * Every object has a {@code ref}: 40 upper-case hex digits (a 20-byte token). Volumes use
 * {@code "02000000" + wwn}, snapshots {@code "11000000" + wwn}; a host's ref has 4 as its second
 * hex digit, a host group's 5; the default host group is {@link #DEFAULT_GROUP}. Each
 * change method checks its arguments first, then changes the state, adds an event-log entry, and
 * returns the ref of a new object; a refused request throws {@link SimException} with one of the
 * {@code RC_*} codes and changes nothing.
 */
public class SimArray implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Return codes (numbers as the array protocol answers them). */
    public static final int RC_OK = 1, RC_INVALID_PARAM = 4, RC_DRIVE_NOT_UNASSIGNED = 7,
        RC_NOT_SUPPORTED = 15, RC_VOLUME_RESERVED = 16, RC_CONFIG_ERROR = 19, RC_NO_SPACE = 26,
        RC_INVALID_CONTROLLER = 32, RC_INVALID_GROUP = 33, RC_INVALID_VOLUME = 34,
        RC_INVALID_DRIVE = 35, RC_INVALID_RAID = 53, RC_DUPLICATE = 57, RC_EMPTY_LABEL = 58,
        RC_INVALID_HOST = 59, RC_EMPTY_PORT_NAME = 60, RC_MAP_NO_VOLUME = 61, RC_LUN_TAKEN = 62,
        RC_INVALID_MAPPING = 64, RC_DRIVE_COUNT = 82, RC_TOO_SMALL = 84;

    /** Port (interface) types. */
    public static final int PORT_SCSI = 1, PORT_FC = 2, PORT_SAS = 4, PORT_ISCSI = 5;
    /** Drive kinds and media. */
    public static final int DRIVE_SCSI = 1, DRIVE_FC = 2, DRIVE_SATA = 3, DRIVE_SAS = 4, MEDIA_HDD = 1, MEDIA_SSD = 2;
    /** Premium feature ids. */
    public static final int FEATURE_SNAPSHOT = 4, FEATURE_VOLUME_COPY = 5, FEATURE_MIRROR = 7;
    /** Snapshot states. */
    public static final int SNAP_ACTIVE = 1, SNAP_FAILED = 2, SNAP_DISABLED = 3;
    /** Volume copy states. */
    public static final int COPY_IN_PROGRESS = 1, COPY_COMPLETE = 2, COPY_HALTED = 3, COPY_FAILED = 4;
    /** Mirror roles and states. */
    public static final int MIRROR_PRIMARY = 1, MIRROR_SECONDARY = 2, MIRROR_SYNCHRONIZED = 1, MIRROR_SUSPENDED = 2;
    /** Event priorities (0 = critical) and categories. */
    public static final int PRIORITY_CRITICAL = 0, PRIORITY_INFO = 1;
    public static final int CAT_NOTIFICATION = 1, CAT_FAILURE = 2, CAT_COMMAND = 3, CAT_STATE = 4;
    /** Event component types. */
    public static final int COMP_DRIVE = 1, COMP_POWER = 2, COMP_FAN = 3, COMP_BATTERY = 4, COMP_CONTROLLER = 5,
        COMP_VOLUME = 6, COMP_GROUP = 7, COMP_HOST = 8, COMP_HOSTGROUP = 9, COMP_PORT = 10, COMP_MAPPING = 11,
        COMP_SNAPSHOT = 12, COMP_COPY = 13, COMP_MIRROR = 14, COMP_ARRAY = 15, COMP_TRAY = 16;
    /**
     * Event numbers of the changes (texts in the event-strings bundle, key event.XXXX), in the
     * ranges the CIM platform's event handling reads: 0x50xx configuration changes, 0x13C0/0x13C1
     * group created/removed, 0x2203 volume removed, 0x6204 snapshot removed, 0x66xx and
     * 0x5039/0x503B volume copies, 0x64xx and 0x5032/0x5033 remote mirrors.
     */
    public static final int EV_GROUP_CREATED = 0x13C0, EV_GROUP_DELETED = 0x13C1, EV_GROUP_RENAMED = 0x502E,
        EV_VOLUME_CREATED = 0x5001, EV_VOLUME_DELETED = 0x2203, EV_VOLUME_RENAMED = 0x5002,
        EV_HOST_CREATED = 0x5040, EV_HOST_DELETED = 0x5041, EV_HOST_RENAMED = 0x5042, EV_HOST_MOVED = 0x5043,
        EV_HOSTGROUP_CREATED = 0x5044, EV_HOSTGROUP_DELETED = 0x5045, EV_HOSTGROUP_RENAMED = 0x5046,
        EV_PORT_ADDED = 0x5047, EV_MAPPING_CREATED = 0x5048, EV_MAPPING_DELETED = 0x5049,
        EV_SNAP_CREATED = 0x5050, EV_SNAP_DISABLED = 0x5051, EV_SNAP_RECREATED = 0x5052, EV_SNAP_DELETED = 0x6204,
        EV_COPY_CREATED = 0x6601, EV_COPY_STARTED = 0x6603, EV_COPY_STOPPED = 0x503B, EV_COPY_REMOVED = 0x6602,
        EV_COPY_COMPLETED = 0x6606,
        EV_COPY_PARAMS = 0x5039, EV_MIRROR_CREATED = 0x6400, EV_MIRROR_ROLE = 0x6401,
        EV_MIRROR_SUSPENDED = 0x5032, EV_MIRROR_RESUMED = 0x5033, EV_MIRROR_REMOVED = 0x6402;

    /** Ref of the default host group (20 zero bytes). */
    public static final String DEFAULT_GROUP = "0000000000000000000000000000000000000000";
    /** Oldest entries are dropped beyond this many events. */
    public static final int MAX_EVENTS = 4096;

    public static class Controller implements Serializable {
        public String ref, label, serial, address;
        public int number, status = 1;
        public boolean active = true, reachable = true;
        /** Host-side (target) ports. */
        public List<Port> ports = new ArrayList<>();
    }

    /** A controller's host-side port: FC (address = WWPN hex, nodeName = WWNN hex) or iSCSI (address = target name). */
    public static class Port implements Serializable {
        public String ref, address, nodeName;
        public int type, number;
    }

    public static class Tray implements Serializable {
        public String ref, serial;
        public int id, slots;
    }

    public static class Drive implements Serializable {
        public String ref, trayRef, serial;
        /** Ref of the volume group the drive belongs to, or null when unassigned. */
        public String groupRef;
        public int trayId, slot, type, media, speed, status = 1;
        public long capacity;
        public boolean hotSpare;

        public boolean isAvailable() {
            return groupRef == null && !hotSpare && status == 1;
        }
    }

    public static class VolumeGroup implements Serializable {
        public String ref, label;
        public int raid, state = 1;
        public List<String> driveRefs = new ArrayList<>();
    }

    public static class Volume implements Serializable {
        public String ref, wwn, label, groupRef, ownerRef;
        public int number, segmentSize, status = 1;
        public long capacity;
        /** True for a snapshot repository volume. */
        public boolean repository;
    }

    public static class Snapshot implements Serializable {
        public String ref, wwn, label, baseRef, repositoryRef;
        public int number, status = SNAP_ACTIVE, fullPolicy;
        public long created;
        public boolean repositoryFull;
    }

    /** A volume copy; its progress follows the clock (see {@link #statusAt}, {@link #percentAt}). */
    public static class VolumeCopy implements Serializable {
        public String ref, sourceRef, targetRef;
        public int priority, status = COPY_IN_PROGRESS, stoppedPercent;
        public boolean targetWriteProtect;
        public long startTime, durationMillis, completeTime;

        public int statusAt(long now) {
            return status == COPY_IN_PROGRESS && now >= startTime + durationMillis ? COPY_COMPLETE : status;
        }

        public int percentAt(long now) {
            switch (statusAt(now)) {
                case COPY_IN_PROGRESS: return (int) ((now - startTime) * 100 / Math.max(1, durationMillis));
                case COPY_COMPLETE: return 100;
                default: return stoppedPercent;
            }
        }

        public long completeTimeAt(long now) {
            return statusAt(now) == COPY_COMPLETE && status == COPY_IN_PROGRESS ? startTime + durationMillis : completeTime;
        }
    }

    /** One side of a remote mirror; the partner is the mirror of remoteKey's volume remoteVolumeWwn. */
    public static class Mirror implements Serializable {
        public String ref, volumeRef, remoteKey, remoteArrayWwn, remoteVolumeWwn;
        public int role, state = MIRROR_SYNCHRONIZED, writeMode, syncPriority;
    }

    public static class Host implements Serializable {
        public String ref, label;
        /** Ref of the host group, or null when in the default group. */
        public String groupRef;
        public int typeIndex;
    }

    public static class HostGroup implements Serializable {
        public String ref, label;
    }

    /** A host's port (initiator): FC/SAS address as hex, iSCSI address as the initiator name. */
    public static class HostPort implements Serializable {
        public String ref, address, label;
        /** Ref of the host, or null for a port the array sees but nobody configured. */
        public String hostRef;
        public int type;
    }

    /** A LUN mapping of a volume or snapshot to a host, a host group or {@link #DEFAULT_GROUP}. */
    public static class LunMapping implements Serializable {
        public String ref, volumeRef, targetRef;
        public int lun;
    }

    public static class Feature implements Serializable {
        public int id;
        public String label;
        public boolean enabled = true, compliant = true, withinLimits = true;
    }

    public static class Event implements Serializable {
        public long seq, time;
        public int number, category, priority, componentType, controller, asc, ascq;
        public String location;

        public boolean isCritical() {
            return priority == PRIORITY_CRITICAL;
        }
    }

    /** A place where a volume can go: an existing group's free space, or a new group on given drives. */
    public static class Candidate implements Serializable {
        public int selectionType, raid;
        public String groupRef, freeExtentRef;
        public List<String> driveRefs = new ArrayList<>();
        public long usableSize;
    }

    public String key, tag, label, wwn, firmware, nvsram, remoteAccessId, accessVolumeRef;
    public String password = "";
    /** Raised by {@link SimArrays#change} on every change. */
    public long configGeneration;

    public int nextVolumeNumber = 1, nextRef;
    public long nextSeq = 1;
    public List<Controller> controllers = new ArrayList<>();
    public List<Tray> trays = new ArrayList<>();
    public List<Drive> drives = new ArrayList<>();
    public List<VolumeGroup> groups = new ArrayList<>();
    public List<Volume> volumes = new ArrayList<>();
    public List<Snapshot> snapshots = new ArrayList<>();
    public List<VolumeCopy> copies = new ArrayList<>();
    public List<Mirror> mirrors = new ArrayList<>();
    public List<Host> hosts = new ArrayList<>();
    public List<HostGroup> hostGroups = new ArrayList<>();
    public List<HostPort> hostPorts = new ArrayList<>();
    public List<LunMapping> mappings = new ArrayList<>();
    /** Host type codes; a host's typeIndex is a position in this list. */
    public List<String> hostTypes = new ArrayList<>();
    public List<Feature> features = new ArrayList<>();
    public List<Event> events = new ArrayList<>();
    /** False while the seed is applied, so seeding adds no events. */
    transient boolean logging = true;

    SimArray(String key, String tag) {
        this.key = key;
        this.tag = tag;
        this.wwn = "60000E50" + tag + "0000000000000000";
        this.remoteAccessId = "200E50" + tag + "00";
    }

    // ---------------------------------------------------------------- refs and lookups

    String newRef(int type) {
        return String.format("%02X%s0000000000000000000000%08X", type, tag, ++nextRef);
    }

    String newVolumeWwn(int number) {
        return "60000E50" + tag + "00000000" + String.format("%08X", number);
    }

    /** The ref of the group's (single) free extent. */
    public static String freeExtentRef(VolumeGroup g) {
        return "15" + g.ref.substring(2);
    }

    private static <T> T byRef(List<T> list, String ref) {
        for (T t : list) {
            if (ref != null && ref.equalsIgnoreCase(refOf(t))) {
                return t;
            }
        }
        return null;
    }

    private static String refOf(Object o) {
        if (o instanceof Controller) return ((Controller) o).ref;
        if (o instanceof Drive) return ((Drive) o).ref;
        if (o instanceof VolumeGroup) return ((VolumeGroup) o).ref;
        if (o instanceof Volume) return ((Volume) o).ref;
        if (o instanceof Snapshot) return ((Snapshot) o).ref;
        if (o instanceof VolumeCopy) return ((VolumeCopy) o).ref;
        if (o instanceof Mirror) return ((Mirror) o).ref;
        if (o instanceof Host) return ((Host) o).ref;
        if (o instanceof HostGroup) return ((HostGroup) o).ref;
        if (o instanceof HostPort) return ((HostPort) o).ref;
        if (o instanceof LunMapping) return ((LunMapping) o).ref;
        if (o instanceof Tray) return ((Tray) o).ref;
        return null;
    }

    /** True when the given password is the array's, or the array has none. */
    public boolean accepts(String given) {
        return password.isEmpty() || password.equals(given);
    }

    public Controller controller(String ref) { return byRef(controllers, ref); }
    public Drive drive(String ref) { return byRef(drives, ref); }
    public VolumeGroup group(String ref) { return byRef(groups, ref); }
    public Volume volume(String ref) { return byRef(volumes, ref); }
    public Snapshot snapshot(String ref) { return byRef(snapshots, ref); }
    public VolumeCopy copy(String ref) { return byRef(copies, ref); }
    public Mirror mirror(String ref) { return byRef(mirrors, ref); }
    public Host host(String ref) { return byRef(hosts, ref); }
    public HostGroup hostGroup(String ref) { return byRef(hostGroups, ref); }
    public HostPort hostPort(String ref) { return byRef(hostPorts, ref); }
    public LunMapping mapping(String ref) { return byRef(mappings, ref); }
    public Tray tray(String ref) { return byRef(trays, ref); }

    public Volume volumeByWwn(String wwn) {
        for (Volume v : volumes) {
            if (v.wwn.equalsIgnoreCase(wwn)) {
                return v;
            }
        }
        return null;
    }

    public Feature feature(int id) {
        for (Feature f : features) {
            if (f.id == id) {
                return f;
            }
        }
        return null;
    }

    public List<Drive> drivesOf(VolumeGroup g) {
        List<Drive> ret = new ArrayList<>();
        for (String r : g.driveRefs) {
            ret.add(drive(r));
        }
        return ret;
    }

    /** Usable (RAID) capacity of the group. */
    public long capacityOf(VolumeGroup g) {
        return raidCapacity(g.raid, drivesOf(g));
    }

    public long usedOf(VolumeGroup g) {
        long used = 0;
        for (Volume v : volumes) {
            if (g.ref.equals(v.groupRef)) {
                used += v.capacity;
            }
        }
        return used;
    }

    public long freeOf(VolumeGroup g) {
        return capacityOf(g) - usedOf(g);
    }

    private static long raidCapacity(int raid, List<Drive> ds) {
        long min = Long.MAX_VALUE;
        for (Drive d : ds) {
            min = Math.min(min, d.capacity);
        }
        int n = ds.size();
        switch (raid) {
            case 0: return n * min;
            case 1: return n / 2 * min;
            case 3:
            case 5: return (n - 1) * min;
            case 6: return (n - 2) * min;
            default: return 0;
        }
    }

    // ---------------------------------------------------------------- checks

    private static SimException fail(int code, String msg) {
        return new SimException(code, msg);
    }

    private static String label(String s) throws SimException {
        if (s == null || s.trim().isEmpty()) {
            throw fail(RC_EMPTY_LABEL, "Empty label");
        }
        return s;
    }

    /** Volume and snapshot labels share one name space (case-insensitive). */
    private void checkVolumeLabelFree(String s, String exceptRef) throws SimException {
        label(s);
        for (Volume v : volumes) {
            if (v.label.equalsIgnoreCase(s) && !v.ref.equals(exceptRef)) {
                throw fail(RC_DUPLICATE, "Volume name in use: " + s);
            }
        }
        for (Snapshot v : snapshots) {
            if (v.label.equalsIgnoreCase(s) && !v.ref.equals(exceptRef)) {
                throw fail(RC_DUPLICATE, "Volume name in use: " + s);
            }
        }
    }

    private void checkHostLabelFree(String s) throws SimException {
        label(s);
        for (Host h : hosts) {
            if (h.label.equalsIgnoreCase(s)) {
                throw fail(RC_DUPLICATE, "Host name in use: " + s);
            }
        }
        for (HostGroup h : hostGroups) {
            if (h.label.equalsIgnoreCase(s)) {
                throw fail(RC_DUPLICATE, "Host group name in use: " + s);
            }
        }
    }

    private void checkFeature(int id) throws SimException {
        Feature f = feature(id);
        if (f == null || !f.enabled) {
            throw fail(RC_NOT_SUPPORTED, "Premium feature " + id + " is not enabled");
        }
    }

    private VolumeGroup needGroup(String ref) throws SimException {
        VolumeGroup g = group(ref);
        if (g == null) {
            throw fail(RC_INVALID_GROUP, "No such volume group: " + ref);
        }
        return g;
    }

    private Volume needVolume(String ref) throws SimException {
        Volume v = volume(ref);
        if (v == null) {
            throw fail(RC_INVALID_VOLUME, "No such volume: " + ref);
        }
        return v;
    }

    private Snapshot needSnapshot(String ref) throws SimException {
        Snapshot s = snapshot(ref);
        if (s == null) {
            throw fail(RC_INVALID_VOLUME, "No such snapshot: " + ref);
        }
        return s;
    }

    private Host needHost(String ref) throws SimException {
        Host h = host(ref);
        if (h == null) {
            throw fail(RC_INVALID_HOST, "No such host: " + ref);
        }
        return h;
    }

    private HostGroup needHostGroup(String ref) throws SimException {
        HostGroup h = hostGroup(ref);
        if (h == null) {
            throw fail(RC_INVALID_HOST, "No such host group: " + ref);
        }
        return h;
    }

    private VolumeCopy needCopy(String ref) throws SimException {
        VolumeCopy c = copy(ref);
        if (c == null) {
            throw fail(RC_INVALID_PARAM, "No such volume copy: " + ref);
        }
        return c;
    }

    private static boolean isDefaultGroup(String ref) {
        return ref == null || DEFAULT_GROUP.equalsIgnoreCase(ref);
    }

    /** The drives, checked for a new group of the given RAID level. */
    private List<Drive> checkNewGroupDrives(int raid, List<String> driveRefs) throws SimException {
        List<Drive> ds = new ArrayList<>();
        for (String r : driveRefs) {
            Drive d = drive(r);
            if (d == null) {
                throw fail(RC_INVALID_DRIVE, "No such drive: " + r);
            }
            if (!d.isAvailable()) {
                throw fail(RC_DRIVE_NOT_UNASSIGNED, "Drive is not unassigned: tray " + d.trayId + " slot " + d.slot);
            }
            if (ds.contains(d)) {
                throw fail(RC_INVALID_PARAM, "Drive listed twice: " + r);
            }
            ds.add(d);
        }
        int n = ds.size();
        boolean ok;
        switch (raid) {
            case 0: ok = n >= 1; break;
            case 1: ok = n >= 2 && n % 2 == 0; break;
            case 3:
            case 5: ok = n >= 3; break;
            case 6: ok = n >= 5; break;
            default: throw fail(RC_INVALID_RAID, "Invalid RAID level " + raid);
        }
        if (!ok || n > 30) {
            throw fail(RC_DRIVE_COUNT, n + " drives are not valid for RAID " + raid);
        }
        return ds;
    }

    // ---------------------------------------------------------------- event log

    /** Adds an event-log entry stamped with the real clock; returns its sequence number. */
    public long log(int number, int category, int priority, int componentType, String location) {
        if (!logging) {
            return -1;
        }
        Event e = new Event();
        e.seq = nextSeq++;
        e.time = System.currentTimeMillis();
        e.number = number;
        e.category = category;
        e.priority = priority;
        e.componentType = componentType;
        e.location = location;
        e.controller = 1;
        events.add(e);
        while (events.size() > MAX_EVENTS) {
            events.remove(0);
        }
        return e.seq;
    }

    private void logCommand(int number, int componentType, String location) {
        log(number, CAT_COMMAND, PRIORITY_INFO, componentType, location);
    }

    /** Entries with first <= seq <= last, oldest first; only critical ones if criticalOnly. */
    public List<Event> events(long first, long last, boolean criticalOnly) {
        List<Event> ret = new ArrayList<>();
        for (Event e : events) {
            if (e.seq >= first && e.seq <= last && (!criticalOnly || e.isCritical())) {
                ret.add(e);
            }
        }
        return ret;
    }

    /** Sequence number of the oldest stored entry (nextSeq when the log is empty). */
    public long firstSeq() {
        return events.isEmpty() ? nextSeq : events.get(0).seq;
    }

    // ---------------------------------------------------------------- volume groups and volumes

    /**
     * Where a volume can be placed. Selection type 2 (new group): the given drives checked for the
     * RAID level, one candidate. Any other type: the free space of each group (of the RAID level
     * unless raid is -1).
     */
    public List<Candidate> candidates(int selectionType, int raid, List<String> driveRefs) throws SimException {
        List<Candidate> ret = new ArrayList<>();
        if (selectionType == 2) {
            List<Drive> ds = checkNewGroupDrives(raid, driveRefs);
            Candidate c = new Candidate();
            c.selectionType = 2;
            c.raid = raid;
            c.driveRefs.addAll(driveRefs);
            c.usableSize = raidCapacity(raid, ds);
            ret.add(c);
        } else {
            for (VolumeGroup g : groups) {
                long free = freeOf(g);
                if (free > 0 && (raid == -1 || raid == g.raid)) {
                    Candidate c = new Candidate();
                    c.selectionType = selectionType;
                    c.raid = g.raid;
                    c.groupRef = g.ref;
                    c.freeExtentRef = freeExtentRef(g);
                    c.driveRefs.addAll(g.driveRefs);
                    c.usableSize = free;
                    ret.add(c);
                }
            }
        }
        return ret;
    }

    public String createVolumeGroup(String name, int raid, List<String> driveRefs) throws SimException {
        label(name);
        for (VolumeGroup g : groups) {
            if (g.label.equalsIgnoreCase(name)) {
                throw fail(RC_DUPLICATE, "Volume group name in use: " + name);
            }
        }
        List<Drive> ds = checkNewGroupDrives(raid, driveRefs);
        VolumeGroup g = new VolumeGroup();
        g.ref = newRef(0x14);
        g.label = name;
        g.raid = raid;
        for (Drive d : ds) {
            d.groupRef = g.ref;
            g.driveRefs.add(d.ref);
        }
        groups.add(g);
        logCommand(EV_GROUP_CREATED, COMP_GROUP, name);
        return g.ref;
    }

    public void renameVolumeGroup(String ref, String name) throws SimException {
        VolumeGroup g = needGroup(ref);
        label(name);
        for (VolumeGroup o : groups) {
            if (o != g && o.label.equalsIgnoreCase(name)) {
                throw fail(RC_DUPLICATE, "Volume group name in use: " + name);
            }
        }
        g.label = name;
        logCommand(EV_GROUP_RENAMED, COMP_GROUP, name);
    }

    /** Deletes the group with all its volumes; its drives become unassigned. */
    public void deleteVolumeGroup(String ref) throws SimException {
        VolumeGroup g = needGroup(ref);
        for (Snapshot s : new ArrayList<>(snapshots)) {
            Volume repo = volume(s.repositoryRef);
            if (repo != null && g.ref.equals(repo.groupRef)) {
                deleteSnapshot(s.ref);
            }
        }
        for (Volume v : new ArrayList<>(volumes)) {
            if (g.ref.equals(v.groupRef) && volume(v.ref) != null) {
                deleteVolume(v.ref, false);
            }
        }
        for (Drive d : drivesOf(g)) {
            d.groupRef = null;
        }
        groups.remove(g);
        logCommand(EV_GROUP_DELETED, COMP_GROUP, g.label);
    }

    /** A standard volume in the group's free space; ownerRef may be null (controller A). */
    public String createVolume(String groupRef, String name, long capacity, int segmentSize, String ownerRef) throws SimException {
        VolumeGroup g = needGroup(groupRef);
        checkVolumeLabelFree(name, null);
        if (capacity <= 0) {
            throw fail(RC_INVALID_PARAM, "Invalid capacity " + capacity);
        }
        if (capacity > freeOf(g)) {
            throw fail(RC_NO_SPACE, "Not enough free capacity in " + g.label);
        }
        if (ownerRef != null && controller(ownerRef) == null) {
            throw fail(RC_INVALID_CONTROLLER, "No such controller: " + ownerRef);
        }
        Volume v = addVolume(g, name, capacity, segmentSize, ownerRef);
        logCommand(EV_VOLUME_CREATED, COMP_VOLUME, name);
        return v.ref;
    }

    private Volume addVolume(VolumeGroup g, String name, long capacity, int segmentSize, String ownerRef) {
        Volume v = new Volume();
        v.number = nextVolumeNumber++;
        v.wwn = newVolumeWwn(v.number);
        v.ref = "02000000" + v.wwn;
        v.label = name;
        v.groupRef = g.ref;
        v.capacity = capacity;
        v.segmentSize = segmentSize;
        v.ownerRef = ownerRef != null ? ownerRef : controllers.get(0).ref;
        volumes.add(v);
        return v;
    }

    /**
     * Deletes a volume with its mappings, snapshots, copies and mirrors; a snapshot repository
     * cannot be deleted on its own. The group goes too if it becomes empty and deleteGroupIfEmpty.
     */
    public void deleteVolume(String ref, boolean deleteGroupIfEmpty) throws SimException {
        Volume v = needVolume(ref);
        if (v.repository) {
            throw fail(RC_VOLUME_RESERVED, "Volume is a snapshot repository: " + v.label);
        }
        for (Snapshot s : new ArrayList<>(snapshots)) {
            if (s.baseRef.equals(v.ref)) {
                deleteSnapshot(s.ref);
            }
        }
        dropVolumeUses(v.ref);
        for (Iterator<Mirror> it = mirrors.iterator(); it.hasNext();) {
            if (it.next().volumeRef.equals(v.ref)) {
                it.remove();
            }
        }
        volumes.remove(v);
        logCommand(EV_VOLUME_DELETED, COMP_VOLUME, v.label);
        VolumeGroup g = group(v.groupRef);
        if (deleteGroupIfEmpty && g != null && usedOf(g) == 0) {
            deleteVolumeGroup(g.ref);
        }
    }

    private void dropVolumeUses(String ref) {
        mappings.removeIf(m -> m.volumeRef.equals(ref));
        copies.removeIf(c -> c.sourceRef.equals(ref) || c.targetRef.equals(ref));
    }

    /** Renames a volume or a snapshot. */
    public void renameVolume(String ref, String name) throws SimException {
        Volume v = volume(ref);
        Snapshot s = snapshot(ref);
        if (v == null && s == null) {
            throw fail(RC_INVALID_VOLUME, "No such volume: " + ref);
        }
        checkVolumeLabelFree(name, ref);
        if (v != null) {
            v.label = name;
        } else {
            s.label = name;
        }
        logCommand(EV_VOLUME_RENAMED, COMP_VOLUME, name);
    }

    // ---------------------------------------------------------------- snapshots

    /** A snapshot of a standard volume, with a new repository volume in repoGroupRef. */
    public String createSnapshot(String baseRef, String name, String repoGroupRef, String repoName,
                                 long repoCapacity, int fullPolicy) throws SimException {
        checkFeature(FEATURE_SNAPSHOT);
        Volume base = needVolume(baseRef);
        if (base.repository) {
            throw fail(RC_VOLUME_RESERVED, "A repository cannot have snapshots");
        }
        VolumeGroup g = needGroup(repoGroupRef);
        checkVolumeLabelFree(name, null);
        checkVolumeLabelFree(repoName, null);
        if (name.equalsIgnoreCase(repoName)) {
            throw fail(RC_DUPLICATE, "Snapshot and repository need different names");
        }
        if (repoCapacity <= 0 || repoCapacity > freeOf(g)) {
            throw fail(RC_NO_SPACE, "Not enough free capacity in " + g.label);
        }
        Volume repo = addVolume(g, repoName, repoCapacity, base.segmentSize, base.ownerRef);
        repo.repository = true;
        Snapshot s = new Snapshot();
        s.number = nextVolumeNumber++;
        s.wwn = newVolumeWwn(s.number);
        s.ref = "11000000" + s.wwn;
        s.label = name;
        s.baseRef = base.ref;
        s.repositoryRef = repo.ref;
        s.fullPolicy = fullPolicy;
        s.created = System.currentTimeMillis();
        snapshots.add(s);
        logCommand(EV_SNAP_CREATED, COMP_SNAPSHOT, name);
        return s.ref;
    }

    public void disableSnapshot(String ref) throws SimException {
        Snapshot s = needSnapshot(ref);
        s.status = SNAP_DISABLED;
        logCommand(EV_SNAP_DISABLED, COMP_SNAPSHOT, s.label);
    }

    /** Takes the snapshot again now; fullPolicy 0 keeps the present policy. */
    public void recreateSnapshot(String ref, int fullPolicy) throws SimException {
        Snapshot s = needSnapshot(ref);
        s.status = SNAP_ACTIVE;
        s.repositoryFull = false;
        s.created = System.currentTimeMillis();
        if (fullPolicy != 0) {
            s.fullPolicy = fullPolicy;
        }
        logCommand(EV_SNAP_RECREATED, COMP_SNAPSHOT, s.label);
    }

    /** Deletes the snapshot, its repository volume and its mappings and copies. */
    public void deleteSnapshot(String ref) throws SimException {
        Snapshot s = needSnapshot(ref);
        dropVolumeUses(s.ref);
        Volume repo = volume(s.repositoryRef);
        if (repo != null) {
            dropVolumeUses(repo.ref);
            volumes.remove(repo);
        }
        snapshots.remove(s);
        logCommand(EV_SNAP_DELETED, COMP_SNAPSHOT, s.label);
    }

    // ---------------------------------------------------------------- volume copies

    /** Copies a volume or snapshot onto a standard volume at least as large; the copy starts at once. */
    public String createVolumeCopy(String sourceRef, String targetRef, int priority, boolean targetWriteProtect) throws SimException {
        checkFeature(FEATURE_VOLUME_COPY);
        Volume sv = volume(sourceRef);
        Snapshot ss = snapshot(sourceRef);
        if (sv == null && ss == null) {
            throw fail(RC_INVALID_VOLUME, "No such source volume: " + sourceRef);
        }
        Volume t = needVolume(targetRef);
        if (t.repository || t.ref.equals(sourceRef)) {
            throw fail(RC_VOLUME_RESERVED, "Volume cannot be a copy target: " + t.label);
        }
        long size = sv != null ? sv.capacity : volume(ss.baseRef).capacity;
        if (t.capacity < size) {
            throw fail(RC_TOO_SMALL, "Target " + t.label + " is smaller than the source");
        }
        for (VolumeCopy c : copies) {
            if (c.targetRef.equals(t.ref) || c.sourceRef.equals(t.ref)) {
                throw fail(RC_VOLUME_RESERVED, "Volume is already in a copy pair: " + t.label);
            }
        }
        VolumeCopy c = new VolumeCopy();
        c.ref = newRef(0x16);
        c.sourceRef = sourceRef;
        c.targetRef = t.ref;
        c.priority = priority;
        c.targetWriteProtect = targetWriteProtect;
        start(c);
        copies.add(c);
        logCommand(EV_COPY_CREATED, COMP_COPY, t.label);
        return c.ref;
    }

    private static void start(VolumeCopy c) {
        c.status = COPY_IN_PROGRESS;
        c.startTime = System.currentTimeMillis();
        c.durationMillis = Long.getLong("simarray.copy.millis", 10000L);
    }

    /** Starts the copy again (re-copy). */
    public void startVolumeCopy(String ref) throws SimException {
        VolumeCopy c = needCopy(ref);
        settle(c);
        start(c);
        logCommand(EV_COPY_STARTED, COMP_COPY, volumeLabel(c.targetRef));
    }

    public void stopVolumeCopy(String ref) throws SimException {
        VolumeCopy c = needCopy(ref);
        long now = System.currentTimeMillis();
        if (c.statusAt(now) == COPY_IN_PROGRESS) {
            c.stoppedPercent = c.percentAt(now);
            c.status = COPY_HALTED;
        }
        logCommand(EV_COPY_STOPPED, COMP_COPY, volumeLabel(c.targetRef));
    }

    public void removeVolumeCopy(String ref) throws SimException {
        VolumeCopy c = needCopy(ref);
        copies.remove(c);
        logCommand(EV_COPY_REMOVED, COMP_COPY, volumeLabel(c.targetRef));
    }

    public void setVolumeCopyParams(String ref, int priority, boolean targetWriteProtect) throws SimException {
        VolumeCopy c = needCopy(ref);
        c.priority = priority;
        c.targetWriteProtect = targetWriteProtect;
        logCommand(EV_COPY_PARAMS, COMP_COPY, volumeLabel(c.targetRef));
    }

    /** Records the copies that finished by the clock as complete, each with its event; true if any. */
    public boolean settleCopies() {
        boolean any = false;
        for (VolumeCopy c : copies) {
            if (c.status == COPY_IN_PROGRESS && c.statusAt(System.currentTimeMillis()) == COPY_COMPLETE) {
                settle(c);
                log(EV_COPY_COMPLETED, CAT_STATE, PRIORITY_INFO, COMP_COPY, volumeLabel(c.targetRef));
                any = true;
            }
        }
        return any;
    }

    /** Records a copy that finished by the clock as complete. */
    private static void settle(VolumeCopy c) {
        long now = System.currentTimeMillis();
        c.completeTime = c.completeTimeAt(now);
        c.status = c.statusAt(now);
    }

    /** Percent done of the copy with this ref (or whose target is this volume); -1 when there is none. */
    public int copyProgress(String ref) {
        long now = System.currentTimeMillis();
        for (VolumeCopy c : copies) {
            if (c.ref.equalsIgnoreCase(ref) || c.targetRef.equalsIgnoreCase(ref)) {
                return c.percentAt(now);
            }
        }
        return -1;
    }

    private String volumeLabel(String ref) {
        Volume v = volume(ref);
        Snapshot s = snapshot(ref);
        return v != null ? v.label : s != null ? s.label : ref;
    }

    // ---------------------------------------------------------------- hosts, groups, ports

    public String createHostGroup(String name) throws SimException {
        checkHostLabelFree(name);
        HostGroup g = new HostGroup();
        g.ref = newRef(0x85);
        g.label = name;
        hostGroups.add(g);
        logCommand(EV_HOSTGROUP_CREATED, COMP_HOSTGROUP, name);
        return g.ref;
    }

    /** Deletes the group and its mappings; its hosts move to the default group. */
    public void deleteHostGroup(String ref) throws SimException {
        HostGroup g = needHostGroup(ref);
        for (Host h : hosts) {
            if (g.ref.equals(h.groupRef)) {
                h.groupRef = null;
            }
        }
        mappings.removeIf(m -> m.targetRef.equals(g.ref));
        hostGroups.remove(g);
        logCommand(EV_HOSTGROUP_DELETED, COMP_HOSTGROUP, g.label);
    }

    public void renameHostGroup(String ref, String name) throws SimException {
        HostGroup g = needHostGroup(ref);
        checkHostLabelFree(name);
        g.label = name;
        logCommand(EV_HOSTGROUP_RENAMED, COMP_HOSTGROUP, name);
    }

    /** groupRef null or {@link #DEFAULT_GROUP} puts the host in the default group. */
    public String createHost(String name, int typeIndex, String groupRef) throws SimException {
        checkHostLabelFree(name);
        if (typeIndex < 0 || typeIndex >= hostTypes.size()) {
            throw fail(RC_INVALID_PARAM, "Invalid host type index " + typeIndex);
        }
        if (!isDefaultGroup(groupRef)) {
            needHostGroup(groupRef);
        }
        Host h = new Host();
        h.ref = newRef(0x84);
        h.label = name;
        h.typeIndex = typeIndex;
        h.groupRef = isDefaultGroup(groupRef) ? null : hostGroup(groupRef).ref;
        hosts.add(h);
        logCommand(EV_HOST_CREATED, COMP_HOST, name);
        return h.ref;
    }

    /** Deletes the host with its ports and mappings. */
    public void deleteHost(String ref) throws SimException {
        Host h = needHost(ref);
        hostPorts.removeIf(p -> h.ref.equals(p.hostRef));
        mappings.removeIf(m -> m.targetRef.equals(h.ref));
        hosts.remove(h);
        logCommand(EV_HOST_DELETED, COMP_HOST, h.label);
    }

    public void renameHost(String ref, String name) throws SimException {
        Host h = needHost(ref);
        checkHostLabelFree(name);
        h.label = name;
        logCommand(EV_HOST_RENAMED, COMP_HOST, name);
    }

    public void moveHost(String hostRef, String groupRef) throws SimException {
        Host h = needHost(hostRef);
        if (!isDefaultGroup(groupRef)) {
            needHostGroup(groupRef);
        }
        h.groupRef = isDefaultGroup(groupRef) ? null : hostGroup(groupRef).ref;
        logCommand(EV_HOST_MOVED, COMP_HOST, h.label);
    }

    /**
     * Gives the host a port (type PORT_*). A port the array already sees unconfigured is taken
     * over; an address already on a host is refused.
     */
    public String addHostPort(String hostRef, int type, String address, String name) throws SimException {
        Host h = needHost(hostRef);
        if (address == null || address.isEmpty()) {
            throw fail(RC_EMPTY_PORT_NAME, "Empty host port name");
        }
        HostPort p = null;
        for (HostPort o : hostPorts) {
            if (o.address.equalsIgnoreCase(address)) {
                if (o.hostRef != null) {
                    throw fail(RC_DUPLICATE, "Host port " + address + " is already in use");
                }
                p = o;
            }
        }
        if (p == null) {
            p = new HostPort();
            p.ref = newRef(0x1A);
            p.address = address;
            hostPorts.add(p);
        }
        p.type = type;
        p.hostRef = h.ref;
        p.label = name == null ? "" : name;
        logCommand(EV_PORT_ADDED, COMP_PORT, h.label);
        return p.ref;
    }

    // ---------------------------------------------------------------- LUN mappings

    /** Maps a volume or snapshot (once) to a host, a host group or the default group. */
    public String createLunMapping(String volumeRef, String targetRef, int lun) throws SimException {
        if (volume(volumeRef) == null && snapshot(volumeRef) == null) {
            throw fail(RC_MAP_NO_VOLUME, "No such volume: " + volumeRef);
        }
        String target;
        if (isDefaultGroup(targetRef)) {
            target = DEFAULT_GROUP;
        } else if (host(targetRef) != null) {
            target = host(targetRef).ref;
        } else if (hostGroup(targetRef) != null) {
            target = hostGroup(targetRef).ref;
        } else {
            throw fail(RC_INVALID_HOST, "No such host or host group: " + targetRef);
        }
        if (lun < 0 || lun > 255) {
            throw fail(RC_INVALID_PARAM, "Invalid LUN " + lun);
        }
        for (LunMapping m : mappings) {
            if (m.volumeRef.equalsIgnoreCase(volumeRef)) {
                throw fail(RC_DUPLICATE, "Volume is already mapped");
            }
            if (m.lun == lun && sharesLuns(m.targetRef, target)) {
                throw fail(RC_LUN_TAKEN, "LUN " + lun + " is already in use");
            }
        }
        LunMapping m = new LunMapping();
        m.ref = newRef(0x1B);
        m.volumeRef = volume(volumeRef) != null ? volume(volumeRef).ref : snapshot(volumeRef).ref;
        m.targetRef = target;
        m.lun = lun;
        mappings.add(m);
        logCommand(EV_MAPPING_CREATED, COMP_MAPPING, volumeLabel(m.volumeRef));
        return m.ref;
    }

    /** True when hosts reached through target a also see target b's LUNs. */
    private boolean sharesLuns(String a, String b) {
        if (a.equals(b) || a.equals(DEFAULT_GROUP) || b.equals(DEFAULT_GROUP)) {
            return true;
        }
        Host ha = host(a), hb = host(b);
        return (ha != null && b.equals(ha.groupRef)) || (hb != null && a.equals(hb.groupRef))
            || (ha != null && hb != null && ha.groupRef != null && ha.groupRef.equals(hb.groupRef));
    }

    public void deleteLunMapping(String ref) throws SimException {
        LunMapping m = mapping(ref);
        if (m == null) {
            throw fail(RC_INVALID_MAPPING, "No such mapping: " + ref);
        }
        mappings.remove(m);
        logCommand(EV_MAPPING_DELETED, COMP_MAPPING, volumeLabel(m.volumeRef));
    }

    // ---------------------------------------------------------------- mirrors (one side; see SimArrays)

    Mirror mirrorOfVolume(String volumeRef) {
        for (Mirror m : mirrors) {
            if (m.volumeRef.equals(volumeRef)) {
                return m;
            }
        }
        return null;
    }

    Mirror partnerOf(String remoteKey, String remoteVolumeWwn) {
        for (Mirror m : mirrors) {
            if (m.remoteKey.equals(remoteKey) && m.remoteVolumeWwn.equalsIgnoreCase(remoteVolumeWwn)) {
                return m;
            }
        }
        return null;
    }

    /** Checks that the volume can take part in a new mirror; returns it. */
    Volume checkMirrorVolume(String volumeRef) throws SimException {
        checkFeature(FEATURE_MIRROR);
        Volume v = needVolume(volumeRef);
        if (v.repository || mirrorOfVolume(v.ref) != null) {
            throw fail(RC_VOLUME_RESERVED, "Volume cannot be mirrored: " + v.label);
        }
        return v;
    }

    Mirror addMirror(Volume v, int role, String remoteKey, String remoteArrayWwn, String remoteVolumeWwn,
                     int writeMode, int syncPriority) {
        Mirror m = new Mirror();
        m.ref = newRef(0x17);
        m.volumeRef = v.ref;
        m.role = role;
        m.remoteKey = remoteKey;
        m.remoteArrayWwn = remoteArrayWwn;
        m.remoteVolumeWwn = remoteVolumeWwn;
        m.writeMode = writeMode;
        m.syncPriority = syncPriority;
        mirrors.add(m);
        logCommand(EV_MIRROR_CREATED, COMP_MIRROR, v.label);
        return m;
    }

    void logMirror(int number, Mirror m) {
        logCommand(number, COMP_MIRROR, volumeLabel(m.volumeRef));
    }
}
