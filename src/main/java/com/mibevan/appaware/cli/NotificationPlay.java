/*
 * Subscribes to CIM indications from a WBEM server over CIM-XML and prints what arrives. main
 * creates the client, then doStuff indexes the storage processor systems and registers a listener
 * destination pointing back at this host. It adds one subscription per wanted filter, starts the
 * local indication listener and waits for a key before removing what it registered. makeClient
 * must set the client field before any other call, and unsubscribe deletes the destination path
 * and subscription list that subscribe fills. Each incoming indication is matched to a system
 * through the name map built by fillInstMap.
 */
package com.mibevan.appaware.cli;

import com.mibevan.vcenter2.server.VCenterResourceBundle;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger16;
import javax.security.auth.Subject;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.client.PasswordCredential;
import javax.wbem.client.UserPrincipal;
import javax.wbem.client.WBEMClient;
import javax.wbem.client.WBEMClientFactory;
import javax.wbem.listener.IndicationListener;
import javax.wbem.listener.WBEMListener;
import javax.wbem.listener.WBEMListenerFactory;

public class NotificationPlay {

    /**
     * Both values are read from the resource bundle when the class loads. The prefix forms class
     * names such as prefix_IndicationFilter.
     */
    static final String CIM_PREFIX = VCenterResourceBundle.getBundle().getString("CIMClassNamePrefix");
    static final String CIM_NAMESPACE = VCenterResourceBundle.getBundle().getString("CIMNamespace");
    private static final String PROTOCOL = "http";
    /**
     * Used both as the listener's bound port and in the destination URL sent to the server, so the
     * two agree.
     */
    private static final String LISTENER_PORT = "5999";
    private static CIMObjectPath cDestinationPath;
    private static WBEMListener listener;
    /**
     * Fixed Name given to the destination, which lets subscribe find and delete destinations left
     * from earlier runs.
     */
    final String VCenter_ListenerName = "VCenter Listener";
    WBEMClient client;
    /**
     * Paths of the subscriptions created by subscribe, deleted again in unsubscribe.
     */
    List<CIMObjectPath> subscriptionList = new ArrayList<CIMObjectPath>();
    Map<String, CIMInstance> systemInstMap = new HashMap<String, CIMInstance>();
    Map<String, CIMInstance> systemNameMap = new HashMap<String, CIMInstance>();

    public static void main(String[] args) {
        NotificationPlay x = new NotificationPlay();
        try {
            x.makeClient();
            x.doStuff();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void doStuff() throws Exception {
        String ns = CIM_NAMESPACE;
        fillInstMap(ns);
        // subscribe sits inside the try, so subscriptions created before a failure are still
        // removed by the finally.
        try {
            subscribe(client, ns);
            startListener();
            System.out.println("Press a key to stop");
            // Blocks until one byte is read from standard input; indications are handled by the
            // listener while this waits.
            System.in.read();
        } finally {
            unsubscribe(client);
        }
    }

    public List<CIMInstance> fetchFilters() throws WBEMException {
        CIMObjectPath cIMObjectPath = new CIMObjectPath(CIM_PREFIX + "_IndicationFilter", CIM_NAMESPACE);
        // A null property list asks for all properties.
        String[] props = null;
        List<CIMInstance> filtersWeCareAbout = new ArrayList<CIMInstance>();
        CloseableIterator<CIMInstance> it = client.enumerateInstances(cIMObjectPath, true, true, true, props);
        try {
            while (it.hasNext()) {

                CIMInstance inst = it.next();
                String name = inst.getProperty("Name").getValue().toString();
                // Only these two filter names are kept, and every other filter is ignored.
                if ("SystemStatusChange".equals(name) || "VolumeStatusChange".equals(name)) {
                    filtersWeCareAbout.add(inst);
                }
            }
        } finally {
            // Closing in finally releases the enumeration even when a property read throws.
            it.close();
        }
        return filtersWeCareAbout;
    }

    public void startListener() throws IOException {
        // Kept in a static field; the listener accepts indications on LISTENER_PORT over plain
        // http.
        listener = WBEMListenerFactory.getListener("CIM-XML");
        listener.addListener(new IndicationListener() {
            public void indicationOccured(String pIndicationURL, CIMInstance indication) {
                try {
                    System.out.println("Indication received on: " + pIndicationURL + ":");

                    String indicationId = indication.getProperty("IndicationIdentifier").getValue().toString();
                    // The system name is the part of the identifier before the first underscore,
                    // e.g. SYS1_42 gives SYS1. An identifier with no underscore is used whole, and
                    // an unknown name prints null.
                    String[] parts = indicationId.split("_");
                    String sysName = parts[0];
                    CIMInstance inst2 = systemNameMap.get(sysName);
                    System.out.println("TARGET SYSTEM *** : " + inst2);

                    indication.getProperty("IndicationTime");

                    CIMProperty<?> prevInstProp = indication.getProperty("PreviousInstance");
                    // Each nested instance is null when its property is absent or has no value.
                    CIMInstance prevInst = prevInstProp != null ? (prevInstProp.getValue() != null ? (CIMInstance) prevInstProp.getValue() : null) : null;
                    if (prevInst != null) {
                        System.out.println("PREVIOUS INST *****************");
                    }

                    CIMProperty<?> sourceProp = indication.getProperty("SourceInstance");
                    CIMInstance sourceInst = sourceProp != null ? (sourceProp.getValue() != null ? (CIMInstance) sourceProp.getValue() : null) : null;
                    if (sourceInst != null) {
                        System.out.println("SOURNCE INST *****************");
                    }
                } catch (Throwable t) {
                    // Catching Throwable keeps one malformed indication from reaching the
                    // listener's caller.
                    t.printStackTrace();
                }
            }
        }, Integer.parseInt(LISTENER_PORT),
                PROTOCOL);
    }

    private void unsubscribe(WBEMClient pClient) {
        // Subscriptions are deleted first because each one refers to the destination as its
        // Handler. Failures there are ignored, while a failure to delete the destination is
        // printed.
        for (CIMObjectPath path : subscriptionList) {
            try {
                pClient.deleteInstance(path);
            } catch (WBEMException e) {
            }
        }
        if (cDestinationPath != null) {
            try {
                pClient.deleteInstance(cDestinationPath);
            } catch (WBEMException e) {
                e.printStackTrace();
            }
        }
    }

    private void makeClient() throws Exception {

        final String uid = "";
        final String passwd = "";

        // The server URL comes from the cimom.url system property, with a local default.
        // java.net.URL gives -1 as the port when the URL names none, and that value is passed on
        // as a string.
        URL url = new URL(System.getProperty("cimom.url", "http://localhost:5988"));
        client = WBEMClientFactory.getClient("CIM-XML");

        CIMObjectPath path = new CIMObjectPath(url.getProtocol(), url.getHost(), String.valueOf(url.getPort()), null, null,
                null);

        // set up credentials
        Subject subject = new Subject();
        // The client authenticates with a subject holding one user principal and one password
        // credential.
        subject.getPrincipals().add(new UserPrincipal(uid));
        subject.getPrivateCredentials().add(new PasswordCredential(passwd));
        // Binds the client to the server path, with US English as the locale.
        client.initialize(path, subject, new Locale[]{Locale.US});

    }

    /**
     * Builds, without sending, a CIM_ListenerDestinationCIMXML instance. Its four key properties
     * identify it by fixed name and by this host's address, and Destination is the URL the server
     * posts indications to.
     */
    private CIMInstance makeListenerDestination(String pNamespace, String pURL) throws UnknownHostException {
        CIMProperty<String> name = new CIMProperty<String>("Name",
                CIMDataType.STRING_T, VCenter_ListenerName, true, false, null);
        CIMProperty<String> creationClassName = new CIMProperty<String>(
                "CreationClassName", CIMDataType.STRING_T, "CIM_ListenerDestinationCIMXML", true, false, null);
        CIMProperty<String> systemName = new CIMProperty<String>("SystemName",
                CIMDataType.STRING_T, InetAddress.getLocalHost().getHostAddress(), true, false, null);
        CIMProperty<String> systemCCN = new CIMProperty<String>("SystemCreationClassName",
                CIMDataType.STRING_T, "CIM_ComputerSystem", true, false, null);
        CIMProperty<String> destination = new CIMProperty<String>("Destination",
                CIMDataType.STRING_T, pURL, false, false, null);
        // Change the PersistenceType to 3 = Do Not Persist.
        CIMProperty<UnsignedInteger16> persistenceType = new CIMProperty<UnsignedInteger16>(
                "PersistenceType", CIMDataType.UINT16_T, new UnsignedInteger16(3), false, false, null);

        CIMProperty<?>[] properties = new CIMProperty<?>[]{name,
            creationClassName, systemName, systemCCN,
            destination, persistenceType};

        CIMObjectPath path = new CIMObjectPath("CIM_ListenerDestinationCIMXML",
                pNamespace);
        return new CIMInstance(path, properties);
    }

    /**
     * Builds, without sending, a subscription whose two key references tie one filter to the
     * destination.
     */
    private static CIMInstance makeSubscription(String pNamespace,
            CIMObjectPath pDestinationPath, CIMObjectPath pFilterPath) {
        CIMProperty<CIMObjectPath> handler = new CIMProperty<CIMObjectPath>(
                "Handler", new CIMDataType("CIM_ListenerDestinationCIMXML"), pDestinationPath, true, false, null);
        CIMProperty<CIMObjectPath> filter = new CIMProperty<CIMObjectPath>(
                "Filter", new CIMDataType("CIM_IndicationFilter"), pFilterPath, true, false, null);

        CIMProperty<?>[] properties = new CIMProperty<?>[]{handler,
            filter};

        CIMObjectPath path = new CIMObjectPath("CIM_IndicationSubscription",
                pNamespace);
        return new CIMInstance(path, properties);
    }

    public void subscribe(WBEMClient pClient, String pNamespace) throws Exception {

        // The destination URL points at this host's address and the listener port, with path
        // /create.
        CIMInstance tmpplateInst = makeListenerDestination(pNamespace, PROTOCOL + "://"
                + InetAddress.getLocalHost().getHostAddress() + ":" + LISTENER_PORT
                + "/create");

        // Destinations with the same Name, such as those left by an earlier run, are deleted
        // first. An error here is only printed, so creation is still tried.
        try {
            CIMObjectPath clsPath = new CIMObjectPath("CIM_ListenerDestinationCIMXML", pNamespace);
            CloseableIterator<CIMInstance> it = pClient.enumerateInstances(clsPath, true, true, true, null);
            try {
                while (it.hasNext()) {
                    CIMInstance inst = it.next();
                    CIMProperty nameProp = inst.getProperty("Name");
                    String name = nameProp != null ? nameProp.getValue().toString() : "";
                    if (VCenter_ListenerName.equals(name)) {
                        pClient.deleteInstance(inst.getObjectPath());
                    }
                }
            } finally {
                it.close();
            }
        } catch (WBEMException e) {
            e.printStackTrace();
        }

        // createInstance returns the server's path for the new destination, which is kept
        // statically for unsubscribe.
        cDestinationPath = pClient.createInstance(tmpplateInst);
        List<CIMInstance> filters = fetchFilters();
        for (CIMInstance filterInst : filters) {
            // One subscription per kept filter, each recorded as soon as it exists, so a later
            // failure still leaves it listed for removal.
            CIMObjectPath subscriptionPath = pClient.createInstance(makeSubscription(pNamespace, cDestinationPath, filterInst.getObjectPath()));
            subscriptionList.add(subscriptionPath);
        }
    }

    private void fillInstMap(String ns) throws WBEMException {
        systemInstMap.clear();
        CIMObjectPath clsPath = new CIMObjectPath(CIM_PREFIX + "_StorageProcessorSystem", ns);
        CloseableIterator<CIMInstance> it = client.enumerateInstances(clsPath, true, true, true, null);
        try {
            while (it.hasNext()) {
                CIMInstance inst = it.next();

                String name = inst.getProperty("SystemName").getValue().toString();
                // systemInstMap is keyed by the object path string and systemNameMap by
                // SystemName; a repeated SystemName keeps the last instance enumerated.
                systemInstMap.put(inst.getObjectPath().toString(), inst);
                systemNameMap.put(name, inst);
            }
        } finally {
            it.close();
        }
    }
}
