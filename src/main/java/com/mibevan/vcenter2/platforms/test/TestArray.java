/*
 * Simulates a storage array entirely in memory. It exposes the device, hardware, volume, host and
 * LUN-mapping service interfaces from the one object. The constructor fills every list and map
 * with a fixed layout of drives, pools, volumes, HBA ports, host groups, hosts and mappings. The
 * service methods then read and change those same collections. Pools are tied to their drives and
 * volumes only through the pool id, which keys both maps. Adding or removing a pool must therefore
 * update the pool list and both maps together.
 */
package com.mibevan.vcenter2.platforms.test;

import com.mibevan.vcenter2.arrayhome.common.PremiumFeatureType;
import com.mibevan.vcenter2.common.exceptions.ObjectNotAvailableException;
import com.mibevan.vcenter2.common.exceptions.SanModelException;
import com.mibevan.vcenter2.common.exceptions.UnknownSanObjectException;
import com.mibevan.vcenter2.common.model.AccessVolume;
import com.mibevan.vcenter2.common.model.Controller;
import com.mibevan.vcenter2.common.model.ControllerStatus;
import com.mibevan.vcenter2.common.model.CreateNewHostRequest;
import com.mibevan.vcenter2.common.model.DiskDrive;
import com.mibevan.vcenter2.common.model.DriveType;
import com.mibevan.vcenter2.common.model.FibreHbaPort;
import com.mibevan.vcenter2.common.model.FreeExtent;
import com.mibevan.vcenter2.common.model.GenericHostPort;
import com.mibevan.vcenter2.common.model.HbaPort;
import com.mibevan.vcenter2.common.model.Host;
import com.mibevan.vcenter2.common.model.HostGroup;
import com.mibevan.vcenter2.common.model.HostType;
import com.mibevan.vcenter2.common.model.IScsiHbaPort;
import com.mibevan.vcenter2.common.model.LunMapping;
import com.mibevan.vcenter2.common.model.MappableObject;
import com.mibevan.vcenter2.common.model.RaidLevel;
import com.mibevan.vcenter2.common.model.SasHbaPort;
import com.mibevan.vcenter2.common.model.StoragePool;
import com.mibevan.vcenter2.common.model.StorageSystemStatus;
import com.mibevan.vcenter2.common.model.Tray;
import com.mibevan.vcenter2.common.model.Volume;
import com.mibevan.vcenter2.common.model.VolumeGroupState;
import com.mibevan.vcenter2.server.BasicDeviceService;
import com.mibevan.vcenter2.server.ByteUtils;
import com.mibevan.vcenter2.server.FeatureService;
import com.mibevan.vcenter2.server.HardwareManagementService;
import com.mibevan.vcenter2.server.HostManagementService;
import com.mibevan.vcenter2.server.LunManagementService;
import com.mibevan.vcenter2.server.MiscUtils;
import com.mibevan.vcenter2.server.StorageDevice;
import com.mibevan.vcenter2.server.StorageDeviceWorker;
import com.mibevan.vcenter2.server.VolumeManagmentService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class TestArray implements StorageDeviceWorker, HardwareManagementService,
        VolumeManagmentService, BasicDeviceService, HostManagementService, LunManagementService {

    static final int version = 1;
    /**
     * Replaced by the constructor argument. The value is returned as the array's id, name and WWN.
     */
    private String id = "1";
    private List<DiskDrive> drives = new ArrayList<DiskDrive>();
    private List<StoragePool> pools = new ArrayList<StoragePool>();
    /**
     * Keyed by the pool's id, not its name. The values are the array's own drive objects, so
     * availability flags set through this map also show in the drives list.
     */
    private Map<String, List<DiskDrive>> poolsToDiskMap = new HashMap<String, List<DiskDrive>>();
    /**
     * Uses the same keys as poolsToDiskMap. Every registered pool gets an entry here, possibly an
     * empty list. The volume lookups treat a missing key as an unknown pool.
     */
    private Map<String, List<Volume>> poolToVolumeMap = new HashMap<String, List<Volume>>();
    private List<HbaPort> hbaPorts = new ArrayList<HbaPort>();
    private List<Host> hosts = new ArrayList<Host>();
    private List<HostGroup> hostGroups = new ArrayList<HostGroup>();
    private List<HostType> hostTypes = new ArrayList<HostType>();
    private List<LunMapping> mappings = new ArrayList<LunMapping>();
    /**
     * Its hex string is the id of the default host group built in makeTestArray1, and it is also
     * the group id that the two-argument addHost gives new hosts. Both must use this same array so
     * those hosts land in that group.
     */
    private final byte[] defaultGroupId = new byte[20];

    public TestArray(String id) {
        this.id = id;
        // Runs after id is set. It needs the field initialisers to have created all the lists
        // already.
        makeTestArray1();
    }

    public String getId() {
        return id;
    }

    public void setStorageDevice(StorageDevice device) {
    }

    public boolean heartBeat() {
        return true;
    }

    /**
     * Builds new objects on each call: controller "1" is active, controller "2" is not, and both
     * report optimal.
     */
    public List<Controller> getControllers() throws SanModelException {
        List<Controller> ret = new ArrayList<Controller>();
        {
            String id = "1";
            Controller x = new Controller(id);
            x.setStatus(ControllerStatus.optimal);
            x.setActive(true);
            ret.add(x);
        }
        {
            String id = "2";
            Controller x = new Controller(id);
            x.setStatus(ControllerStatus.optimal);
            x.setActive(false);
            ret.add(x);
        }

        return ret;
    }

    public List<Tray> getTrays() throws SanModelException {
        return new ArrayList<Tray>();
    }

    /**
     * Return the array's drives
     */
    public List<DiskDrive> getAllDrives() {
        // Returns the live field, so a caller that changes this list changes the array's drives.
        return drives;
    }

    public List<DiskDrive> getDrivesForPool(String poolWwn) {
        // Returns null rather than throwing when no pool has this id.
        return poolsToDiskMap.get(poolWwn);
    }

    public StorageSystemStatus getStatus() {
        long t = System.currentTimeMillis();
        StorageSystemStatus ret;
        // The result changes with the parity of the current millisecond. Calls made a moment apart
        // can get needsAttn on one and optimal on the other.
        if ((t % 2) == 0) {
            ret = StorageSystemStatus.needsAttn;
        } else {
            ret = StorageSystemStatus.optimal;
        }
        return ret;
    }

    public String getName() throws SanModelException {
        return id;
    }

    /**
     * Returns this object only when the class is exactly one of the five service interfaces. Any
     * other class, including a subtype or StorageDeviceWorker itself, gets null.
     */
    public <T extends FeatureService> T getService(Class<T> serviceInterface) {
        T ret;
        if (serviceInterface.equals(HardwareManagementService.class)) {
            ret = (T) this;
        } else if (serviceInterface.equals(VolumeManagmentService.class)) {
            ret = (T) this;
        } else if (serviceInterface.equals(BasicDeviceService.class)) {
            ret = (T) this;
        } else if (serviceInterface.equals(HostManagementService.class)) {
            ret = (T) this;
        } else if (serviceInterface.equals(LunManagementService.class)) {
            ret = (T) this;
        } else {
            ret = null;
        }
        return ret;
    }

    public String getWwn() throws SanModelException {
        return id;
    }

    public List<DiskDrive> getDrives() {
        return drives;
    }

    public void addPool(String name, RaidLevel rl, List<DiskDrive> drives)
            throws SanModelException {
        StoragePool p = new StoragePool();
        p.setName(name);
        p.setRaidLevel(rl);
        p.setId(UUID.randomUUID().toString());
        p.setState(VolumeGroupState.complete);
        // Capacity is taken from the first drive passed in, before the drives are checked. An
        // empty list throws IndexOutOfBoundsException here.
        long calcRaidSpace = MiscUtils.calcRaidSpace(p.getRaidLevel(), drives.size(),
                drives.get(0).getCapacity());
        p.setTotalRaidedSpace(calcRaidSpace);
        p.setUsedSpace(0);
        List<DiskDrive> allDrives = getAllDrives();
        List<DiskDrive> actualList = new ArrayList<DiskDrive>();
        // make sure drives are currently available
        for (DiskDrive d : drives) {
            // Each requested drive is matched by equals against the array's list. The matching
            // stored instance is what gets reserved, not the caller's copy.
            DiskDrive actual = null;
            for (DiskDrive x : allDrives) {
                if (d.equals(x)) {
                    actual = x;
                    break;
                }
            }
            // Any unknown or busy drive aborts the call before the pool is registered, so a
            // failure leaves the pool list, both maps and every availability flag unchanged.
            if (actual == null) {
                throw new UnknownSanObjectException();
            } else if (!actual.isAvailable()) {
                throw new ObjectNotAvailableException("Drive in use");
            } else {
                actualList.add(actual);
            }
        }
        // Registration happens only after every drive has passed. The flags are cleared
        // afterwards, so a drive listed twice passes both checks and appears twice in actualList.
        getPools().add(p);
        poolsToDiskMap.put(p.getId(), actualList);
        poolToVolumeMap.put(p.getId(), new ArrayList<Volume>());
        for (DiskDrive d : actualList) {
            d.setAvailable(false);
        }
    }

    /**
     * Only the name and a random id are set on the new volume; size and segmentSize are not
     * stored. A pool id with no entry in poolToVolumeMap throws UnknownSanObjectException.
     */
    public void addVolume(String poolId, String name, long size, int segmentSize)
            throws SanModelException {

        List<Volume> ret = poolToVolumeMap.get(poolId);
        if (ret == null) {
            throw new UnknownSanObjectException();
        }
        Volume v = new Volume();
        v.setName(name);
        v.setId(UUID.randomUUID().toString());
        ret.add(v);

    }

    public List<StoragePool> getPools() {
        return pools;
    }

    /**
     * Returns the live list held in poolToVolumeMap, so a change to it changes the pool's volumes.
     */
    public List<Volume> getVolumes(StoragePool pool) throws SanModelException {
        String poolId = pool.getId();
        List<Volume> ret = poolToVolumeMap.get(poolId);
        if (ret == null) {
            throw new UnknownSanObjectException();
        }
        return ret;
    }

    /**
     * Collects the volumes pool by pool in pool-list order. An unknown pool in the list would
     * raise UnknownSanObjectException from getVolumes(pool).
     */
    public List<Volume> getVolumes() throws SanModelException {
        List<Volume> ret = new ArrayList<Volume>();
        List<StoragePool> pools = getPools();
        for (StoragePool p : pools) {
            List<Volume> tmp = getVolumes(p);
            ret.addAll(tmp);
        }
        return ret;
    }

    /**
     * Marks the pool's drives available again and drops both map entries before removing the pool
     * from the list.
     */
    public void removePool(String poolId) {
        List<Volume> volList = poolToVolumeMap.remove(poolId);
        List<DiskDrive> disks = poolsToDiskMap.get(poolId);
        for (DiskDrive d : disks) {
            d.setAvailable(true);
        }
        poolsToDiskMap.remove(poolId);
        // The pool is removed from the list only if StoragePool.equals finds a pool built from
        // this id equal to the stored one.
        pools.remove(new StoragePool(poolId));
    }

    /**
     * Tries the removal on every pool's list, because volumes are not indexed by id. Each
     * List.remove drops at most the first volume equal to the probe.
     */
    public void removeVolume(String volId) {
        Volume dummy = new Volume(volId);
        Set<Map.Entry<String, List<Volume>>> entrySet = poolToVolumeMap.entrySet();
        for (Map.Entry<String, List<Volume>> entry : entrySet) {
            entry.getValue().remove(dummy);
        }
    }

    public String getDeviceType() {
        return "Test";
    }

    public List<HbaPort> getHbaPorts() {
        return hbaPorts;
    }

    public void addHost(CreateNewHostRequest request) throws SanModelException {
        String hgSymRef = null;
        HostGroup hgToUse = request.getGroupToUse();
        String newHostGroupName = request.getNewHostGroupName();
        // An existing group takes precedence over a new group name. With neither, or with an empty
        // name, the host is created with a null group id.
        if (hgToUse != null) {
            hgSymRef = hgToUse.getId();
        } else if (newHostGroupName != null && newHostGroupName.length() > 0) {
            hgSymRef = doAddHostGroup(newHostGroupName);
        }

        // The host type is stored as the decimal text of its index; for example index 2 becomes
        // "2".
        int typeIdNum = request.getHostType().getIndex();
        Host host = doAddHost(request.getName(), "" + typeIdNum, hgSymRef);
        for (GenericHostPort p : request.getPorts()) {
            addHostPort(host, p.getPortInfo());
        }
    }

    public void addHost(String name, String hostTypeId, HostGroup hostGroupId)
            throws SanModelException {
        doAddHost(name, hostTypeId, hostGroupId.getId());
    }

    private Host doAddHost(String name, String hostTypeId, String hostGroupId) {
        String ret = UUID.randomUUID().toString();
        Host host = new Host(ret, name, hostTypeId, hostGroupId);
        hosts.add(host);

        return host;
    }

    public void addHost(String name, String hostTypeId) throws SanModelException {
        // Puts the host in the default group by reusing the hex id of defaultGroupId.
        Host host = new Host(UUID.randomUUID().toString(), name, hostTypeId,
                ByteUtils.getHexString(defaultGroupId));
        hosts.add(host);
    }

    public void addHostGroup(String name) throws SanModelException {
        doAddHostGroup(name);

    }

    /**
     * Returns the generated id so that addHost can place a new host in the group it has just
     * created.
     */
    private String doAddHostGroup(String name) {
        String ret = UUID.randomUUID().toString();
        HostGroup group = new HostGroup(ret, name);
        hostGroups.add(group);
        return ret;
    }

    public List<HostGroup> getHostGroups() throws SanModelException {
        return hostGroups;
    }

    public List<HostType> getHostTypes() throws SanModelException {
        return hostTypes;
    }

    public List<Host> getHosts() throws SanModelException {
        return hosts;
    }

    public void addHostPort(Host host, HbaPort portInfo) throws SanModelException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void deleteHost(Host host) throws SanModelException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void deleteHostGroup(HostGroup hostGroup) throws SanModelException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void moveHostToGroup(Host host, HostGroup group) throws SanModelException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void renameHost(Host host, String name) throws SanModelException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void renameHostGroup(HostGroup hostGroup, String name) throws SanModelException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Scans the pools linearly and renames the first pool whose id matches; no match throws
     * UnknownSanObjectException with that id.
     */
    public void renamePool(String poolId, String newName) throws SanModelException {
        StoragePool x = null;
        for (StoragePool p : pools) {
            if (p.getId().equals(poolId)) {
                x = p;
                break;
            }
        }
        if (x == null) {
            throw new UnknownSanObjectException(poolId);
        }
        x.setName(newName);

    }

    /**
     * The break leaves only the inner loop, so the remaining pools are still scanned and the last
     * matching volume is the one renamed.
     */
    public void renameVolume(String volume, String newName) throws SanModelException {
        Set<Map.Entry<String, List<Volume>>> entrySet = poolToVolumeMap.entrySet();
        Volume x = null;
        for (Map.Entry<String, List<Volume>> entry : entrySet) {
            for (Volume v : entry.getValue()) {
                if (v.getId().equals(volume)) {
                    x = v;
                    break;
                }
            }
        }
        if (x == null) {
            throw new UnknownSanObjectException(volume);
        }
        x.setName(newName);
    }

    /**
     * Builds the fixed test layout. Volumes must exist before the final step, because the LUN
     * mappings are made from the list that getVolumes returns.
     */
    private void makeTestArray1() {
        int FCHbaPortCount = 4;
        int SasHbaPortCount = 4;
        int IScsiHbaPortCount = 4;

        // first make the disk drives
        int diskDriveCount = 40;

        long driveCapacity = 1000L * 1000L * 1000L * 1000L;
        // Creates 40 drives of 10^12 bytes each, all fibre and all in tray 1, with serials
        // "driveserial0" to "driveserial39".
        for (int i = 0; i < diskDriveCount; i++) {
            DiskDrive d = new DiskDrive(1000L * 1000L * 1000L * 1000L, 7200, true, null, "driveserial" + i, false);
            d.setDriveType(DriveType.fibre);
            d.setTrayNumber(1);
            drives.add(d);
        }
        int poolCount = 4;
        int poolDriveCount = 4;
        int driveIndex = 0;
        long volumeSize = 2L * 1000L * 1000L * 1000L;
        for (int i = 0; i < poolCount; i++) {
            // Copies a window of four drives for each pool: pool 0 gets indices 0-3 and pool 3
            // gets 12-15. Drives 16-39 stay as constructed.
            List<DiskDrive> poolDrives = new ArrayList<DiskDrive>(drives.subList(driveIndex, driveIndex
                    + poolDriveCount));
            driveIndex += poolDriveCount;
            for (DiskDrive d : poolDrives) {
                d.setAvailable(false);
            }
            // The pool is constructed with "pool" + i as both arguments, but the id is then
            // replaced by a UUID. The maps are keyed by that UUID, not by this text.
            String poolWWn = "pool" + i;
            RaidLevel rl = RaidLevel.five;
            long totalSpace = MiscUtils.calcRaidSpace(rl, poolDriveCount, 1000L * 1000L * 1000L * 1000L);
            // Recorded used space: 4 * 2*10^9 = 8*10^9 bytes per pool, one entry per volume created below.
            long spaceUsed = poolDriveCount * (volumeSize);
            StoragePool pool = new StoragePool(poolWWn, poolWWn, rl, VolumeGroupState.complete,
                    spaceUsed, totalSpace);
            String id = UUID.randomUUID().toString();
            pool.setId(id);
            pools.add(pool);
            poolsToDiskMap.put(id, poolDrives);

            // now the volumes
            List<Volume> vols = new ArrayList<Volume>();
            // Creates four volumes per pool, named like "Pool:2-Vol:3", each of 2*10^9 bytes with
            // a random WWN and a separate random id.
            for (int j = 0; j < poolDriveCount; j++) {
                String volumeWWn = UUID.randomUUID().toString();
                Volume v = new Volume("Pool:" + i + "-Vol:" + j, volumeSize, volumeWWn);
                v.setId(UUID.randomUUID().toString());
                vols.add(v);
            }
            poolToVolumeMap.put(id, vols);
        }

        // now the hba ports

        for (int i = 0; i < FCHbaPortCount; i++) {
            // Port i adds i to each base, giving four fibre ports with consecutive node and port
            // names.
            long fcWwnn = 0xFC00000000000000L + i;
            long fcWwpn = 0xFC01000000000000L + i;
            FibreHbaPort fcPort = new FibreHbaPort(UUID.randomUUID().toString(),
                    Long.toHexString(fcWwnn), Long.toHexString(fcWwpn));
            hbaPorts.add(fcPort);
        }

        for (int i = 0; i < SasHbaPortCount; i++) {
            long sasAddr = 0x5A50000000000000L + i;
            SasHbaPort sasPort = new SasHbaPort(UUID.randomUUID().toString(), Long.toHexString(sasAddr));
            hbaPorts.add(sasPort);
        }
        for (int i = 0; i < IScsiHbaPortCount; i++) {
            // The four iSCSI names differ only in the final hex part, which is the base number
            // plus i.
            String iqn = "iqn:2010-05.com.example:naa." + Long.toHexString(0x15C5100 + i);
            IScsiHbaPort iScsiPort = new IScsiHbaPort(UUID.randomUUID().toString(), iqn);
            hbaPorts.add(iScsiPort);
        }

        // host groups
        // create default host group
        HostGroup defaultGroup = new HostGroup(ByteUtils.getHexString(defaultGroupId), "default");
        defaultGroup.setDefaultGroup(true);
        hostGroups.add(defaultGroup);
        // Every generated host goes either in this group or in the default group.
        HostGroup myGroup = new HostGroup(UUID.randomUUID().toString(), "myFirstGroup");
        hostGroups.add(myGroup);

        // host types
        hostTypes.add(new HostType("LNX", 0));
        hostTypes.add(new HostType("VMWare", 0));
        hostTypes.add(new HostType("W2KNETNCL", 0));

        // hosts
        for (int hostCnt = 0; hostCnt < 10; hostCnt++) {
            // For hosts 0-9, those with hostCnt 0, 3, 6 and 9 go to the default group and the
            // other six go to myFirstGroup.
            HostGroup groupForHost;

            // every third host put in default group
            if ((hostCnt % 3) == 0) {
                groupForHost = defaultGroup;
            } else {
                groupForHost = myGroup;
            }
            // each host gets 2 ports
            List<HbaPort> hostPorts = new ArrayList<HbaPort>();
            // Ports are chosen in this order: hosts 0 and 5 get iSCSI, hosts 3, 6 and 9 get SAS,
            // and hosts 1, 2, 4, 7 and 8 get fibre. Host 0 is both a multiple of 3 and of 5, and
            // it takes iSCSI because that test comes first.
            if ((hostCnt % 5) == 0) {// iscsi
                String iqnBase = "iqn:2010-05.com.vmware:naa.";
                hostPorts.add(new IScsiHbaPort(UUID.randomUUID().toString(),
                        iqnBase + Long.toHexString(0x15C5100 + hostCnt)));
                hostPorts.add(new IScsiHbaPort(UUID.randomUUID().toString(),
                        iqnBase + Long.toHexString(0x15C5100 + hostCnt)));
            } else {
                if ((hostCnt % 3) == 0) {// sas
                    long sasAddr = 0x5A50EE0000000000L;
                    hostPorts.add(new SasHbaPort(UUID.randomUUID().toString(), Long.toHexString(sasAddr
                            + hostCnt)));
                    hostPorts.add(new SasHbaPort(UUID.randomUUID().toString(), Long.toHexString(sasAddr
                            + hostCnt + 1)));
                } else {// fibre
                    // Doubling hostCnt keeps the two ports of one host apart from those of the
                    // next; for example host 1 uses offsets 2 and 3, and host 2 uses 4 and 5.
                    long fcWwnn = 0xFC00EE0000000000L + (hostCnt * 2);
                    long fcWwpn = 0xFC01EE0000000000L + (hostCnt * 2);
                    hostPorts.add(new FibreHbaPort(UUID.randomUUID().toString(),
                            Long.toHexString(fcWwnn), Long.toHexString(fcWwpn)));
                    hostPorts.add(new FibreHbaPort(UUID.randomUUID().toString(),
                            Long.toHexString(fcWwnn + 1), Long.toHexString(fcWwpn + 1)));
                }
            }

            // Every host gets the code of the first host type added above.
            Host host = new Host(UUID.randomUUID().toString(), "Host" + hostCnt, hostTypes.get(0).getCode(),
                    groupForHost.getId(), hostPorts);
            hosts.add(host);
        }

        // lun mappings (every third volume, starting with the first, is mapped
        // to the default group, the rest to my group)
        List<Volume> volList = null;
        try {
            volList = getVolumes();
        } catch (Exception ex) {
        }
        // With 16 volumes, indices 0, 3, 6, 9, 12 and 15 map to the default group and the other
        // ten to myFirstGroup. Each mapping's LUN number is the volume's index.
        for (int i = 0; i < volList.size(); i++) {
            LunMapping m;
            if ((i % 3) == 0) {
                m = new LunMapping(UUID.randomUUID().toString(), volList.get(i).getId(),
                        defaultGroup.getId(), i);
            } else {
                m = new LunMapping(UUID.randomUUID().toString(), volList.get(i).getId(), myGroup.getId(),
                        i);
            }
            mappings.add(m);
        }
    }

    /**
     * Targets the host's id. getLunMappingsFor(Host) finds the mapping by that id.
     */
    public void addLunMapping(Host host, MappableObject vol, int lun) throws SanModelException {
        LunMapping mapping = new LunMapping(UUID.randomUUID().toString(), vol.getId(), host.getId(), lun);
        mappings.add(mapping);
    }

    public void addLunMapping(HostGroup hostGroup, MappableObject vol, int lun)
            throws SanModelException {
        LunMapping mapping = new LunMapping(UUID.randomUUID().toString(), vol.getId(),
                hostGroup.getId(), lun);
        mappings.add(mapping);
    }

    /**
     * Removes the first mapping that LunMapping.equals matches. Nothing happens if none matches.
     */
    public void deleteLunMapping(LunMapping lunMapping) throws SanModelException {
        mappings.remove(lunMapping);
    }

    public List<LunMapping> getLunMappings() throws SanModelException {
        return mappings;
    }

    public List<LunMapping> getLunMappings(List<? extends MappableObject> volumes)
            throws SanModelException {

        // Keeps at most one mapping per volume, the first one in the mappings list. Volumes with
        // no mapping add nothing, so the result can be shorter than the input.
        List<LunMapping> mappings = new ArrayList<LunMapping>();
        for (MappableObject volume : volumes) {
            List<LunMapping> volMapping = getLunMappingsForVolume(volume.getId());
            if (!volMapping.isEmpty()) {
                mappings.add(volMapping.get(0));
            }
        }

        return mappings;
    }

    /**
     * Direct host mappings come first, followed by those of the host's group.
     */
    public List<LunMapping> getLunMappingsFor(Host h) throws SanModelException {
        List<LunMapping> hostMappings = getLunMappingsForTarget(h.getId());
        List<LunMapping> hostGroupMappings = getLunMappingsForTarget(h.getGroupId());
        List<LunMapping> ret = new ArrayList<LunMapping>(hostMappings);
        ret.addAll(hostGroupMappings);

        return ret;
    }

    public List<LunMapping> getLunMappingsFor(HostGroup h) throws SanModelException {
        return getLunMappingsForTarget(h.getId());
    }

    /**
     * @return a list of LunMappings which have the provided target id string
     */
    private List<LunMapping> getLunMappingsForTarget(String targetIdString)
            throws SanModelException {
        // Scans every mapping and compares target ids exactly. The same target id matches both a
        // host's mappings and a group's mappings.
        List<LunMapping> mappings = new ArrayList<LunMapping>();
        List<LunMapping> tmp = getLunMappings();
        for (LunMapping x : tmp) {
            if (x.getTargetId().equals(targetIdString)) {
                mappings.add(x);
            }
        }

        return mappings;
    }

    /**
     * Scans the list in order, so the first entry returned is the oldest mapping for the volume.
     */
    private List<LunMapping> getLunMappingsForVolume(String volIdString)
            throws SanModelException {
        List<LunMapping> mappings = new ArrayList<LunMapping>();
        List<LunMapping> tmp = getLunMappings();
        for (LunMapping x : tmp) {
            if (x.getVolumeId().equals(volIdString)) {
                mappings.add(x);
            }
        }

        return mappings;
    }

    /**
     * Each of the following query methods returns a new empty collection or zero; none of them
     * reads the array's state.
     */
    public List<HbaPort> getUnconfiguredHostPorts() throws SanModelException {
        return new ArrayList<HbaPort>();
    }

    public List<com.mibevan.vcenter2.common.model.FreeExtent> getFreeExtents(
            com.mibevan.vcenter2.common.model.StoragePool pool) throws SanModelException {

        return new ArrayList<FreeExtent>();
    }

    public void updatePassword(String passwd) {
    }

    public List<PremiumFeatureType> getSupportedFeatures() {
        return new ArrayList<PremiumFeatureType>();
    }

    public List<com.mibevan.vcenter2.common.model.AccessVolume> getAccessVolumes() throws SanModelException {

        return new ArrayList<AccessVolume>();
    }

    public List<com.mibevan.vcenter2.common.model.MelEvent> getCriticalMelEvents(long startSeqNum,
            int numberToGet, boolean unique) throws SanModelException {

        return new ArrayList<com.mibevan.vcenter2.common.model.MelEvent>();
    }

    public List<com.mibevan.vcenter2.common.model.MelEvent> getMelEvents(long startSeqNum, int numberToGet)
            throws SanModelException {

        return new ArrayList<com.mibevan.vcenter2.common.model.MelEvent>();
    }

    public List<com.mibevan.vcenter2.common.model.MelEvent> getUniqueMelEvents(long startSeqNum,
            int numberToGet) throws SanModelException {

        return new ArrayList<com.mibevan.vcenter2.common.model.MelEvent>();

    }

    public int getAvailableEventCount() {
        return 0;
    }
}
