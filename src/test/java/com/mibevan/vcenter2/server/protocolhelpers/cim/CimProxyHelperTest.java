package com.mibevan.vcenter2.server.protocolhelpers.cim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mibevan.vcenter2.common.model.DiskDrive;
import com.mibevan.vcenter2.common.model.HostGroup;
import com.mibevan.vcenter2.common.model.LunMapping;
import com.mibevan.vcenter2.common.model.RaidLevel;
import com.mibevan.vcenter2.common.model.SnapShotStatus;
import com.mibevan.vcenter2.common.model.Snapshot;
import com.mibevan.vcenter2.common.model.StoragePool;
import com.mibevan.vcenter2.common.model.StorageSystemStatus;
import com.mibevan.vcenter2.common.model.Volume;
import com.mibevan.vcenter2.platforms.legacycim.CimArrayInfo;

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

/**
 * The CIM side of the CIM platform against the stand-in CIM server over a simulated array:
 * registration, inventory, volumes, snapshots and the rules the model is built by.
 */
public class CimProxyHelperTest {
    @ClassRule
    public static TemporaryFolder dir = new TemporaryFolder();
    static CimProxyHelper proxy;
    static CIMObjectPath sys;

    @BeforeClass
    public static void register() throws Exception {
        System.setProperty("simarray.dir", dir.getRoot().getPath());
        proxy = new CimProxyHelper("", "", "http://localhost:5988", Logger.getLogger("test"));
        assertNull(proxy.findArray("cimtest"));
        CIMInstance secret = proxy.getDefaultSharedSecret();
        proxy.setDefaultPassword(secret, "");
        proxy.addArray(new String[] {"cimtest"}, secret.getObjectPath());
        CimArrayInfo info = proxy.findArray("cimtest");
        assertNotNull(info);
        sys = info.getPath();
    }

    @Test
    public void inventoryAndStatus() throws Exception {
        assertEquals(StorageSystemStatus.optimal, CimProxyHelper.makeArrayStatus(proxy.getClient().getInstance(sys, true, true,
                new String[] {"OperationalStatus"})));
        assertEquals(2, proxy.getControllers(sys).size());
        List<DiskDrive> drives = proxy.getDrives(sys);
        int spares = 0;
        for (DiskDrive d : drives) {
            spares += d.isHotSpare() ? 1 : 0;
            assertFalse(d.isHotSpare() && d.isAvailable());
        }
        assertEquals(1, spares);
        List<StoragePool> pools = proxy.fetchPools(sys);
        assertEquals(RaidLevel.five, pools.get(0).getRaidLevel());
        assertTrue(pools.get(0).getUsedSpace() > 0);
    }

    @Test
    public void statusRules() {
        assertEquals(StorageSystemStatus.needsAttn, CimProxyHelper.makeArrayStatus(withStatus(2, 3)));
        assertEquals(StorageSystemStatus.failed, CimProxyHelper.makeArrayStatus(withStatus(6, 2)));
        assertEquals(StorageSystemStatus.unknown, CimProxyHelper.makeArrayStatus(withStatus(13)));
    }

    private static CIMInstance withStatus(int... codes) {
        UnsignedInteger16[] s = new UnsignedInteger16[codes.length];
        for (int i = 0; i < codes.length; i++) {
            s[i] = new UnsignedInteger16(codes[i]);
        }
        return new CIMInstance(new CIMObjectPath("X_StorageSystem", "root"), new CIMProperty<?>[] {
            new CIMProperty<UnsignedInteger16[]>("OperationalStatus", CIMDataType.UINT16_ARRAY_T, s)});
    }

    @Test
    public void mappingsPointAtHostGroups() throws Exception {
        List<String> groupIds = new ArrayList<String>();
        for (HostGroup g : proxy.fetchHostGroups(sys)) {
            groupIds.add(g.getId());
        }
        boolean found = false;
        for (LunMapping m : proxy.fetchLunMappings2(sys)) {
            if (m.getLun() == 0) {
                found = groupIds.contains(m.getTargetId());
            }
        }
        assertTrue(found);
    }

    @Test
    public void volumeAndSnapshot() throws Exception {
        StoragePool pool = proxy.fetchPools(sys).get(0);
        CIMObjectPath path = proxy.addVolume(sys, new CIMObjectPath(pool.getId()), "cimvol", 1L << 30, 128);
        assertNotNull(path);
        Volume vol = null;
        for (Volume v : proxy.fetchVolumesForArray(sys)) {
            if (v.getName().equals("cimvol")) {
                vol = v;
            }
        }
        assertEquals(path.toString(), vol.getId());
        assertEquals(pool.getCookie("poolid"), vol.getCookie("poolid"));
        proxy.createSnapshot(sys, vol, pool, "cimsnap", 20);
        Snapshot snap = proxy.fetchSnapshots(sys, vol).get(0);
        assertEquals("11000000" + snap.getWwn(), snap.getCookie("sr"));
        proxy.disableSnapshot(sys, snap);
        assertEquals(SnapShotStatus.disabled, proxy.fetchSnapshots(sys, vol).get(0).getStatus());
        proxy.deleteSnapshot(sys, snap);
        proxy.deleteVolume(sys, path);
        assertEquals(3, proxy.fetchVolumesForArray(sys).size());
    }
}
