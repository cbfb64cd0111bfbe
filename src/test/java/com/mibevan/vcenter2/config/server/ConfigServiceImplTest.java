/*
 * Registers and unregisters the plug-in through ConfigServiceImpl, then checks the outcome by
 * reading the console's extension list directly over the vim25 web-service API, logged in as
 * administrator. extensions() gives one "key url" string for each registered extension, so a test
 * can compare the whole list. The last test gives the service a request from Fakes.request and
 * checks the form of the default configuration URL.
 */
package com.mibevan.vcenter2.config.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mibevan.vcenter2.common.exceptions.SanModelException;
import com.mibevan.vcenter2.testing.Fakes;
import com.vmware.vim25.ArrayOfExtension;
import com.vmware.vim25.Extension;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.VimServiceLocator;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Registration of the plug-in with the console (stand-in) and its configuration URL.
 */
public class ConfigServiceImplTest {
    private static final String CONFIG_URL = "http://localhost:8082/vcenter2/configuration.xml";

    /** The console's extension list as its administrator reads it: key and server URL of each. */
    private static List<String> extensions(String host) throws Exception {
        // setMaintainSession keeps the login's session cookie on this port, so the property read
        // later runs as the logged-in user.
        VimServiceLocator locator = new VimServiceLocator();
        locator.setMaintainSession(true);
        VimPortType port = locator.getVimPort(new URL("https://" + host + "/sdk/vim"));
        // ServiceInstance is the root object, and its content supplies the session manager,
        // extension manager and property collector used below.
        ManagedObjectReference si = new ManagedObjectReference();
        si.setType("ServiceInstance");
        si.set_value("ServiceInstance");
        ServiceContent content = port.retrieveServiceContent(si);
        port.login(content.getSessionManager(), "administrator", "Admin#2010", null);
        // Only the extensionList property of the ExtensionManager type is asked for.
        PropertySpec ps = new PropertySpec();
        ps.setType("ExtensionManager");
        ps.setPathSet(new String[] { "extensionList" });
        PropertyFilterSpec spec = new PropertyFilterSpec();
        spec.setPropSet(new PropertySpec[] { ps });
        // The ObjectSpec has skip false and no selection set, so the property is read from the
        // extension manager alone.
        spec.setObjectSet(new ObjectSpec[] { new ObjectSpec(null, null, content.getExtensionManager(), false, null) });
        // The filter asks for one property of one object, so the first object content and its
        // first property hold the list.
        ArrayOfExtension list = (ArrayOfExtension) port.retrieveProperties(content.getPropertyCollector(),
                new PropertyFilterSpec[] { spec })[0].getPropSet()[0].getVal();
        List<String> found = new ArrayList<>();
        // A null extension array is treated as no extensions, which gives an empty list.
        for (Extension e : list.getExtension() == null ? new Extension[0] : list.getExtension()) {
            // Only the URL of each extension's first server entry is recorded.
            found.add(e.getKey() + " " + e.getServer()[0].getUrl());
        }
        return found;
    }

    @Test
    public void registerAndUnregisterChangeTheConsolesExtensionList() throws Exception {
        ConfigServiceImpl service = new ConfigServiceImpl();
        service.register(CONFIG_URL, "config.test", "administrator", "Admin#2010");
        assertEquals(List.of("com.mibevan.vcenter2.plugin " + CONFIG_URL), extensions("config.test"));
        // a second registration replaces the first
        service.register(CONFIG_URL, "https://config.test/sdk/vim", "administrator", "Admin#2010");
        assertEquals(1, extensions("config.test").size());
        service.unregister("config.test", "administrator", "Admin#2010");
        assertEquals(List.of(), extensions("config.test"));
        // Unregistering a key that is no longer present throws SanModelException.
        try {
            service.unregister("config.test", "administrator", "Admin#2010");
            fail("unregistered twice");
        } catch (SanModelException expected) {
        }
    }

    @Test
    public void aWrongPasswordRegistersNothing() throws Exception {
        try {
            new ConfigServiceImpl().register(CONFIG_URL, "badlogin.test", "administrator", "wrong");
            fail("registered with a wrong password");
        } catch (SanModelException expected) {
        }
        // The failed login leaves the console's extension list empty.
        assertEquals(List.of(), extensions("badlogin.test"));
    }

    @Test
    public void defaultUrlIsThisServersConfigurationFile() {
        ConfigServiceImpl service = new ConfigServiceImpl() {
            {
                // Without a request in perThreadRequest the service would have no request from
                // which to build the URL.
                perThreadRequest = new ThreadLocal<>();
                perThreadRequest.set(Fakes.request(Fakes.session(), Map.of(), Map.of()));
            }
        };
        String url = service.getDefaultURL();
        // The host part must be dotted digits, and the port 8082 and the path must match exactly.
        assertTrue(url, url.matches("http://[0-9.]+:8082/vcenter2/configuration\\.xml"));
    }
}
