/*
 * Drives the CIM platform end to end against two simulated arrays, checking adoption and removal,
 * the event log, volume groups, hosts and LUN mappings, snapshots, volume copies, remote mirrors
 * and model events. Class setup boots StorageDeviceManager through InitServlet inside a temporary
 * folder, builds an array home page service bound to an admin session and adds both arrays,
 * keeping their devices in static fields that every test reads. Tests run against shared array
 * state, so each test that changes names, mappings, volumes or drive state puts them back before
 * it ends. Lookups go by name through small helpers that return null when nothing matches, and
 * asynchronous results are awaited by polling the page's event feed after a recorded sequence
 * number.
 */
package com.mibevan.vcenter2.platforms.legacycim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mibevan.vcenter2.arrayhome.common.ArrayDetails;
import com.mibevan.vcenter2.arrayhome.common.ArrayInfo;
import com.mibevan.vcenter2.arrayhome.common.LunMappingInfo;
import com.mibevan.vcenter2.arrayhome.common.PremiumFeatureType;
import com.mibevan.vcenter2.arrayhome.server.ArrayHomePageServiceImpl;
import com.mibevan.vcenter2.common.events.ManagedObjectUpdateEvent;
import com.mibevan.vcenter2.common.events.ModelEvent;
import com.mibevan.vcenter2.common.events.StorageSystemStatusChangeEvent;
import com.mibevan.vcenter2.common.events.VolumeTreeEvent;
import com.mibevan.vcenter2.common.model.ArrayMetaData;
import com.mibevan.vcenter2.common.model.CreateNewHostRequest;
import com.mibevan.vcenter2.common.model.DiskDrive;
import com.mibevan.vcenter2.common.model.GenericHostPort;
import com.mibevan.vcenter2.common.model.HbaPort;
import com.mibevan.vcenter2.common.model.Host;
import com.mibevan.vcenter2.common.model.HostGroup;
import com.mibevan.vcenter2.common.model.HostType;
import com.mibevan.vcenter2.common.model.IScsiHbaPort;
import com.mibevan.vcenter2.common.model.LunMapping;
import com.mibevan.vcenter2.common.model.ManagedObjectType;
import com.mibevan.vcenter2.common.model.MappableObject;
import com.mibevan.vcenter2.common.model.MelEvent;
import com.mibevan.vcenter2.common.model.MirrorStatus;
import com.mibevan.vcenter2.common.model.RaidLevel;
import com.mibevan.vcenter2.common.model.RemoteMirrorCandidate;
import com.mibevan.vcenter2.common.model.RemoteMirrorPair;
import com.mibevan.vcenter2.common.model.SnapShotStatus;
import com.mibevan.vcenter2.common.model.Snapshot;
import com.mibevan.vcenter2.common.model.StoragePool;
import com.mibevan.vcenter2.common.model.StorageSystemStatus;
import com.mibevan.vcenter2.common.model.Volume;
import com.mibevan.vcenter2.common.model.VolumeCopyCandidate;
import com.mibevan.vcenter2.common.model.VolumeCopyPair;
import com.mibevan.vcenter2.common.model.VolumeCopyStatus;
import com.mibevan.vcenter2.security.client.User;
import com.mibevan.vcenter2.server.CopyServicesService;
import com.mibevan.vcenter2.server.HardwareManagementService;
import com.mibevan.vcenter2.server.HostManagementService;
import com.mibevan.vcenter2.server.LunManagementService;
import com.mibevan.vcenter2.server.StorageDevice;
import com.mibevan.vcenter2.server.StorageDeviceManager;
import com.mibevan.vcenter2.server.VolumeManagmentService;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.ObjectBundleCache;
import com.mibevan.vcenter2.server.servlets.InitServlet;
import com.mibevan.vcenter2.testing.Fakes;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.servlet.http.HttpSession;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import simarray.SimArray;
import simarray.SimArrays;

/**
 * The array jobs of the CIM platform, the default one: StorageDeviceManager started as InitServlet
 * starts it (no platform list), arrays at "localhost" and "::1" (simulated arrays, reached through
 * the stand-in CIM server), driven through the array home page's service (an admin's session) and,
 * where that only adds fixed pauses, through the services it calls, as it calls them.
 */
public class LegacyCimPlatformTest {
    /**
     * Holds the jetty home and the simulated array directory, both created in class setup and
     * deleted after the class.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Built in start with the admin's request; the tests call through it as the array home page
     * would.
     */
    static ArrayHomePageServiceImpl page;
    static StorageDevice device;
    /**
     * Reassigned when the adoption test removes and re-adds the "::1" array, so later tests see
     * the live device.
     */
    static StorageDevice remote;

    @BeforeClass
    public static void start() throws Exception {
        File home = tmp.newFolder("jetty");
        new File(home, "logs").mkdir();
        // The system properties are set before InitServlet.init runs so the initialisation and the
        // simulated arrays see these folders.
        System.setProperty("jetty.home", home.getPath());
        System.setProperty("simarray.dir", tmp.newFolder("simarray").getPath());
        File webapp = new File(home, "webapps/vcenter2");
        new InitServlet().init(Fakes.servletConfig(webapp.getPath()));
        HttpSession session = Fakes.session();
        User admin = new User();
        admin.setUserRole(User.UserRole.admin);
        session.setAttribute("vcenteruser", admin);
        page = new ArrayHomePageServiceImpl() {
            {
                // The request is held in a ThreadLocal, so only calls made on the thread that ran
                // this class setup see the admin session.
                perThreadRequest = new ThreadLocal<>();
                perThreadRequest.set(Fakes.request(session, Map.of(), Map.of()));
            }
        };
        // The order of adding matters: the remote mirror test looks up "sim-::1" as a candidate
        // target for the "localhost" array.
        device = add("localhost");
        remote = add("::1");
    }

    /** Adds the array as the array list page does; its device. */
    static StorageDevice add(String address) throws Exception {
        ArrayMetaData info = new ArrayMetaData();
        info.addUrl(address);
        info.setPasswd("");
        page.addArray(info);
        // The page fills in the array id while adding; the device is then fetched from the manager
        // by that id.
        return StorageDeviceManager.getInstance().getDevice(info.getId());
    }

    @AfterClass
    public static void stop() {
        StorageDeviceManager.deinit();
    }

    /** The arrays registered with the CIM server (AddSystem adds, RemoveSystem removes). */
    static List<String> cimSystems() throws Exception {
        // Each line of this file names one registered system, so contains checks registration by
        // address.
        return Files.readAllLines(new File(SimArrays.dir(), "cim-systems.txt").toPath());
    }

    static <T> T service(StorageDevice d, Class<T> c) {
        // Unchecked cast through the raw Class so one helper serves every service interface.
        return (T) d.getService((Class) c);
    }

    /**
     * Returns the first element whose name equals the wanted one, or null; the null is what the
     * assertNull checks rely on to show something is gone.
     */
    static <T> T named(List<T> list, Function<T, String> name, String wanted) {
        for (T t : list) {
            if (wanted.equals(name.apply(t))) {
                return t;
            }
        }
        return null;
    }

    static Volume volume(StorageDevice d, String name) throws Exception {
        return named(service(d, VolumeManagmentService.class).getVolumes(), Volume::getName, name);
    }

    static StoragePool pool(String name) throws Exception {
        return named(service(device, VolumeManagmentService.class).getPools(), StoragePool::getName, name);
    }

    static Host host(String name) throws Exception {
        return named(service(device, HostManagementService.class).getHosts(), Host::getName, name);
    }

    static HostGroup group(String name) throws Exception {
        return named(service(device, HostManagementService.class).getHostGroups(), HostGroup::getName, name);
    }

    static long lastEvent(StorageDevice d) {
        // Starts at -1 so an empty event list gives -1; the result is passed as the "after" bound
        // to await so that only events posted later can match.
        long ret = -1;
        for (ModelEvent e : d.getModelEvents(-1)) {
            ret = Math.max(ret, e.getSequenceNumber());
        }
        return ret;
    }

    /** Waits for a model event of the type posted after the sequence number, polled as the pages poll. */
    static <T extends ModelEvent> T await(StorageDevice d, long after, Class<T> type, Predicate<T> p) throws Exception {
        // Polls every 200 ms until a 15000 ms deadline, so about 75 polls, and fails the test if
        // no matching event arrived by then.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(200)) {
            // Asks the page for events after the sequence number of this one device and reads that
            // device's list back out of the returned map.
            for (ModelEvent e : page.getEvents(Map.of(d.getId(), after)).get(d.getId())) {
                if (type.isInstance(e) && p.test(type.cast(e))) {
                    return type.cast(e);
                }
            }
        }
        // The return after fail is never reached; it only satisfies the compiler.
        fail("no " + type.getSimpleName());
        return null;
    }

    static boolean isUpdateOf(ModelEvent e, ManagedObjectType t) {
        return e instanceof ManagedObjectUpdateEvent && ((ManagedObjectUpdateEvent) e).getType() == t;
    }

    /** What the mapping page shows for a host or group: "name:LUN" of the volumes, snapshots and access volumes. */
    static List<String> mappedTo(String targetId) throws Exception {
        List<String> ret = new ArrayList<>();
        // The page's mapping map is keyed by host or group id; a target with no mappings has no
        // entry, hence the null check below.
        List<LunMappingInfo> list = page.getHostAndMappedObjects(device.getId()).getLunMapping().get(targetId);
        for (LunMappingInfo m : list == null ? new ArrayList<LunMappingInfo>() : list) {
            // Produces entries such as "data1:0" for volume data1 at LUN 0.
            ret.add(m.getVolume().getName() + ":" + m.getLun());
        }
        return ret;
    }

    @Test
    public void arrayIsAdoptedThroughAddSystemShownAndRemovedWithRemoveSystem() throws Exception {
        // No platform list was given at init, so the device must have fallen to the CIM platform.
        assertTrue(device.getPlatform() instanceof LegacyCimPlatform);
        assertTrue(cimSystems().contains("localhost"));
        ArrayInfo[] infos = page.getArrayInfos();
        // The first entry is the "::1" array and the second the "localhost" one, both optimal.
        assertEquals("sim-::1 optimal sim-localhost optimal", infos[0].getName() + " " + infos[0].getStatus() + " "
                + infos[1].getName() + " " + infos[1].getStatus());
        assertEquals(Arrays.asList(PremiumFeatureType.snapshot, PremiumFeatureType.volumecopy, PremiumFeatureType.rvm),
                infos[1].getPremiumFeatures());
        ArrayDetails d = page.getArrayDetails(device.getId());
        // Used pool space is 250L << 30 bytes, 250 GiB; unconfigured space is six times
        // 322122547200 bytes (300 GiB each) plus twelve times 1099511627776 bytes (1 TiB each).
        assertEquals(Arrays.asList("sim-localhost", "60000E50" + SimArrays.tag("localhost") + "0000000000000000",
                StorageSystemStatus.optimal, 2, 2, 24, 1, 250L << 30, 6 * 322122547200L + 12 * 1099511627776L),
                Arrays.asList(d.getName(), d.getWwn(), d.getStatus(), d.getTrayCount(), d.getControllers().size(),
                d.getDriveCount(), d.getHotSpareCount(), d.getUsedPoolSpace(), d.getUnconfiguredSpace()));

        // Removing the remote array must also unregister it from the CIM server, which the next
        // line reads back from the systems file.
        page.removeStorageArray(new String[] {remote.getId()}, true);
        assertFalse(cimSystems().contains("::1"));
        assertEquals(1, page.getArrayInfos().length);
        // Re-adds the array and stores the new device, so the remote mirror test still finds
        // "sim-::1" online.
        remote = add("::1");
        assertTrue(remote.isOnline());
        assertTrue(cimSystems().contains("::1"));
    }

    @Test
    public void eventLogAllCriticalUnique() throws Exception {
        HardwareManagementService hw = service(device, HardwareManagementService.class);
        for (int i = 0; i < 3; i++) {
            // Logs the same critical entry three times so the unique views below can fold the
            // repeats together.
            SimArrays.change("localhost", a -> a.log(0x2101, SimArray.CAT_FAILURE, SimArray.PRIORITY_CRITICAL,
                    SimArray.COMP_POWER, "Tray 1, power supply 1"));
        }
        List<MelEvent> all = hw.getMelEvents(-1, 1000);
        assertEquals("Power supply failed", all.get(0).getDescription());
        assertEquals("Tray 1, power supply 1", all.get(0).getLocation());
        assertEquals("Tray added", named(all, MelEvent::getDescription, "Tray added").getDescription());
        List<MelEvent> critical = hw.getCriticalMelEvents(-1, 1000, false);
        // Four critical entries: the three logged above plus one critical entry the simulated
        // array already held.
        assertEquals(4, critical.size());
        assertTrue(critical.get(0).isCritical());
        long oldest = all.get(all.size() - 1).getSequenceNumber();
        // Loading critical entries from the oldest sequence number onward must give the same count
        // as the critical list.
        assertEquals(critical.size(), ((HardwareService) hw).loadCriticalMelEvents(oldest, -1).size());
        // Runs the unique checks twice so that a second call shows the same repeat counts, not
        // counts added onto the first call's.
        for (int i = 0; i < 2; i++) {
            List<MelEvent> unique = hw.getCriticalMelEvents(-1, 1000, true);
            assertEquals(2, unique.size());
            // The three identical entries fold into one whose repeat count is 2, counting the
            // occurrences beyond the first.
            assertEquals(2, named(unique, MelEvent::getLocation, "Tray 1, power supply 1").getRepeatCount());
            unique = hw.getUniqueMelEvents(-1, 1000);
            assertEquals(2, named(unique, MelEvent::getLocation, "Tray 1, power supply 1").getRepeatCount());
            // An entry logged once has a repeat count of 0.
            assertEquals(0, named(unique, MelEvent::getDescription, "Tray added").getRepeatCount());
        }
        // A count of -1 gives the same two unique critical entries as a count of 1000.
        assertEquals(2, hw.getCriticalMelEvents(-1, -1, true).size());
        assertEquals(hw.getUniqueMelEvents(-1, 1000).size(), hw.getUniqueMelEvents(-1, -1).size());
    }

    @Test
    public void volumeGroupsAndVolumes() throws Exception {
        VolumeManagmentService vs = service(device, VolumeManagmentService.class);
        List<DiskDrive> free = new ArrayList<>();
        for (DiskDrive d : service(device, HardwareManagementService.class).getDrives()) {
            // Takes at most three available drives, all from tray 1.
            if (d.isAvailable() && d.getTrayNumber() == 1 && free.size() < 3) {
                free.add(d);
            }
        }
        vs.addPool("cimvg", RaidLevel.five, free);
        assertEquals(RaidLevel.five, pool("cimvg").getRaidLevel());
        // RAID 5 over three equal drives gives two drives of usable space, one drive's worth going
        // to parity.
        assertEquals(2 * free.get(0).getCapacity(), pool("cimvg").getTotalRaidedSpace());
        vs.renamePool(pool("cimvg").getId(), "cimvg2");
        // The old name must no longer resolve once the rename is done.
        assertNull(pool("cimvg"));
        StoragePool p = pool("cimvg2");
        vs.addVolume(p.getId(), "cv1", 1L << 30, 128);
        vs.addVolume(p.getId(), "cv2", 2L << 30, 128);
        vs.addVolume(p.getId(), "cv3", 1L << 30, 128);
        assertEquals(3, vs.getVolumes(p).size());
        assertEquals(2L << 30, volume(device, "cv2").getTotalSizeInBytes());
        vs.renameVolume(volume(device, "cv1").getId(), "cv1b");
        assertNotNull(volume(device, "cv1b"));
        for (String name : new String[] {"cv1b", "cv2"}) {
            vs.removeVolume(volume(device, name).getId());
        }
        // Only cv3 is left, so the removal of the pool below is checked to take its remaining
        // volume with it.
        assertEquals(Arrays.asList("cv3"), vs.getVolumes(p).stream().map(Volume::getName).collect(Collectors.toList()));
        vs.removePool(p.getId());
        assertNull(pool("cimvg2"));
        assertNull(volume(device, "cv3"));
    }

    @Test
    public void hostsGroupsAndLunMappings() throws Exception {
        // The simulated array starts with data1 mapped to cluster1 at LUN 0 and data2 mapped to
        // esx01 at LUN 1, with esx01 in cluster1.
        assertEquals(Arrays.asList("data1:0"), mappedTo(group("cluster1").getId()));
        assertEquals(Arrays.asList("data2:1"), mappedTo(host("esx01").getId()));
        assertEquals(group("cluster1").getId(), host("esx01").getGroupId());

        HostManagementService hs = service(device, HostManagementService.class);
        List<GenericHostPort> ports = new ArrayList<>();
        // Every unconfigured port is labelled and given to the new host, which is why the
        // unconfigured list must be empty afterwards.
        for (HbaPort port : hs.getUnconfiguredHostPorts()) {
            port.setLabel("esx02-" + port.getAddressId());
            ports.add(new GenericHostPort(port));
        }
        ports.add(new GenericHostPort(new IScsiHbaPort(null, "iqn.1998-01.com.example:esx02", "esx02-iscsi")));
        // The last argument names a group that does not exist yet; the host lands in a newly
        // created "cluster2", asserted below and deleted at the end.
        hs.addHost(new CreateNewHostRequest("esx02", named(hs.getHostTypes(), HostType::getName, "VMWare"), ports, null, "cluster2"));
        Host esx02 = host("esx02");
        assertEquals(Arrays.asList(group("cluster2").getId(), "VMWare", 2),
                Arrays.asList(esx02.getGroupId(), esx02.getHostType(), esx02.getPorts().size()));
        assertTrue(hs.getUnconfiguredHostPorts().isEmpty());

        hs.addHostGroup("cluster3");
        hs.moveHostToGroup(host("linux01"), group("cluster3"));
        assertEquals(group("cluster3").getId(), host("linux01").getGroupId());

        LunManagementService ls = service(device, LunManagementService.class);
        ls.addLunMapping(esx02, volume(device, "data3"), 10);
        assertEquals(Arrays.asList("data3:10"), mappedTo(esx02.getId()));
        // The mapping is read from a freshly fetched volume, since the mapping just added is not
        // on any object fetched earlier.
        ls.deleteLunMapping(volume(device, "data3").getListOfMappings().get(0));
        assertTrue(mappedTo(esx02.getId()).isEmpty());

        // Cleanup order matters: the host is deleted and linux01 moved back before their groups
        // are deleted, leaving only the two groups the array started with.
        hs.deleteHost(esx02);
        hs.moveHostToGroup(host("linux01"), group("Default Group"));
        hs.deleteHostGroup(group("cluster3"));
        hs.deleteHostGroup(group("cluster2"));
        assertNull(host("esx02"));
        assertEquals(Arrays.asList("Default Group", "cluster1"),
                hs.getHostGroups().stream().map(HostGroup::getName).collect(Collectors.toList()));
    }

    @Test
    public void snapshots() throws Exception {
        CopyServicesService cs = service(device, CopyServicesService.class);
        Volume data2 = volume(device, "data2");
        cs.createSnapshot(data2, "data2-snap", "data2-repo", 20, pool("vg1"));
        // The snapshot of data2 is the only one on the array at this point, so it is taken at
        // index 0.
        Snapshot s = cs.getSnapshots(data2).get(0);
        assertEquals(SnapShotStatus.active, s.getStatus());

        LunManagementService ls = service(device, LunManagementService.class);
        ls.addLunMapping(group("cluster1"), s, 7);
        // The group's mappings are listed with data1 first and then the snapshot at LUN 7.
        assertEquals(Arrays.asList("data1:0", "data2-snap:7"), mappedTo(group("cluster1").getId()));
        // The snapshot is fetched again to reach the mapping added above; s was fetched before the
        // mapping existed.
        ls.deleteLunMapping(cs.getSnapshots(data2).get(0).getListOfMappings().get(0));
        assertEquals(Arrays.asList("data1:0"), mappedTo(group("cluster1").getId()));

        cs.disableSnapshot(s);
        // s is refetched so the status read reflects the disable.
        s = cs.getSnapshots(data2).get(0);
        assertEquals(SnapShotStatus.disabled, s.getStatus());
        cs.reCreateSnapshot(s);
        assertEquals(SnapShotStatus.active, cs.getSnapshots(data2).get(0).getStatus());
        cs.renameSnapshot(s, "data2-snap2");
        // A null base volume lists the snapshots of all volumes.
        assertEquals("data2-snap2", cs.getSnapshots(null).get(0).getName());
        cs.deleteSnapshot(s);
        // Deleting the snapshot leaves the array with no snapshots, as at the start of the test.
        assertTrue(cs.getSnapshots(null).isEmpty());
    }

    @Test
    public void volumeCopies() throws Exception {
        VolumeManagmentService vs = service(device, VolumeManagmentService.class);
        CopyServicesService cs = service(device, CopyServicesService.class);
        // The target is made first so that it can show up among the target candidates of data3.
        vs.addVolume(pool("vg1").getId(), "copy-target", 60L << 30, 128);
        VolumeCopyCandidate cand = named(cs.fetchVolumeCopyCandidates(), c -> c.getSource().getName(), "data3");
        // The candidate found by source name has no target volumes until this second call fills
        // them in.
        cand = cs.fetchVolumeCopyTargetCandidates(cand);
        VolumeCopyPair pair = new VolumeCopyPair();
        pair.setCopyPriority(3);
        pair.setSource(cand.getSource());
        pair.setTarget(named(cand.getTargetVolumes(), Volume::getName, "copy-target"));
        long before = lastEvent(device);
        // A copy duration of 600000 ms keeps the copy in progress long enough to read its progress
        // and halt it.
        System.setProperty("simarray.copy.millis", "600000");
        try {
            cs.createVolumeCopy(pair);
            assertEquals("data3 inProgress 3 true", copyState(cs));
            assertTrue(cs.getVolumeCopyProgress(cs.fetchVolumeCopyPairs(true)).get(0).getPercentComplete() < 100);
            // Waits for the copy pair update posted after the creation before stopping the copy.
            await(device, before, ModelEvent.class, e -> isUpdateOf(e, ManagedObjectType.volcopypair));
            cs.stopVolumeCopy(cs.fetchVolumeCopyPairs(true).get(0));
            assertEquals("data3 halted 3 true", copyState(cs));
            // A 4000 ms duration lets the restarted copy finish well within the 15 s that await
            // polls.
            System.setProperty("simarray.copy.millis", "4000");
            before = lastEvent(device);
            cs.startVolumeCopy(cs.fetchVolumeCopyPairs(true).get(0));
            // the end of the copy reaches the page as an event of the array's own
            await(device, before, ManagedObjectUpdateEvent.class, e -> e.getType() == ManagedObjectType.volcopypair
                    && e.getUpdatedPairs().values().stream().anyMatch(x -> ((VolumeCopyPair) x).getStatus() == VolumeCopyStatus.complete));
            assertEquals("data3 complete 3 true", copyState(cs));
            assertEquals(100, cs.getVolumeCopyProgress(cs.fetchVolumeCopyPairs(true)).get(0).getPercentComplete());
            VolumeCopyPair p = cs.fetchVolumeCopyPairs(true).get(0);
            p.setCopyPriority(1);
            p.setTargetWriteProtected(false);
            cs.setVolCopyParams(p);
            // The new priority and the cleared write protection must both reach the array and read
            // back.
            assertEquals("data3 complete 1 false", copyState(cs));
            cs.removeVolumeCopy(p);
            assertTrue(cs.fetchVolumeCopyPairs(true).isEmpty());
        } finally {
            // The copy duration is cleared and the target volume removed even when an assertion
            // fails, so later tests see vg1 and the properties as before.
            System.clearProperty("simarray.copy.millis");
            vs.removeVolume(volume(device, "copy-target").getId());
        }
    }

    /** The new pair gets the priority asked for, also when no event has refreshed the cached object graph meanwhile. */
    @Test
    public void volumeCopyPriorityWithAGraphFetchedBeforeTheCopy() throws Exception {
        VolumeManagmentService vs = service(device, VolumeManagmentService.class);
        CimCopyServices cs = (CimCopyServices) service(device, CopyServicesService.class);
        vs.addVolume(pool("vg1").getId(), "copy-target2", 60L << 30, 128);
        // A second object bundle cache over the same client is filled now, before the copy exists,
        // and not refreshed by any later event.
        ObjectBundleCache graph = new ObjectBundleCache(cs.client, cs.obCache.getPassword());
        graph.getObjectBundle();
        // This second copy service shares every part of the live one except the object bundle
        // cache filled above.
        CimCopyServices copies = new CimCopyServices(cs.parentWorker, cs.proxyHelper, cs.parentWorker.data.getPath(), cs.client, graph,
                cs.debugLog, cs.cacheManager);
        VolumeCopyPair pair = new VolumeCopyPair();
        pair.setCopyPriority(4);
        pair.setSource(volume(device, "data3"));
        pair.setTarget(volume(device, "copy-target2"));
        // A copy duration of 0 is set for the copy made below.
        System.setProperty("simarray.copy.millis", "0");
        try {
            copies.createVolumeCopyCim(pair);
            // The priority is read through the live service, which fetches the pair the other
            // service created.
            assertEquals(4, cs.fetchVolumeCopyPairs(true).get(0).getCopyPriority());
        } finally {
            System.clearProperty("simarray.copy.millis");
            // The pair and target are removed in finally so the other copy test finds no leftover
            // pair or volume.
            cs.removeVolumeCopy(cs.fetchVolumeCopyPairs(true).get(0));
            vs.removeVolume(volume(device, "copy-target2").getId());
        }
    }

    static String copyState(CopyServicesService cs) throws Exception {
        // Tests leave at most this one copy pair, so index 0 is the pair under test.
        VolumeCopyPair p = cs.fetchVolumeCopyPairs(true).get(0);
        // Gives, for example, "data3 inProgress 3 true": source name, status, priority and whether
        // the target is write protected.
        return p.getSource().getName() + " " + p.getStatus().name() + " " + p.getCopyPriority() + " " + p.isTargetWriteProtected();
    }

    @Test
    public void remoteMirrorBetweenTwoArrays() throws Exception {
        CopyServicesService cs = service(device, CopyServicesService.class);
        Volume base = volume(device, "data3");
        // Picks the "::1" array as the mirror target among the arrays offered for data3.
        RemoteMirrorCandidate cand = named(cs.fetchRemoteMirrorArrayCandidates(base),
                RemoteMirrorCandidate::getTargetArrayName, "sim-::1");
        // The target candidates are fetched for the chosen array, and the remote array's own data3
        // is taken as the secondary.
        Volume target = named(cs.fetchRemoteMirrorTargetCandidates(cand, cand.getTargetArrayId()).getTargetVolumes(),
                Volume::getName, "data3");
        page.createRemoteMirroring(device.getId(), base, target, cand.getTargetArrayName(), 1);
        RemoteMirrorPair p = page.fetchRemoteMirrorPairs(device.getId(), false).getPairs().get(0);
        assertEquals("sim-localhost/sim-::1", p.getBaseArray() + "/" + p.getTargetArray());
        assertEquals(MirrorStatus.normal, p.getStatus());

        long before = lastEvent(device);
        // Suspend is checked at once through the service, then its rvmpair update is awaited on
        // the event feed.
        cs.suspendRemoteVolumeMirror(p.getBase(), p.getTarget());
        assertEquals(MirrorStatus.suspended, cs.fetchRemoteMirrorPairs(false).get(0).getStatus());
        await(device, before, ModelEvent.class, e -> isUpdateOf(e, ManagedObjectType.rvmpair));
        cs.resyncRemoteVolumeMirror(p.getBase(), p.getTarget());
        assertEquals(MirrorStatus.normal, cs.fetchRemoteMirrorPairs(false).get(0).getStatus());
        page.changeRemoteMirroringRole(device.getId(), p.getBase(), p.getTarget(), 1);   // as the mirror tab asks it of the primary
        p = cs.fetchRemoteMirrorPairs(false).get(0);
        // After the role change the base and target arrays are reported the other way round.
        assertEquals("sim-::1/sim-localhost", p.getBaseArray() + "/" + p.getTargetArray());
        cs.removeRemoteVolumeMirror(p.getBase(), p.getTarget());
        assertTrue(cs.fetchRemoteMirrorPairs(false).isEmpty());
        // Removing the mirror on the local array must also leave the remote array with no pairs.
        assertTrue(service(remote, CopyServicesService.class).fetchRemoteMirrorPairs(false).isEmpty());
    }

    @Test
    public void changesComeBackAsModelEvents() throws Exception {
        VolumeManagmentService vs = service(device, VolumeManagmentService.class);
        long before = lastEvent(device);
        vs.renameVolume(volume(device, "data1").getId(), "data1-renamed");
        // Any volume tree event after the recorded sequence number counts as the echo of the
        // rename.
        await(device, before, VolumeTreeEvent.class, e -> true);
        // The name is restored because other tests look up data1 by name.
        vs.renameVolume(volume(device, "data1-renamed").getId(), "data1");

        before = lastEvent(device);
        // Setting the first drive's status to 2 must bring the array to needs-attention, as the
        // await below checks.
        SimArrays.change("localhost", a -> a.drives.get(0).status = 2);
        try {
            await(device, before, StorageSystemStatusChangeEvent.class, e -> e.getNewStatus() == StorageSystemStatus.needsAttn);
        } finally {
            // The drive goes back to status 1 in finally so that later tests do not start with the
            // array needing attention.
            SimArrays.change("localhost", a -> a.drives.get(0).status = 1);
        }
    }
}
