/*
 * Starts the logger and storage-device managers once for the class, with only the symbol platform
 * listed and served by LegacyPlatform, and with the log and array-data paths in a temporary
 * folder. Each test gets the service from serviceFor, which puts a request with a session holding
 * a console user of the chosen role into the service's per-thread request. The role checks
 * therefore see that user. The tests cover adding, listing, refusing and removing arrays, refusals
 * by role, the CSV event-log download through MelEventDownloadServlet, and the port read from a
 * jetty.xml file.
 */
package com.mibevan.vcenter2.arrayhome.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mibevan.vcenter2.arrayhome.common.ArrayInfo;
import com.mibevan.vcenter2.common.exceptions.DuplicateArrayException;
import com.mibevan.vcenter2.common.exceptions.SecurityException;
import com.mibevan.vcenter2.common.model.ArrayMetaData;
import com.mibevan.vcenter2.security.client.User;
import com.mibevan.vcenter2.server.LoggerManager;
import com.mibevan.vcenter2.server.StorageDeviceManager;
import com.mibevan.vcenter2.server.servlets.MelEventDownloadServlet;
import com.mibevan.vcenter2.testing.Fakes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The array home page's service as its RPC servlet runs it: arrays of the simulated storage
 * (array-protocol platform) added, listed and removed by a console user of the session, and the
 * event-log download of an array.
 */
public class ArrayHomePageServiceImplTest {
    /**
     * As a class rule the folder lasts for the whole class, and the managers started in start()
     * last just as long, so an array added by one test stays for the next unless that test removes
     * it.
     */
    @ClassRule
    public static TemporaryFolder dir = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        // Set before the managers start, so the simulated arrays keep their state inside this
        // class's folder.
        System.setProperty("simarray.dir", dir.newFolder("simarray").getPath());
        Properties props = new Properties();
        props.put("vcenter.userlog.path", dir.getRoot().getPath());
        props.put("vcenter.arraydata.dir", dir.getRoot().getPath());
        props.put("platform.list", "symbol");
        props.put("symbol.platformclass", "com.mibevan.vcenter2.platforms.legacy.LegacyPlatform");
        // LoggerManager goes first because StorageDeviceManager.init takes its debug log.
        LoggerManager.init(props);
        StorageDeviceManager.init(props, LoggerManager.getInstance().getDebugLog());
    }

    @AfterClass
    public static void stop() {
        StorageDeviceManager.deinit();
    }

    /** The service on a request whose session holds a console user of the given role (none: null). */
    private static ArrayHomePageServiceImpl serviceFor(User.UserRole role) {
        // A role of null leaves the session without a vcenteruser attribute, which is how the
        // no-user case is made.
        HttpSession session = Fakes.session();
        if (role != null) {
            User user = new User();
            user.setUserRole(role);
            session.setAttribute("vcenteruser", user);
        }
        // The anonymous subclass fills perThreadRequest in its instance initialiser, so calls made
        // on this thread read this request and its session.
        return new ArrayHomePageServiceImpl() {
            {
                perThreadRequest = new ThreadLocal<>();
                perThreadRequest.set(Fakes.request(session, Map.of(), Map.of()));
            }
        };
    }

    private static ArrayMetaData at(String address) {
        ArrayMetaData info = new ArrayMetaData();
        info.addUrl(address);
        return info;
    }

    private static String names(ArrayInfo[] infos) {
        StringBuilder b = new StringBuilder();
        for (ArrayInfo i : infos) {
            b.append(i.getName()).append(i.isOnline() ? " online;" : " offline;");
        }
        return b.toString();
    }

    @Test
    public void arraysAreAddedListedByNameRefusedTwiceAndRemoved() throws Exception {
        ArrayHomePageServiceImpl admin = serviceFor(User.UserRole.admin);
        admin.addArray(at("localhost"));
        admin.addArray(at("::1"));
        ArrayInfo[] infos = admin.getArrayInfos();
        // The list comes back in name order rather than the order of adding: ':' sorts before 'l',
        // so sim-::1 comes first.
        assertEquals("sim-::1 online;sim-localhost online;", names(infos));

        try {
            admin.addArray(at("localhost"));
            fail("an address already in the list was added again");
        } catch (DuplicateArrayException e) {
            assertEquals("Unable to add a duplicate IP address of :localhost", e.getMessage());
        }
        // The refused add leaves the count at two.
        assertEquals(2, admin.getArrayInfos().length);

        // By the name order above, infos[0] is the ::1 array, so only localhost remains; the
        // second removal leaves the shared manager empty for other tests.
        admin.removeStorageArray(new String[] { infos[0].getMetaData().getId() }, true);
        assertEquals("sim-localhost online;", names(admin.getArrayInfos()));
        admin.removeStorageArray(new String[] { infos[1].getMetaData().getId() }, true);
    }

    @Test
    public void readOnlyUsersChangeNothingAndNoUserSeesNothing() throws Exception {
        try {
            serviceFor(User.UserRole.readonly).addArray(at("readonly.test"));
            fail("a read-only user added an array");
        } catch (SecurityException expected) {
        }
        // A read-only user may list without an error, and the refused add left nothing behind.
        assertEquals(0, serviceFor(User.UserRole.readonly).getArrayInfos().length);
        try {
            serviceFor(null).getArrayInfos();
            fail("the arrays were listed without a console user in the session");
        } catch (SecurityException expected) {
        }
    }

    @Test
    public void eventLogDownloadIsCsvOfTheArraysEvents() throws Exception {
        ArrayHomePageServiceImpl admin = serviceFor(User.UserRole.admin);
        admin.addArray(at("127.0.0.5"));
        // Index 0 is the array just added, and its id becomes the download's array parameter.
        String id = admin.getArrayInfos()[0].getMetaData().getId();
        try {
            // The split accepts LF with or without a preceding CR, so either line ending of the
            // CSV passes.
            String[] all = download(id, false).split("\r?\n");
            assertEquals("Sequence Num, Timestamp, Priority, Event Category, Component Type, Location, "
                    + "Description, Source Controller", all[0]);
            // A header and five events, newest first: the first data row has sequence number 5 and
            // the last has 1.
            assertEquals(6, all.length);
            // The location is quoted, and the row does not end with an empty last field, so the
            // source controller is filled in.
            assertTrue(all[1], all[1].startsWith("5,") && all[1].contains("\"Tray 1\"") && !all[1].endsWith(","));
            assertTrue(all[5], all[5].startsWith("1,"));

            // With critical=true only the header and one event are left: sequence 3, the
            // power-supply failure in tray 85.
            String[] critical = download(id, true).split("\r?\n");
            assertEquals(2, critical.length);
            assertTrue(critical[1], critical[1].startsWith("3,") && critical[1].contains("\"Tray 85, power supply 2\""));
        } finally {
            // The array is removed even when an assertion fails, so the next test starts with no
            // arrays.
            admin.removeStorageArray(new String[] { id }, true);
        }
    }

    /** The event-log download's port follows <jetty.home>/etc/jetty.xml each time it is read again. */
    @Test
    public void portInfoIsReadAgainAndForgottenWithTheFile() throws Exception {
        // Creates jettyhome/etc; jetty.home is set below to jettyhome, the parent of etc.
        File etc = dir.newFolder("jettyhome", "etc");
        File xml = new File(etc, "jetty.xml");
        // The file holds only the port setting, with 8081 as its default, and that default is the
        // value expected.
        Files.write(xml.toPath(), "<Set name=\"port\"><SystemProperty name=\"jetty.port\" default=\"8081\"/></Set>\n".getBytes());
        ArrayHomePageServiceImpl service = new ArrayHomePageServiceImpl() {
            public ServletContext getServletContext() {
                // getRealPath answers the temporary root for any argument.
                return Fakes.fake(ServletContext.class, Map.of("getRealPath", a -> dir.getRoot().getPath()));
            }
        };
        System.setProperty("jetty.home", etc.getParent());
        try {
            assertEquals(8081, service.loadPortInfo());
            assertTrue(xml.delete());
            // Once the file is deleted a new read gives -1, not the 8081 read before, so no value
            // is kept between reads.
            assertEquals(-1, service.loadPortInfo());
            // getUnsecuredPortNum also reports -1 after the file is gone.
            assertEquals(-1, service.getUnsecuredPortNum());
        } finally {
            System.clearProperty("jetty.home");
        }
    }

    private static String download(String arrayId, boolean critical) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Every written byte is collected in the buffer; isReady is always true and the listener
        // is ignored, because writes never block.
        ServletOutputStream out = new ServletOutputStream() {
            public void write(int b) {
                bytes.write(b);
            }

            public boolean isReady() {
                return true;
            }

            public void setWriteListener(WriteListener listener) {
            }
        };
        // The servlet picks the array by id and chooses between all events and critical ones from
        // the critical flag.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("array", arrayId);
        parameters.put("critical", String.valueOf(critical));
        // doGet is protected in HttpServlet, so an anonymous subclass calls it from its instance
        // initialiser, with a fresh session that holds no console user.
        new MelEventDownloadServlet() {
            {
                doGet(Fakes.request(Fakes.session(), parameters, Map.of()),
                        Fakes.fake(HttpServletResponse.class, Map.of("getOutputStream", a -> out)));
            }
        };
        // The buffer is decoded as UTF-8 to compare the CSV text.
        return bytes.toString("UTF-8");
    }
}
