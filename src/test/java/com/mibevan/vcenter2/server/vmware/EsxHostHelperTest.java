/*
 * Reads ESX host records through EsxHostHelper for HostSystem ids of one console inventory, then
 * checks their HBA ports and per-LUN paths. The host method builds the managed object reference
 * and the session for each lookup. The onlyPath method asserts that a LUN key has exactly one path
 * before returning it. Hosts other than 3.5 key their paths by NAA id, while the 3.5 host keys
 * them by path name and also fills a LUN-to-array-HBA map.
 */
package com.mibevan.vcenter2.server.vmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mibevan.vcenter2.common.model.BlockHbaPort;
import com.mibevan.vcenter2.common.model.FibreHbaPort;
import com.mibevan.vcenter2.datastoreToLun.client.PathRecord;
import com.mibevan.vcenter2.datastoreToLun.server.VMWareSession;
import com.vmware.vim25.ManagedObjectReference;

import java.util.List;

import org.junit.Test;

/**
 * Adapters and multipath path names of the console stand-in's ESX hosts (4.1, 4.0 and 3.5).
 */
public class EsxHostHelperTest {

    private static EsxHostRecord host(String id) throws Exception {
        ManagedObjectReference mor = new ManagedObjectReference();
        mor.setType("HostSystem");
        mor.set_value(id);
        // Every lookup uses the admin session. An id the console does not know makes the helper
        // return null, as the last test checks.
        return EsxHostHelper.getEsxHostInformation(new VMWareSession("https://hosts.test/sdk", "admin-session-0001"), mor);
    }

    private static PathRecord onlyPath(EsxHostRecord host, String key) {
        // The key is an NAA id for newer hosts and a path name such as vmhba1:0:3 for a 3.5 host.
        List<PathRecord> paths = host.getLunNaaToPathsMap().get(key);
        assertEquals(1, paths.size());
        return paths.get(0);
    }

    @Test
    public void fibreChannelAdaptersAndPathNames() throws Exception {
        EsxHostRecord host = host("host-1");
        assertEquals("esx01.example.com", host.getName());
        assertFalse(host.isVersion35());
        // The fibre port's address id is its port name, which differs from the node WWN checked
        // first.
        FibreHbaPort fc = (FibreHbaPort) host.getHbaPortByDevName("vmhba1");
        assertEquals("200000E0AA000001", fc.getWwnn());
        assertEquals("210000E0AA000001", fc.getAddressId());
        // The iSCSI adapter's address id is its IQN.
        assertEquals("iqn.1998-01.com.example:esx01", host.getHbaPortByDevName("vmhba33").getAddressId());
        assertTrue(host.getHbaPortByDevName("vmhba0") instanceof BlockHbaPort);
        // There are four ports in all, which include the fibre, iSCSI and block ports checked
        // above.
        assertEquals(4, host.getHbaPorts().size());

        PathRecord path = onlyPath(host, "60000e5049960de50000000000000001");
        assertEquals("210000E0AA000001", path.getEsxHba().getAddressId());
        assertEquals("200149960DE50001", path.getArrayHba().getAddressId());
        assertEquals(PathRecord.PathState.Active, path.getState());
        // An Active path counts as working, while the Standby SAS path in the next test does not.
        assertTrue(path.isWorkingPath());
        // the local disk's path has no array side
        assertEquals(2, host.getLunNaaToPathsMap().size());
    }

    @Test
    public void iscsiAndSasPathNames() throws Exception {
        EsxHostRecord host = host("host-2");
        PathRecord iscsi = onlyPath(host, "600a0b80000000000000000000000021");
        // On an iSCSI path both the host side and the array side are named by IQNs.
        assertEquals("iqn.1998-01.com.example:esx02", iscsi.getEsxHba().getAddressId());
        assertEquals("iqn.2010-01.com.example.other:array2.c1", iscsi.getArrayHba().getAddressId());
        PathRecord sas = onlyPath(host, "600a0b80000000000000000000000022");
        assertEquals("500605B000000002", sas.getEsxHba().getAddressId());
        assertEquals("500A0B8000000022", sas.getArrayHba().getAddressId());
        assertEquals(PathRecord.PathState.Standby, sas.getState());
        assertFalse(sas.isWorkingPath());
    }

    @Test
    public void esx35PathsAreKeyedByLunIdAndPathName() throws Exception {
        EsxHostRecord host = host("host-3");
        assertTrue(host.isVersion35());
        // A 3.5 host keys its paths by path name rather than by NAA id.
        PathRecord fc = onlyPath(host, "vmhba1:0:3");
        assertEquals("210000E0AA000031", fc.getEsxHba().getAddressId());
        // The array HBA of a 3.5 path is also reachable through getLunToArrayHbaMap under the same
        // key.
        assertEquals("201A00A0B8000002", host.getLunToArrayHbaMap().get("vmhba1:0:3").getAddressId());
        PathRecord iscsi = onlyPath(host, "vmhba32:0:1");
        assertEquals("iqn.1998-01.com.example:esx35", iscsi.getEsxHba().getAddressId());
        assertEquals("iqn.2010-01.com.example.other:array2.c2", iscsi.getArrayHba().getAddressId());
        // A Dead path keeps its record in the map with that state.
        assertEquals(PathRecord.PathState.Dead, iscsi.getState());
    }

    @Test
    public void unknownHostGivesNoRecord() throws Exception {
        assertNull(host("host-99"));
    }
}
