/*
 * Starts the server core through InitServlet before each test, with a fresh home folder and
 * simulated-array folder, and stops it with StorageDeviceManager.deinit after each. Every test
 * therefore begins with a newly built manager. The tests add arrays at distinct loopback
 * addresses, which TestPlatform claims. They build a pool and a volume on such an array, and check
 * that the saved array list survives a restart with its password. They also check that a repeated
 * address is refused and that a device's event buffer drops its oldest events.
 */
package com.mibevan.vcenter2.server;

import static org.junit.Assert.*;

import com.mibevan.vcenter2.common.events.ModelEvent;
import com.mibevan.vcenter2.common.exceptions.DuplicateArrayException;
import com.mibevan.vcenter2.common.model.ArrayMetaData;
import com.mibevan.vcenter2.common.model.DiskDrive;
import com.mibevan.vcenter2.common.model.RaidLevel;
import com.mibevan.vcenter2.common.model.StoragePool;
import com.mibevan.vcenter2.common.model.Volume;
import com.mibevan.vcenter2.platforms.test.TestPlatform;
import com.mibevan.vcenter2.server.servlets.InitServlet;
import com.mibevan.vcenter2.testing.Fakes;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;


import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The server core as InitServlet starts it: platforms, the array list and its file.
 */
public class StorageDeviceManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File home;

    @Before
    public void start() throws Exception {
        home = tmp.newFolder("jetty");
        new File(home, "logs").mkdir();
        // jetty.home points the server at the temporary home, and the tests later read the saved
        // array list from there as arraydata.xml.
        System.setProperty("jetty.home", home.getPath());
        // Each test gets an empty simulated-array folder of its own.
        System.setProperty("simarray.dir", tmp.newFolder("simarray").getPath());
        startAsInitServlet();
    }

    @After
    public void stop() {
        // Clears the manager so that the next InitServlet start builds a new one;
        // newManagerReloadsArraysWithTheirPasswords uses the same pair of calls to force a reload
        // from the file.
        StorageDeviceManager.deinit();
    }

    private void startAsInitServlet() throws Exception {
        final File webapp = new File(home, "webapps/vcenter2");
        // The config names a webapp folder under the home; the folder itself is not created here.
        new InitServlet().init(Fakes.servletConfig(webapp.getPath()));
    }

    /**
     * Builds array metadata with a single address; passwd may be null, and the tests without a
     * password pass it that way.
     */
    private static ArrayMetaData array(String url, String passwd) {
        ArrayMetaData info = new ArrayMetaData();
        info.addUrl(url);
        info.setPasswd(passwd);
        return info;
    }

    @Test
    public void loopbackArrayIsClaimedByTestPlatformAndKeepsPoolsAndVolumes() throws Exception {
        StorageDevice d = StorageDeviceManager.getInstance().addDevice(array("127.0.0.1", null));
        assertTrue(d.isOnline());
        assertTrue(d.getPlatform() instanceof TestPlatform);

        VolumeManagmentService vms = d.getService(VolumeManagmentService.class);
        List<DiskDrive> free = new ArrayList<DiskDrive>();
        for (DiskDrive drive : d.getService(HardwareManagementService.class).getDrives()) {
            // Takes at most the first three available drives, which become the members of the RAID
            // five pool below.
            if (drive.isAvailable() && free.size() < 3) {
                free.add(drive);
            }
        }
        vms.addPool("newpool", RaidLevel.five, free);
        // The return value of addPool is not used, so the new pool is found again by its name
        // among all pools.
        StoragePool pool = null;
        for (StoragePool p : vms.getPools()) {
            if ("newpool".equals(p.getName())) {
                pool = p;
            }
        }
        assertNotNull(pool);
        // The volume size is 1L << 30 = 1073741824 bytes.
        vms.addVolume(pool.getId(), "newvol", 1L << 30, 128);
        List<Volume> vols = vms.getVolumes(pool);
        assertEquals(1, vols.size());
        assertEquals("newvol", vols.get(0).getName());
    }

    @Test
    public void newManagerReloadsArraysWithTheirPasswords() throws Exception {
        StorageDevice d = StorageDeviceManager.getInstance().addDevice(array("127.0.0.2", "s3cret"));
        // Reads the file that the manager wrote on addDevice, decoded as UTF-8.
        String saved = new String(Files.readAllBytes(new File(home, "arraydata.xml").toPath()), "UTF-8");
        assertTrue(saved.contains("127.0.0.2"));
        // The password must not appear in the file as written, yet the reloaded device below still
        // returns it.
        assertFalse(saved.contains("s3cret"));

        StorageDeviceManager.deinit();
        startAsInitServlet();
        // The lookup uses the id that the first manager gave, so device ids must stay the same
        // across the reload.
        StorageDevice reloaded = StorageDeviceManager.getInstance().getDevice(d.getId());
        assertNotNull(reloaded);
        assertEquals("127.0.0.2", reloaded.getInfo().getUrls().get(0));
        assertEquals("s3cret", reloaded.getInfo().getPasswd());
    }

    @Test(expected = DuplicateArrayException.class)
    public void anAddressAlreadyKnownIsRefused() throws Exception {
        StorageDeviceManager.getInstance().addDevice(array("127.0.0.3", null));
        // The second add with the same address throws DuplicateArrayException, which the test
        // annotation expects.
        StorageDeviceManager.getInstance().addDevice(array("127.0.0.3", null));
    }

    @Test
    public void eventBufferKeepsTheNewestHundredAndReportsDroppedOnes() {
        // The device is built directly, with no manager or platform, so that only its event buffer
        // is tested.
        StorageDevice d = new StorageDevice(array("127.0.0.4", null));
        for (int i = 0; i < 150; i++) {
            d.postEvent(new ModelEvent());
        }
        // The 150 events are numbered 0 to 149 and the buffer keeps the newest 100, so asking with
        // -1 returns numbers 50 to 149.
        List<ModelEvent> all = d.getModelEvents(-1);
        assertEquals(100, all.size());
        assertEquals(50, all.get(0).getSequenceNumber());
        assertEquals(149, all.get(99).getSequenceNumber());
        // Events after 140 are 141 to 149, which is nine events. Number 10 has already been
        // dropped, so asking after it gives null rather than a partial list.
        assertEquals(9, d.getModelEvents(140).size());
        assertNull(d.getModelEvents(10));
    }
}
