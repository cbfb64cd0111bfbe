package com.mibevan.vcenter2.datastoreToLun.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mibevan.vcenter2.common.exceptions.DuplicateArrayException;
import com.mibevan.vcenter2.common.model.ArrayMetaData;
import com.mibevan.vcenter2.common.vmware.VCenterContext;
import com.mibevan.vcenter2.datastoreToLun.client.ArraySideData;
import com.mibevan.vcenter2.datastoreToLun.client.DatastoreMappingInfo;
import com.mibevan.vcenter2.datastoreToLun.client.DatastoreToLunService.Status;
import com.mibevan.vcenter2.datastoreToLun.client.Extent;
import com.mibevan.vcenter2.server.LoggerManager;
import com.mibevan.vcenter2.server.StorageDeviceManager;
import com.mibevan.vcenter2.testing.Fakes;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The console's datastores (stand-in inventory) joined to the volumes of the simulated array at
 * localhost, reached through the array-protocol platform.
 */
public class DatastoreToLunServiceImplTest {
    @ClassRule
    public static TemporaryFolder dir = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("simarray.dir", dir.newFolder("simarray").getPath());
        Properties props = new Properties();
        props.put("vcenter.userlog.path", dir.getRoot().getPath());
        props.put("vcenter.arraydata.dir", dir.getRoot().getPath());
        props.put("platform.list", "test,symbol");
        props.put("test.platformclass", "com.mibevan.vcenter2.platforms.test.TestPlatform");
        props.put("symbol.platformclass", "com.mibevan.vcenter2.platforms.legacy.LegacyPlatform");
        LoggerManager.init(props);
        StorageDeviceManager.init(props, LoggerManager.getInstance().getDebugLog());
        ArrayMetaData info = new ArrayMetaData();
        info.addUrl("localhost");
        try {
            StorageDeviceManager.getInstance().addDevice(info);
        } catch (DuplicateArrayException addedByAnotherTest) {
        }
    }

    @AfterClass
    public static void stop() {
        StorageDeviceManager.deinit();
    }

    @Test
    public void datastoresJoinTheVolumesBehindTheirExtents() throws Exception {
        DatastoreToLunServiceImpl service = new DatastoreToLunServiceImpl() {
            {
                perThreadRequest = new ThreadLocal<>();
                perThreadRequest.set(Fakes.request(Fakes.session(), Map.of(), Map.of()));
            }
        };
        Long id = service.startDatastoreToLunMapping(
                new VCenterContext("admin-session-0001", "https://join.test/sdk", "HostSystem:host-1"));
        for (int i = 0; i < 300 && service.getStatus(id).overallStatus != Status.OperationalStatus.Finished; i++) {
            Thread.sleep(100);
        }
        Map<String, ArraySideData> byDatastore = new HashMap<>();
        for (Map.Entry<DatastoreMappingInfo, HashMap<Extent, ArraySideData>> ds : service
                .getDatastoreToLunMappingResult(id).entrySet()) {
            byDatastore.put(ds.getKey().getDsName(), ds.getValue().values().iterator().next());
        }
        assertEquals(3, byDatastore.size());
        ArraySideData data1 = byDatastore.get("ds-data1");
        assertEquals("data1", data1.getMappedObject().getName());
        assertEquals(0, data1.getLunNumber());
        assertEquals("esx01", data1.getHostDisplayName());
        assertEquals("cluster1", data1.getGroup().getName());
        ArraySideData data2 = byDatastore.get("ds-data2");
        assertEquals("data2", data2.getMappedObject().getName());
        assertEquals(1, data2.getLunNumber());
        assertNull(byDatastore.get("ds-local").getMappedObject());
    }
}
