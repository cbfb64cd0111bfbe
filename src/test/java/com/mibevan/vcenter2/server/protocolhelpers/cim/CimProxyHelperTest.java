/*
 * One CimProxyHelper, built once per class, registers the simulated array "cimtest" and keeps its
 * system path in sys for every test. The static status converters are checked on hand-built
 * instances. The other tests read drives, pools, volumes and LUN mappings through the helper and
 * compare them with what the simulated array holds. Where a test needs a failed drive, a failed
 * volume or an extra mapping, it changes the array through SimArrays.change. The drive test
 * restores its change in a finally block because the array is shared by all tests of the class.
 */
package com.mibevan.vcenter2.server.protocolhelpers.cim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mibevan.vcenter2.common.model.DiskDrive;
import com.mibevan.vcenter2.common.model.DriveStatus;
import com.mibevan.vcenter2.common.model.DriveType;
import com.mibevan.vcenter2.common.model.Host;
import com.mibevan.vcenter2.common.model.HostGroup;
import com.mibevan.vcenter2.common.model.LunMapping;
import com.mibevan.vcenter2.common.model.MirrorStatus;
import com.mibevan.vcenter2.common.model.RaidLevel;
import com.mibevan.vcenter2.common.model.StoragePool;
import com.mibevan.vcenter2.common.model.StorageSystemStatus;
import com.mibevan.vcenter2.common.model.Volume;
import com.mibevan.vcenter2.common.model.VolumeStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger16;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import simarray.SimArray;
import simarray.SimArrays;

/**
 * The rules the CIM platform builds its model by, against a simulated array registered with the
 * stand-in CIM server: status and RAID mapping, drives and volumes from CIM properties, LUN mapping
 * decoding.
 */
public class CimProxyHelperTest {
    @ClassRule
    public static TemporaryFolder dir = new TemporaryFolder();
    static CimProxyHelper proxy;
    static CIMObjectPath sys;

    @BeforeClass
    public static void register() throws Exception {
        // The property is set before the helper is built, so the simulated arrays keep their state
        // in the class's temporary folder.
        System.setProperty("simarray.dir", dir.getRoot().getPath());
        // The helper is built with an empty user and an empty password, against port 5988 on
        // localhost.
        proxy = new CimProxyHelper("", "", "http://localhost:5988", Logger.getLogger("test"));
        CIMInstance secret = proxy.getDefaultSharedSecret();
        // Registers the array by name with the path of the default shared secret; findArray then
        // supplies the system path that the tests use.
        proxy.addArray(new String[] {"cimtest"}, secret.getObjectPath());
        sys = proxy.findArray("cimtest").getPath();
    }

    /**
     * Builds a bare storage-system instance that carries only OperationalStatus as a uint16 array,
     * so the status rules are tested without the server.
     */
    private static CIMInstance withStatus(int... codes) {
        UnsignedInteger16[] s = new UnsignedInteger16[codes.length];
        for (int i = 0; i < codes.length; i++) {
            s[i] = new UnsignedInteger16(codes[i]);
        }
        return new CIMInstance(new CIMObjectPath("X_StorageSystem", "root"), new CIMProperty<?>[] {
            new CIMProperty<UnsignedInteger16[]>("OperationalStatus", CIMDataType.UINT16_ARRAY_T, s)});
    }

    @Test
    public void statusRules() {
        assertEquals(StorageSystemStatus.optimal, CimProxyHelper.makeArrayStatus(withStatus(2, 2)));
        assertEquals(StorageSystemStatus.needsAttn, CimProxyHelper.makeArrayStatus(withStatus(2, 3)));
        assertEquals(StorageSystemStatus.failed, CimProxyHelper.makeArrayStatus(withStatus(6, 2)));
        assertEquals(StorageSystemStatus.servicemode, CimProxyHelper.makeArrayStatus(withStatus(11, 13)));
        assertEquals(StorageSystemStatus.unknown, CimProxyHelper.makeArrayStatus(withStatus(13)));
        assertEquals(VolumeStatus.offline, CimProxyHelper.convertVolumeStatus(10));
        assertEquals(MirrorStatus.suspended, CimProxyHelper.convertMirrorStatus(13));
    }

    @Test
    public void raidLevelsOfNewPools() throws Exception {
        List<DiskDrive> free = new ArrayList<DiskDrive>();
        for (DiskDrive d : proxy.getDrives(sys)) {
            if (d.isAvailable() && d.getDriveType() == DriveType.sata) {
                free.add(d);
            }
        }
        // Level i takes counts[i] drives, so with next as a running total the slices are
        // free[0,1), free[1,3) and free[3,8). At least eight free SATA drives are therefore
        // needed.
        RaidLevel[] levels = {RaidLevel.zero, RaidLevel.one, RaidLevel.six};
        int[] counts = {1, 2, 5};
        // The update part runs after each body: next grows by counts[i] before i moves on to the
        // following level.
        for (int i = 0, next = 0; i < levels.length; next += counts[i++]) {
            proxy.addPool(sys, "raid" + i, levels[i], free.subList(next, next + counts[i]));
        }
        for (StoragePool p : proxy.fetchPools(sys)) {
            if (p.getName().startsWith("raid")) {
                // The digit after "raid" gives back the index into levels, which works only while
                // the indexes stay single-digit.
                int i = p.getName().charAt(4) - '0';
                assertEquals(levels[i], p.getRaidLevel());
                // Deleting every pool made here leaves only the array's own pool, as the count of
                // 1 below checks.
                proxy.deletePool(sys, new CIMObjectPath(p.getId()));
            }
        }
        assertEquals(1, proxy.fetchPools(sys).size());
    }

    @Test
    public void drivesFromCimProperties() throws Exception {
        // Sets the status of the drive at index 13 to 2; the finally block sets it back to 1.
        SimArrays.change("cimtest", a -> a.drive(a.drives.get(13).ref).status = 2);
        try {
            int spares = 0;
            for (DiskDrive d : proxy.getDrives(sys)) {
                spares += d.isHotSpare() ? 1 : 0;
                assertFalse(d.isHotSpare() && d.isAvailable());
                // Tray 85 holds the SAS drives of 300L << 30 = 322122547200 bytes. Every other
                // tray holds SATA drives of 1L << 40 = 1099511627776 bytes.
                assertEquals(d.getTrayNumber() == 85 ? DriveType.sas : DriveType.sata, d.getDriveType());
                assertEquals(d.getTrayNumber() == 1 && d.getSlotNumber() == 2 ? DriveStatus.failed : DriveStatus.optimal,
                        d.getStatus());
                assertEquals(d.getTrayNumber() == 85 ? 322122547200L : 1099511627776L, d.getCapacity());
                // Slots 1 to 5 of tray 85 must be the only drives that are neither available nor a
                // hot spare.
                assertEquals(d.getTrayNumber() == 85 && d.getSlotNumber() <= 5, !d.isAvailable() && !d.isHotSpare());
            }
            // Exactly one hot spare is expected across all drives, and the check above keeps it
            // from also counting as available.
            assertEquals(1, spares);
        } finally {
            SimArrays.change("cimtest", a -> a.drive(a.drives.get(13).ref).status = 1);
        }
    }

    @Test
    public void volumesAndLunMappingsFromCimProperties() throws Exception {
        SimArrays.change("cimtest", a -> {
            // Gives the third volume status 2 and maps it at LUN 10 to the second host, so the
            // checks below see one failed volume and one extra mapping.
            SimArray.Volume data3 = a.volumes.get(2);
            data3.status = 2;
            return a.createLunMapping(data3.ref, a.hosts.get(1).ref, 10);
        });
        // Host and group ids are gathered first so that each mapping's target can be classed
        // below.
        List<String> hostIds = new ArrayList<String>();
        for (Host h : proxy.fetchHosts(sys)) {
            hostIds.add(h.getId());
        }
        List<String> groupIds = new ArrayList<String>();
        for (HostGroup g : proxy.fetchHostGroups(sys)) {
            groupIds.add(g.getId());
        }
        StoragePool vg1 = proxy.fetchPools(sys).get(0);
        for (Volume v : proxy.fetchVolumesForArray(sys)) {
            assertEquals(RaidLevel.five, v.getRaidLevel());
            // Each volume must carry the first pool's poolid cookie, and its sr cookie is
            // "02000000" followed by its WWN.
            assertEquals(vg1.getCookie("poolid"), v.getCookie("poolid"));
            assertEquals("02000000" + v.getWwn(), v.getCookie("sr"));
            assertEquals(v.getName().equals("data3") ? VolumeStatus.failed : VolumeStatus.normal, v.getStatus());
            // data3 has 50L << 30 bytes and every other volume has 100L << 30 bytes.
            assertEquals(v.getName().equals("data3") ? 50L << 30 : 100L << 30, v.getTotalSizeInBytes());
        }
        List<String> mapped = new ArrayList<String>();
        for (LunMapping m : proxy.fetchLunMappings2(sys)) {
            assertNotNull(m.getCookie("sr"));
            // A target found in neither list yields "?", which none of the expected entries below
            // contains.
            mapped.add(m.getLun() + (hostIds.contains(m.getTargetId()) ? " host" : groupIds.contains(m.getTargetId()) ? " group" : " ?"));
        }
        // The three expected mappings are LUN 0 to a group, LUN 1 to a host, and the LUN 10
        // mapping added above.
        assertEquals(3, mapped.size());
        assertTrue(mapped.contains("0 group") && mapped.contains("1 host") && mapped.contains("10 host"));
    }
}
