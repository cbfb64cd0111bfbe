/*
 * Runs LegacyPlatform and LegacyStorageDevice against simulated arrays. Most tests share the
 * device from the PLATFORMS rule at localhost and reach its services through service(). A few
 * build their own device on another loopback address, so their changes to controllers, status or
 * firmware, made with SimArrays.change, stay away from the shared array. The lookup helpers search
 * lists fetched anew on each call, so they always show the array's current state. Most tests
 * remove what they add, because a left-over volume, host or mapping would change counts read by
 * other tests.
 */
package com.mibevan.vcenter2.platforms.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mibevan.vcenter2.arrayhome.common.PremiumFeatureType;
import com.mibevan.vcenter2.common.exceptions.SanModelException;
import com.mibevan.vcenter2.common.exceptions.TryAltControllerException;
import com.mibevan.vcenter2.common.model.ArrayMetaData;
import com.mibevan.vcenter2.common.model.ControllerStatus;
import com.mibevan.vcenter2.common.model.CreateNewHostRequest;
import com.mibevan.vcenter2.common.model.DiskDrive;
import com.mibevan.vcenter2.common.model.FibreHbaPort;
import com.mibevan.vcenter2.common.model.GenericHostPort;
import com.mibevan.vcenter2.common.model.HbaPort;
import com.mibevan.vcenter2.common.model.Host;
import com.mibevan.vcenter2.common.model.HostGroup;
import com.mibevan.vcenter2.common.model.IScsiHbaPort;
import com.mibevan.vcenter2.common.model.LunMapping;
import com.mibevan.vcenter2.common.model.MelEvent;
import com.mibevan.vcenter2.common.model.RaidLevel;
import com.mibevan.vcenter2.common.model.SnapShotStatus;
import com.mibevan.vcenter2.common.model.Snapshot;
import com.mibevan.vcenter2.common.model.StoragePool;
import com.mibevan.vcenter2.common.model.StorageSystemStatus;
import com.mibevan.vcenter2.common.model.Volume;
import com.mibevan.vcenter2.common.model.VolumeCopyPair;
import com.mibevan.vcenter2.common.model.VolumeCopyStatus;
import com.mibevan.vcenter2.common.model.VolumeStatus;
import com.mibevan.vcenter2.common.model.VolumeType;
import com.mibevan.vcenter2.server.BasicDeviceService;
import com.mibevan.vcenter2.server.CopyServicesService;
import com.mibevan.vcenter2.server.HardwareManagementService;
import com.mibevan.vcenter2.server.HostManagementService;
import com.mibevan.vcenter2.server.LunManagementService;
import com.mibevan.vcenter2.server.StorageDevice;
import com.mibevan.vcenter2.server.StorageDeviceManager;
import com.mibevan.vcenter2.server.VolumeManagmentService;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.FTSymbolCall;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.ManagementPath;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.SymClientFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.function.Function;
import java.util.logging.Logger;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.mibevan.vcenter2.testing.ArrayPlatforms;

import simarray.SimArray;
import simarray.SimArrays;

/**
 * The array jobs of the array-protocol platform, run through StorageDeviceManager as InitServlet
 * starts it (platform.list=test,symbol) against the simulated array at "localhost".
 */
public class LegacyPlatformTest {

    /**
     * One device is shared by every test that calls service(), and its state carries over from
     * test to test.
     */
    @ClassRule
    public static final ArrayPlatforms PLATFORMS = new ArrayPlatforms("localhost");
    static StorageDevice device;

    @BeforeClass
    public static void start() {
        // JUnit applies a class rule around @BeforeClass, so the rule has prepared the device
        // before it is read here.
        device = PLATFORMS.device();
    }

    static <T> T service(Class<T> c) {
        // The raw Class lets any service class pass getService's type bound, and the result is
        // cast back unchecked.
        return (T) device.getService((Class) c);
    }

    /**
     * A linear search that returns the first item with the wanted name, or null when there is
     * none; tests assert null to show a removal.
     */
    static <T> T named(List<T> list, Function<T, String> name, String wanted) {
        for (T t : list) {
            if (name.apply(t).equals(wanted)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Each lookup fetches the volume list from the array again rather than using a cached copy.
     */
    static Volume volume(String name) throws SanModelException {
        return named(service(VolumeManagmentService.class).getVolumes(), Volume::getName, name);
    }

    static StoragePool pool(String name) throws SanModelException {
        return named(service(VolumeManagmentService.class).getPools(), StoragePool::getName, name);
    }

    static Host host(String name) throws SanModelException {
        return named(service(HostManagementService.class).getHosts(), Host::getName, name);
    }

    static HostGroup group(String name) throws SanModelException {
        return named(service(HostManagementService.class).getHostGroups(), HostGroup::getName, name);
    }

    /** Free drives: count from tray 85, then count from tray 1. */
    static List<DiskDrive> freeDrives(int fromTray85, int fromTray1) throws SanModelException {
        // The result can hold fewer drives than asked for when not enough are free; freeDrives(2,
        // 2), for example, gives up to two drives from tray 85 and two from tray 1, in the order
        // of the drive list.
        List<DiskDrive> ret = new ArrayList<>();
        int a = 0, b = 0;
        for (DiskDrive d : service(HardwareManagementService.class).getDrives()) {
            // Unavailable drives and drives in other trays are skipped; a and b count what has
            // been taken from each tray.
            if (d.isAvailable() && d.getTrayNumber() == 85 && a < fromTray85) {
                ret.add(d);
                a++;
            } else if (d.isAvailable() && d.getTrayNumber() == 1 && b < fromTray1) {
                ret.add(d);
                b++;
            }
        }
        return ret;
    }

    @Test
    public void arrayIsClaimedAndDetailsRead() throws Exception {
        assertTrue(device.isOnline());
        assertTrue(device.getPlatform() instanceof LegacyPlatform);
        assertEquals("sim-localhost", device.getName());
        HardwareManagementService hw = service(HardwareManagementService.class);
        // The WWN is the fixed prefix, then this address's tag, then sixteen zeros.
        assertEquals("60000E50" + SimArrays.tag("localhost") + "0000000000000000", hw.getWwn());
        assertEquals(StorageSystemStatus.optimal, hw.getStatus());
        assertEquals(2, hw.getTrays().size());
        assertEquals(2, hw.getControllers().size());
        assertEquals(24, hw.getDrives().size());
        assertEquals(6, hw.getHbaPorts().size());
        // assertEquals on lists compares order too, so snapshot must come before volumecopy.
        assertEquals(Arrays.asList(PremiumFeatureType.snapshot, PremiumFeatureType.volumecopy), hw.getSupportedFeatures());
    }

    @Test
    public void firmwareDecidesThePlatform() throws Exception {
        // A separate platform with empty properties and no logger, not the one started by the
        // shared manager.
        LegacyPlatform p = new LegacyPlatform();
        p.init(new Properties(), null);
        ArrayMetaData info = new ArrayMetaData();
        info.addUrl("127.0.0.9");
        assertTrue(p.isDeviceManagedByThisPlatform(info));
        SimArrays.change("127.0.0.9", a -> a.firmware = "07.80.00.00");
        assertFalse(p.isDeviceManagedByThisPlatform(info));
        SimArrays.change("127.0.0.9", a -> a.firmware = "07.60.13.00");
        assertTrue(p.isDeviceManagedByThisPlatform(info));
        // SimArrays.change takes a function, so the block body returns null; with both controllers
        // unreachable the check answers false instead of throwing.
        SimArrays.change("127.0.0.9", a -> {
            a.controllers.forEach(c -> c.reachable = false);
            return null;
        });
        assertFalse(p.isDeviceManagedByThisPlatform(info));
    }

    @Test
    public void oneControllerDownThenBoth() throws Exception {
        ArrayMetaData info = new ArrayMetaData();
        info.addUrl("127.0.0.10");
        LegacyStorageDevice d = new LegacyStorageDevice(info, Logger.getAnonymousLogger());
        BasicDeviceService hw = d.getService(BasicDeviceService.class);
        // With the first controller unreachable, the rename still reaches the array through the
        // second one, as the name read back shows.
        SimArrays.change("127.0.0.10", a -> a.controllers.get(0).reachable = false);
        d.getService(VolumeManagmentService.class).renameVolume(
                d.getService(VolumeManagmentService.class).getVolumes().get(2).getId(), "via-b");
        // heartBeat is true while one controller answers and false once both are down.
        assertTrue(hw.heartBeat());
        assertEquals("via-b", d.getService(VolumeManagmentService.class).getVolumes().get(2).getName());
        SimArrays.change("127.0.0.10", a -> a.controllers.get(1).reachable = false);
        assertFalse(hw.heartBeat());
    }

    @Test
    public void statusAndRaidConversions() throws Exception {
        ArrayMetaData info = new ArrayMetaData();
        info.addUrl("127.0.0.11");
        LegacyStorageDevice d = new LegacyStorageDevice(info, Logger.getAnonymousLogger());
        // These raw status codes on the first controller and first volume come back below as
        // service mode and degraded.
        SimArrays.change("127.0.0.11", a -> {
            a.controllers.get(0).status = 5;
            a.volumes.get(0).status = 2;
            return null;
        });
        HardwareManagementService hw = d.getService(HardwareManagementService.class);
        // A controller in service mode sets the whole system status to servicemode.
        assertEquals(StorageSystemStatus.servicemode, hw.getStatus());
        assertEquals(ControllerStatus.service_mode, hw.getControllers().get(0).getStatus());
        VolumeManagmentService vs = d.getService(VolumeManagmentService.class);
        assertEquals(VolumeStatus.degraded, vs.getVolumes().get(0).getStatus());
        List<DiskDrive> drives = new ArrayList<>();
        for (DiskDrive x : hw.getDrives()) {
            // Takes the first two available drives from any tray.
            if (x.isAvailable() && drives.size() < 2) {
                drives.add(x);
            }
        }
        vs.addPool("mirror", RaidLevel.one, drives);
        // The new pool is second in the list, after the array's existing pool, which is why the
        // count later stays at two.
        StoragePool p = vs.getPools().get(1);
        assertEquals(RaidLevel.one, p.getRaidLevel());
        // The mirror's usable space equals one drive's capacity, the first drive's here.
        assertEquals(drives.get(0).getCapacity(), p.getTotalRaidedSpace());
        try {
            // Drives 5 to 7 of the full list are passed whether free or not; RAID 6 on three
            // drives is refused, and no pool is left behind.
            vs.addPool("bad", RaidLevel.six, hw.getDrives().subList(5, 8));
            fail("RAID 6 on three drives");
        } catch (SanModelException e) {
            assertEquals(2, vs.getPools().size());
        }
    }

    @Test
    public void eventLogAllCriticalUniqueAndPages() throws Exception {
        HardwareManagementService hw = service(HardwareManagementService.class);
        // The first argument is the sequence to start from, reading downward: (5, 5) gives the
        // seeded events 5 to 1, so index 2 is sequence 3, the power-supply failure.
        List<MelEvent> seeded = hw.getMelEvents(5, 5);
        assertEquals("Tray added", seeded.get(0).getDescription());
        assertEquals("Power supply failed", seeded.get(2).getDescription());
        assertTrue(seeded.get(2).isCritical());
        assertEquals("Critical", seeded.get(2).getPriority());
        assertEquals("Tray 85, power supply 2", seeded.get(2).getLocation());
        assertEquals("Controller A", seeded.get(2).getSourceController());
        // The event type is the event number as four hex digits with a 0x prefix.
        assertEquals("Failure/Power supply/0x2101", seeded.get(2).getEventCategory() + "/"
                + seeded.get(2).getComponentType() + "/" + seeded.get(2).getEventType());
        // The seeded event is dated one day, 86400000 ms, before now, checked within one minute.
        assertEquals(System.currentTimeMillis() - 86400000L, seeded.get(2).getTimeStamp().getTime(), 60000L);
        // Adds 150 power-supply events in tray 1, with locations cycling over supplies 0, 1 and 2;
        // n = 0, 50 and 100 get priority 0 and the rest priority 1.
        for (int i = 0; i < 150; i++) {
            int n = i;
            SimArrays.change("localhost", a -> a.log(0x2101, SimArray.CAT_FAILURE, n % 50 == 0 ? 0 : 1,
                    SimArray.COMP_POWER, "Tray 1, power supply " + n % 3));
        }
        // -1 starts from the newest event.
        List<MelEvent> page1 = hw.getMelEvents(-1, 128);
        // The next page starts one below the last sequence read, so the pages never overlap: of
        // 155 events, the first page holds 155 down to 28 and the second 27 down to 1.
        List<MelEvent> page2 = hw.getMelEvents(page1.get(127).getSequenceNumber() - 1, 128);
        Set<Long> seqs = new HashSet<>();
        page1.addAll(page2);
        for (MelEvent e : page1) {
            assertTrue(seqs.add(e.getSequenceNumber()));
        }
        // The newest sequence, 155, equals the number of distinct sequence numbers, so no event is
        // missing or repeated.
        assertEquals(page1.get(0).getSequenceNumber(), seqs.size());
        assertEquals(1L, page2.get(page2.size() - 1).getSequenceNumber());
        List<MelEvent> critical = hw.getCriticalMelEvents(-1, 2, false);
        assertEquals(2, critical.size());
        // Two more critical events lie below the newest two, four in all, and the oldest of them
        // is the seeded failure in tray 85.
        List<MelEvent> older = hw.getCriticalMelEvents(critical.get(1).getSequenceNumber() - 1, 10, false);
        assertEquals(2, older.size());
        assertEquals("Tray 85, power supply 2", older.get(1).getLocation());
        // Supply 1 of tray 1 appears in 50 of the added events (n = 1, 4, ..., 148), and the loop
        // keeps the last unique entry at that location, whose repeat count is 49.
        List<MelEvent> unique = hw.getUniqueMelEvents(-1, 1000);
        MelEvent ps1 = null;
        for (MelEvent e : unique) {
            if ("Tray 1, power supply 1".equals(e.getLocation())) {
                ps1 = e;
            }
        }
        assertEquals(49, ps1.getRepeatCount());
        List<MelEvent> newest = hw.getMelEvents(-1, 10);
        // The ten newest events are the added ones at supplies 0, 1 and 2 of tray 1, and from the
        // tenth-newest sequence the unique view holds three entries.
        assertEquals(3, hw.getUniqueMelEvents(newest.get(9).getSequenceNumber(), -1).size());
    }

    /** An I/O error, then a call that asks for the other controller twice, ends at the third try. */
    @Test(timeout = 20000)
    public void aCallAskingTwiceForTheOtherControllerGivesUp() throws Exception {
        // A one-element array lets the anonymous class count tries, since a captured local must be
        // effectively final.
        int[] tries = { 0 };
        try {
            new FTSymbolCall<Void>(new SymClientFactory(ManagementPath.parseAddresses(new String[] { "localhost" }, true))) {
                public Void doWork() throws Exception {
                    // The first try throws IOException and every later try throws
                    // TryAltControllerException; the call stops at the second such request, the
                    // third try in all, and passes that exception out.
                    if (tries[0]++ == 0) {
                        throw new IOException("connection dropped");
                    }
                    throw new TryAltControllerException();
                }
            }.doCall();
            fail("the second request for the other controller is not retried");
        } catch (TryAltControllerException e) {
            assertEquals(3, tries[0]);
        }
    }

    @Test
    public void volumeGroupsAndVolumes() throws Exception {
        VolumeManagmentService vs = service(VolumeManagmentService.class);
        // RAID 5 on two free drives from tray 85 and two from tray 1.
        vs.addPool("vgmixed", RaidLevel.five, freeDrives(2, 2));
        StoragePool p = pool("vgmixed");
        assertEquals(RaidLevel.five, p.getRaidLevel());
        // p keeps the pool's id after the rename, so later calls still use it while the old name
        // finds nothing.
        vs.renamePool(p.getId(), "vgnew");
        assertNull(pool("vgmixed"));
        // 1L << 30 is 1 GiB and 2L << 30 is 2 GiB, so the pool's used space is 3L << 30 once both
        // volumes exist.
        vs.addVolume(p.getId(), "vol-a", 1L << 30, 128);
        vs.addVolume(p.getId(), "vol-b", 2L << 30, 128);
        assertEquals(2, vs.getVolumes(pool("vgnew")).size());
        assertEquals(3L << 30, pool("vgnew").getUsedSpace());
        vs.renameVolume(volume("vol-a").getId(), "vol-a2");
        vs.removeVolume(volume("vol-b").getId());
        assertNull(volume("vol-b"));
        // A volume reports the RAID level of its pool.
        assertEquals(RaidLevel.five, volume("vol-a2").getRaidLevel());
        // Removing the pool also removes the volume still on it, vol-a2.
        vs.removePool(p.getId());
        assertNull(pool("vgnew"));
        assertNull(volume("vol-a2"));
    }

    @Test
    public void hostsGroupsAndPorts() throws Exception {
        HostManagementService hs = service(HostManagementService.class);
        // This is the array's only unconfigured host port, as the empty list after addHost shows,
        // and it is relabelled before use.
        HbaPort fc = hs.getUnconfiguredHostPorts().get(0);
        fc.setLabel("esx02-fc");
        CreateNewHostRequest req = new CreateNewHostRequest();
        req.setName("esx02");
        req.setNewHostGroupName("cluster2");
        // Host type index 7 reads back as VMWare on the new host.
        req.setHostType(hs.getHostTypes().get(7));
        req.setPorts(new ArrayList<>(Arrays.asList(new GenericHostPort(fc),
                new GenericHostPort(new IScsiHbaPort(null, "iqn.1998-01.com.example:esx02", "esx02-iscsi")))));
        hs.addHost(req);
        Host esx02 = host("esx02");
        // addHost with a new group name creates cluster2 and puts the host in it.
        assertEquals(group("cluster2").getId(), esx02.getGroupId());
        assertEquals("VMWare", esx02.getHostType());
        assertEquals("210000E0AA000002", ((FibreHbaPort) esx02.getPorts().get(0)).getAddressId());
        assertEquals("iqn.1998-01.com.example:esx02", ((IScsiHbaPort) esx02.getPorts().get(1)).getIqn());
        assertTrue(hs.getUnconfiguredHostPorts().isEmpty());
        // A third port, added to the existing host with its own address.
        hs.addHostPort(esx02, new FibreHbaPort(null, "", "210000E0AA000003", "esx02-fc2"));
        assertEquals(3, host("esx02").getPorts().size());

        hs.addHostGroup("cluster3");
        hs.moveHostToGroup(esx02, group("cluster3"));
        assertEquals(group("cluster3").getId(), host("esx02").getGroupId());
        // The host goes before the groups, which leaves the array's two starting groups.
        hs.deleteHost(host("esx02"));
        hs.deleteHostGroup(group("cluster3"));
        hs.deleteHostGroup(group("cluster2"));
        assertNull(host("esx02"));
        assertEquals(Arrays.asList("Default Group", "cluster1"), names(hs.getHostGroups()));
    }

    static List<String> names(List<HostGroup> groups) {
        List<String> ret = new ArrayList<>();
        for (HostGroup g : groups) {
            ret.add(g.getName());
        }
        return ret;
    }

    @Test
    public void lunMappings() throws Exception {
        LunManagementService ls = service(LunManagementService.class);
        // The array already holds two mappings, so mapping data3 at LUN 3 to linux01 makes three.
        ls.addLunMapping(host("linux01"), volume("data3"), 3);
        try {
            // A second mapping of the same volume, here to a group, is refused and the count stays
            // at three.
            ls.addLunMapping(group("cluster1"), volume("data3"), 4);
            fail("a volume is mapped once");
        } catch (SanModelException e) {
            assertEquals(3, ls.getLunMappings().size());
        }
        LunMapping m = ls.getLunMappings(Arrays.asList(volume("data3"))).get(0);
        assertEquals(host("linux01").getId(), m.getTargetId());
        assertEquals(3, m.getLun());
        ls.deleteLunMapping(m);
        assertEquals(2, ls.getLunMappings().size());
    }

    @Test
    public void snapshots() throws Exception {
        CopyServicesService cs = service(CopyServicesService.class);
        Volume data2 = volume("data2");
        // The repository takes 20 percent of the base volume and is placed in vg1, so its size is
        // a fifth of data2's size.
        cs.createSnapshot(data2, "data2-snap", "data2-repo", 20, pool("vg1"));
        Snapshot s = cs.getSnapshots(data2).get(0);
        assertEquals(SnapShotStatus.active, s.getStatus());
        assertEquals(VolumeType.repositoryVolume, volume("data2-repo").getVolumeType());
        assertEquals(data2.getTotalSizeInBytes() / 5, volume("data2-repo").getTotalSizeInBytes());
        cs.disableSnapshot(s);
        assertEquals(SnapShotStatus.disabled, cs.getSnapshots(data2).get(0).getStatus());
        cs.reCreateSnapshot(s);
        assertEquals(SnapShotStatus.active, cs.getSnapshots(data2).get(0).getStatus());
        cs.renameSnapshot(s, "data2-snap2");
        // Called with null, getSnapshots still returns the renamed snapshot first.
        assertEquals("data2-snap2", cs.getSnapshots(null).get(0).getName());
        cs.deleteSnapshot(s);
        assertTrue(cs.getSnapshots(data2).isEmpty());
        // Deleting the snapshot also removes its repository volume.
        assertNull(volume("data2-repo"));
    }

    @Test
    public void volumeCopies() throws Exception {
        VolumeManagmentService vs = service(VolumeManagmentService.class);
        // 60L << 30 is 60 GiB.
        vs.addVolume(pool("vg1").getId(), "copy-target", 60L << 30, 128);
        CopyServicesService cs = service(CopyServicesService.class);
        VolumeCopyPair pair = new VolumeCopyPair();
        pair.setSource(volume("data3"));
        pair.setTarget(volume("copy-target"));
        pair.setCopyPriority(2);
        // As used here, 600000 ms keeps the copy in progress while the pair is read and stopped,
        // and 0 lets the restart finish at once.
        System.setProperty("simarray.copy.millis", "600000");
        try {
            cs.createVolumeCopy(pair);
            VolumeCopyPair p = cs.fetchVolumeCopyPairs(true).get(0);
            assertEquals("data3", p.getSource().getName());
            assertEquals(VolumeCopyStatus.inProgress, p.getStatus());
            assertNotNull(cs.getVolumeCopyProgress(Arrays.asList(p)).get(0));
            cs.stopVolumeCopy(p);
            assertEquals(VolumeCopyStatus.halted, cs.fetchVolumeCopyPairs(true).get(0).getStatus());
            System.setProperty("simarray.copy.millis", "0");
            cs.startVolumeCopy(p);
            p = cs.fetchVolumeCopyPairs(true).get(0);
            assertEquals(VolumeCopyStatus.complete, p.getStatus());
            assertEquals(100, cs.getVolumeCopyProgress(Arrays.asList(p)).get(0).getPercentComplete());
            p.setCopyPriority(4);
            p.setTargetWriteProtected(false);
            // Writes the changed priority and write protection, which a fresh fetch then reads
            // back.
            cs.setVolCopyParams(p);
            p = cs.fetchVolumeCopyPairs(true).get(0);
            assertEquals(4, p.getCopyPriority());
            assertFalse(p.isTargetWriteProtected());
            cs.removeVolumeCopy(p);
            assertTrue(cs.fetchVolumeCopyPairs(true).isEmpty());
        } finally {
            // The property is cleared and the target removed even when an assertion fails, so
            // other tests see the array's starting volumes.
            System.clearProperty("simarray.copy.millis");
            vs.removeVolume(volume("copy-target").getId());
        }
    }
}
