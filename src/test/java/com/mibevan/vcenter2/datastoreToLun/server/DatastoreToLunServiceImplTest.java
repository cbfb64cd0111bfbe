/*
 * Starts an asynchronous datastore-to-LUN mapping for host-1 through DatastoreToLunServiceImpl and
 * polls its status until it reports Finished. The result is then indexed by datastore name, taking
 * the first array-side entry of each. The checks compare volumes, LUN numbers, host and host group
 * on the simulated array at localhost, and a local datastore that has no mapped volume.
 */
package com.mibevan.vcenter2.datastoreToLun.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mibevan.vcenter2.common.vmware.VCenterContext;
import com.mibevan.vcenter2.datastoreToLun.client.ArraySideData;
import com.mibevan.vcenter2.datastoreToLun.client.DatastoreMappingInfo;
import com.mibevan.vcenter2.datastoreToLun.client.DatastoreToLunService.Status;
import com.mibevan.vcenter2.datastoreToLun.client.Extent;
import com.mibevan.vcenter2.security.client.User;
import com.mibevan.vcenter2.testing.ArrayPlatforms;
import com.mibevan.vcenter2.testing.Fakes;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * The console's datastores (stand-in inventory) joined to the volumes of the simulated array at
 * localhost, reached through the array-protocol platform.
 */
public class DatastoreToLunServiceImplTest {
    @ClassRule
    public static ArrayPlatforms arrays = new ArrayPlatforms("localhost");

    @Test
    public void datastoresJoinTheVolumesBehindTheirExtents() throws Exception {
        DatastoreToLunServiceImpl service = new DatastoreToLunServiceImpl() {
            {
                HttpSession session = Fakes.session();
                // A console user with no role set is placed in the session under vcenteruser, as
                // in the other service tests.
                session.setAttribute("vcenteruser", new User());
                perThreadRequest = new ThreadLocal<>();
                perThreadRequest.set(Fakes.request(session, Map.of(), Map.of()));
            }
        };
        Long id = service.startDatastoreToLunMapping(
                new VCenterContext("admin-session-0001", "https://join.test/sdk", "HostSystem:host-1"));
        // Polls at most 300 times, 100 ms apart, which is about 30 seconds; if Finished never
        // comes the loop just ends and the assertions below fail on the partial result.
        for (int i = 0; i < 300 && service.getStatus(id).overallStatus != Status.OperationalStatus.Finished; i++) {
            Thread.sleep(100);
        }
        Map<String, ArraySideData> byDatastore = new HashMap<>();
        for (Map.Entry<DatastoreMappingInfo, HashMap<Extent, ArraySideData>> ds : service
                .getDatastoreToLunMappingResult(id).entrySet()) {
            // Only the first extent's array-side data is kept for each datastore, so a second
            // extent would be ignored.
            byDatastore.put(ds.getKey().getDsName(), ds.getValue().values().iterator().next());
        }
        assertEquals(3, byDatastore.size());
        ArraySideData data1 = byDatastore.get("ds-data1");
        assertEquals("data1", data1.getMappedObject().getName());
        // LUN 0 for data1 and LUN 1 for data2 show that each datastore was joined to its own
        // mapping.
        assertEquals(0, data1.getLunNumber());
        assertEquals("esx01", data1.getHostDisplayName());
        assertEquals("cluster1", data1.getGroup().getName());
        ArraySideData data2 = byDatastore.get("ds-data2");
        assertEquals("data2", data2.getMappedObject().getName());
        assertEquals(1, data2.getLunNumber());
        // The local datastore still has an array-side entry, but no volume is mapped behind it.
        assertNull(byDatastore.get("ds-local").getMappedObject());
    }
}
