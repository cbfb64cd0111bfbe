/*
 * Keeps the process-wide registry of storage arrays. It loads the platform plug-ins named in the
 * configuration, restores saved arrays from an XML file and adds any arrays the platforms already
 * know, then starts a thread that every 30 seconds hands each array to a 10-thread pool for a
 * heartbeat or for a platform to claim it. The id-to-device map is changed, and the platform map
 * replaced, only under their own locks, and readers take copies so they can iterate without
 * holding a lock. Adding or removing an array rewrites the whole file from a snapshot of the map.
 * init must run before getInstance, and deinit stops the platforms, the checker thread and the
 * pool, then clears the instance so init can run again.
 */
package com.mibevan.vcenter2.server;

import com.mibevan.vcenter2.arrayhome.common.PremiumFeatureType;
import com.mibevan.vcenter2.common.exceptions.DuplicateArrayException;
import com.mibevan.vcenter2.common.exceptions.SanModelException;
import com.mibevan.vcenter2.common.model.ArrayMetaData;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.SymbolVersionFetcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * singleton class to manage devices
 *
 */
public class StorageDeviceManager implements StorageDeviceManagerMBean {

    /**
     * Set once by init and cleared by deinit; getInstance refuses to hand it out while it is null.
     */
    private static StorageDeviceManager instance;
    //
    // This map is traversed by many threads, so we have to use this lock before
    // operating on it
    //
    private Map<String, StorageDevice> mapOfIdToDevices = new HashMap<String, StorageDevice>();
    /**
     * Guards only the swap of the platforms reference; loadPlaforms builds a complete new map and
     * publishes it in one assignment, so readers never see a half-filled map.
     */
    private final Object platformLock = new Object();
    /**
     * loaded platforms by name
     */
    private Map<String, StoragePlatform> platforms = new HashMap<String, StoragePlatform>();
    /**
     * Lock for every read and change of mapOfIdToDevices; methods copy values out under it and do
     * slow work, such as heartbeats and file writes, after releasing it.
     */
    private final Object devicesSync = new Object();
    /**
     * Set by the constructor to arraydata.xml inside vcenter.arraydata.dir, or inside the user's
     * home directory when that property is absent; every load and save of the array list uses this
     * one file.
     */
    private File filePath;
    private Logger debugLog;
    /**
     * Runs the heartbeat jobs queued by checkArrays; unload casts it to ExecutorService to call
     * shutdownNow, which interrupts jobs still running.
     */
    private Executor threadPool = Executors.newFixedThreadPool(10);
    /**
     * Runs checkArrays until unload interrupts it.
     */
    private Thread checkerThread;
    private Properties props;
    //
    // this is the list of features that should be suppressed in the UI.
    //
    private Set<PremiumFeatureType> featureTypesToSuppress = new HashSet<PremiumFeatureType>();

    /**
     * private constructor - loads the platform classes and the saved devices,
     * then starts the thread that checks on the devices.
     */
    private StorageDeviceManager(Properties props, Logger debugLog) throws Exception {
        //
        // always do this first!!!!
        //
        this.debugLog = debugLog;
        this.props = props;

        // The constructor's order matters: platforms must be loaded before devices are reconciled
        // against them, the MBean is registered before devices exist, and the checker thread
        // starts last so it only sees a fully built device map.
        makeFeatureSuppressList(props, debugLog);


        loadPlaforms();
        initMBean();

        //
        // this is at the end - we want to ensure that any calls that would be
        // made via the MBean are valid, so we are being very methodical about
        // the way this gets initialized.
        //
        
        String userHome = System.getProperty("user.home");
        // With no property set and a home directory of /home/x, the data file becomes
        // /home/x/arraydata.xml.
        String defDir = props.getProperty("vcenter.arraydata.dir", userHome);
        debugLog.info("Using array data path" + defDir);
        debugLog.info("Using array data path" + defDir);
        File defFile = new File(defDir, "arraydata.xml");
        this.filePath = defFile;
        // A missing file yields an empty map, and an unreadable file is only logged, leaving the
        // initial empty map in place, so the manager still starts.
        try {
            loadDevices();
        } catch (Throwable t) {
            debugLog.log(Level.INFO, "Unable to loda array file", t);
        }
        // Runs after loadDevices so arrays the platforms report but the file lacks are added and
        // the merged list is saved once.
        reconcileDevices();

        Runnable run = new Runnable() {

            public void run() {
                checkArrays();
            }
        };
        checkerThread = new Thread(run, "array checker thread");
        checkerThread.start();
    }

    /**
     * Reads a comma-separated list of enum constant names, trying a second property key when the
     * first is absent. Entries are not trimmed and valueOf is case-sensitive, so a space after a
     * comma makes the next entry fail and only be logged. Entries are added to the existing set
     * without clearing it, and repeated names collapse into one entry.
     */
    public void makeFeatureSuppressList(Properties props, Logger debugLog) {
        String suppressList = props.getProperty("vcenter.suppress.features");

        if (suppressList == null) {
            suppressList = props.getProperty("vcenter.supress.features");
        }

        if (suppressList != null) {
            String[] tmp = suppressList.split(",");
            for (String s : tmp) {
                try {
                    PremiumFeatureType x = PremiumFeatureType.valueOf(s);
                    if (x != null) {
                        featureTypesToSuppress.add(x);
                    }
                } catch (Throwable t) {
                    debugLog.info("Found a feature string that does not match a deature " + s);
                }
            }
        }
    }

    /**
     * Unregisters any earlier bean under the same name first, so a second init in the same JVM
     * does not fail on an already registered name; every failure here is swallowed and the manager
     * runs without JMX.
     */
    private void initMBean() {
        try {
            MBeanServer server = ManagementFactory.getPlatformMBeanServer();
            ObjectName name = new ObjectName("com.mibevan.vcenter:type=DeviceManager");
            try {
                server.unregisterMBean(name);
            } catch (Throwable t) {
            }

            server.registerMBean(this, name);
        } catch (Throwable ex) {
            //
            // not a robust way to handle this, but for our purposes it's OK.
            // if the MBean does not get installed, things still should work.
            //
        }
    }

    /**
     * getInstance throws IllegalStateException when init never ran, so calling deinit first throws
     * rather than doing nothing. Clearing the instance afterwards lets a later init build a fresh
     * manager.
     */
    public static void deinit() {
        StorageDeviceManager inst = getInstance();
        if (inst != null) {
            inst.unload();
        }
        instance = null;
    }

    /**
     * Each platform's deinit is wrapped on its own so one failure does not stop the rest.
     * Interrupting the checker ends its sleep, and shutdownNow stops the heartbeat pool.
     */
    private void unload() {
        for (Map.Entry<String, StoragePlatform> entry : this.getPlatformMap().entrySet()) {
            try {
                entry.getValue().deinit();
            } catch (Throwable t) {
            }
        }
        if (checkerThread != null) {
            checkerThread.interrupt();
        }
        if (threadPool instanceof ExecutorService) {
            ((ExecutorService) threadPool).shutdownNow();
        }
        try {
            ManagementFactory.getPlatformMBeanServer().unregisterMBean(
                    new ObjectName("com.mibevan.vcenter:type=DeviceManager"));
        } catch (Throwable t) {
        }
    }

    /**
     * Returns the current map reference; the map itself is never changed after it is published, so
     * callers can iterate it without the lock.
     */
    private Map<String, StoragePlatform> getPlatformMap() {
        Map<String, StoragePlatform> ret;

        synchronized (this.platformLock) {
            ret = this.platforms;
        }

        return ret;
    }

    private void setPlatforMap(Map<String, StoragePlatform> x) {
        synchronized (this.platformLock) {
            this.platforms = x;
        }
    }

    /**
     * Every 30 seconds takes a snapshot of the devices and queues each one whose queuedForService
     * flag flips from false to true. That flag is reset only when the job finishes, so a slow
     * device never has more than one heartbeat job waiting or running. An interrupt during the
     * sleep ends the loop; one arriving while the loop body runs leaves the interrupt flag set, so
     * the next sleep throws at once.
     */
    private void checkArrays() {
        try {


            while (true) {
                List<StorageDevice> list = getListOfDevices();

                for (StorageDevice d : list) {

                    boolean ok = d.queuedForService.compareAndSet(false, true);

                    if (ok) {
                        queueDeviceForHeartBeatAndWorkerLoad(d);
                    }
                }

                // 30000 ms is 30 seconds between passes.
                Thread.sleep(30000L);
            }
        } catch (InterruptedException e) {
            this.debugLog.info("Checker Thread exiting");
        }
    }

    private List<StorageDevice> getListOfDevices() {
        List<StorageDevice> ret;

        synchronized (devicesSync) {
            ret = new ArrayList<StorageDevice>(this.mapOfIdToDevices.values());
        }

        return ret;
    }

    /**
     * Replaces the whole map in one assignment under the lock rather than merging into the old
     * one.
     */
    private void loadDevices() throws InterruptedException, Exception {
        Map<String, StorageDevice> map = loadDataFromFile(this.filePath);
        synchronized (this.devicesSync) {
            this.mapOfIdToDevices = map;
        }
    }

    /**
     * queue device for background load
     *
     * @param d
     */
    private void queueDeviceForHeartBeatAndWorkerLoad(StorageDevice d) {
        final StorageDevice device = d;
        Runnable run = new Runnable() {

            public void run() {
                try {

                    heartbeatAndWorkerLoad(device);
                } catch (Throwable t) {
                    // eat it
                    return;
                } finally {
                    // Runs on success and on failure; without it a device whose heartbeat threw
                    // would never be queued again.
                    device.queuedForService.set(false);
                }
            }
        };
        this.threadPool.execute(run);
    }

    /**
     * Reads platform.list as comma-separated names. For each name it looks up
     * "<name>.platformclass", loads that class, creates it through its no-argument constructor and
     * calls init. A name that fails at any step is logged and left out, while the others still
     * load. The LinkedHashMap keeps list order, which decides which platform gets the first chance
     * to claim a device in heartbeatAndWorkerLoad. The method is also reachable through the MBean,
     * so the map can be rebuilt while the manager runs.
     */
    public void loadPlaforms() {
        String platformListtSting = props.getProperty("platform.list");

        if (platformListtSting == null) {
            debugLog.info("Using default platform list");
            // populateDefaults writes into the shared props object, which is why the list is read
            // a second time below.
            populateDefaults(props);
        } else {
            debugLog.info("Using Platform list from config file");
        }

        platformListtSting = props.getProperty("platform.list");

        // Names are not trimmed, so "test, legacy" looks up " legacy.platformclass" with the
        // leading space.
        String[] platformNames = platformListtSting.split(",");

        Map<String, StoragePlatform> map = new LinkedHashMap<String, StoragePlatform>();

        for (String platform : platformNames) {

            try {
                String clsName = props.getProperty(platform + ".platformclass");

                Class<?> cls = getClass().getClassLoader().loadClass(clsName);

                StoragePlatform platformInst = (StoragePlatform) cls.newInstance();

                platformInst.init(props, debugLog);

                // Keyed by the name from the list, not by the class name.
                map.put(platform, platformInst);
            } catch (Throwable e) {
                debugLog.log(Level.INFO, "Unable to load platform class", e);
            }
        }
        setPlatforMap(map);
    }

    /**
     * given a storage device instance this method will call the underlying
     * platform to get data about the device or online it
     *
     * @param device
     */
    public void heartbeatAndWorkerLoad(StorageDevice device) throws SanModelException {

        // Works in two phases within the same call. An online device gets a heartbeat: true
        // refreshes its name, and false marks it offline so the second phase runs at once. An
        // offline device is offered to each platform in list order, and the first platform that
        // claims it supplies a worker, becomes the device's platform, and sets it online. When no
        // platform claims it, checkIfLsiExternalDevice probes it instead. SanModelException is
        // logged and rethrown, while every other throwable is only logged.
        try {

            if (device.isOnline()) {
                BasicDeviceService service = device.getService(BasicDeviceService.class);



                boolean b = service.heartBeat();

                device.setOnline(b);

                if (b) {
                    //
                    // ask it who it is
                    //
                    device.setName(service.getName());

                    HardwareManagementService hservice = device.getService(HardwareManagementService.class);
                }
            }

            if (!device.isOnline()) {
                //
                // try and find a platform that might be able to connect to the
                // box
                //
                boolean deviceManaged = false;

                Collection<StoragePlatform> values = getPlatformMap().values();
                for (StoragePlatform plat : values) {

                    ArrayMetaData info = device.getInfo();
                    deviceManaged = plat.isDeviceManagedByThisPlatform(info);

                    if (deviceManaged) {
                        // If makeDeviceWorker throws, the device stays offline with no worker or
                        // platform set, and the exception reaches the SanModelException handler
                        // below.
                        StorageDeviceWorker woker = plat.makeDeviceWorker(info);

                        device.setWorker(woker);

                        device.setOnline(true);

                        device.setPlatform(plat);

                        device.setName(device.getService(BasicDeviceService.class).getName());
                        break;
                    }
                }

                // Still false only when every platform declined, because the loop breaks on the
                // first claim.
                if (!deviceManaged) {
                    checkIfLsiExternalDevice(device);
                }
            }
        } catch (SanModelException se) {
            debugLog.log(Level.INFO, null, se);
            throw se;

        } catch (Throwable t) {
            //
            // we got here - so we will get something in the log
            //
            debugLog.log(Level.INFO, "fetching data from array", t);
        }
    }

    /**
     * add the test and legacy pluging into the properties
     *
     */
    private void populateDefaults(Properties props) {
        // These keys are the ones loadPlaforms reads: a list of two names and one platformclass
        // entry for each.
        props.put("platform.list", "test,legacy");
        props.put("test.platformclass", "com.mibevan.vcenter2.platforms.test.TestPlatform");

        if ("builduser".equals(System.getProperty("user.name"))) {
            props.put("legacy.platformclass", "com.mibevan.vcenter2.platforms.legacycim.LegacyCimPlatform");
        } else {
            props.put("legacy.platformclass", "com.mibevan.vcenter2.platforms.legacycim.LegacyCimPlatform");
        }
    }

    /**
     * init using a ref to the global config / debugLog
     *
     * @param props global config properties
     * @param debugLog global debug logger
     * @throws Exception
     */
    public static synchronized void init(Properties props, Logger debugLog) throws Exception {
        // Synchronized on the class so two callers cannot build two managers. A later call is
        // ignored even if it passes different props, and a constructor that throws leaves instance
        // null so init can be tried again.
        if (instance == null) {
            instance = new StorageDeviceManager(props, debugLog);
        }
    }

    /**
     * get the one store instance - throws if init was not called
     *
     * @return the mngr
     */
    public static StorageDeviceManager getInstance() {

        if (instance == null) {
            throw new IllegalStateException("Must Init Platform Manager");
        }
        return instance;


    }

    /**
     * Gives the platform-supplied metadata a fresh random id, overwriting any id it had. The
     * device is added offline with no duplicate check and without saving; reconcileDevices saves
     * once after all additions.
     */
    private void addDeviceAtStart(ArrayMetaData info) {

        String id = UUID.randomUUID().toString();

        info.setId(id);

        StorageDevice d = new StorageDevice(info);

        //
        // just add to list - device is not online
        //
        synchronized (this.devicesSync) {
            this.mapOfIdToDevices.put(id, d);
        }

    }

    /**
     * add a device with the given securtiy and connect info to this server
     *
     * @param info
     * @return
     */
    public synchronized StorageDevice addDevice(ArrayMetaData info) throws SanModelException {

        //
        // got to make sure no known device already has one of these urls
        //
        List<StorageDevice> list = getListOfDevices();
        // Any URL of the new array that matches any URL of a stored array rejects the whole add.
        // For example, stored URLs [A] and new URLs [B, A] throw DuplicateArrayException naming A.
        // Because the method is synchronized, two concurrent addDevice calls cannot both pass this
        // check before either one inserts.
        boolean foundOne = false;
        for (StorageDevice d : list) {
            for (String ip : info.getUrls()) {

                foundOne = d.getInfo().getUrls().contains(ip);
                if (foundOne) {
                    throw new DuplicateArrayException(ip);
                }
            }
        }

        //
        // assign the dr a new uid
        //
        String id = UUID.randomUUID().toString();

        // The caller's metadata object is changed in place to carry the new id.
        info.setId(id);

        StorageDevice d = new StorageDevice(info);

        // The device is inserted before the synchronous heartbeat below, so if that heartbeat
        // throws SanModelException the device stays in the map but this call does not save the
        // file.
        synchronized (this.devicesSync) {
            this.mapOfIdToDevices.put(id, d);
        }

        //
        // do this - we will see where the device goes
        //
        heartbeatAndWorkerLoad(d);

        //
        // change made to list of devices persist
        //

        saveArrayData();
        // Returned whether or not a platform claimed it; the caller checks isOnline to see which.
        return d;

    }

    /**
     * Write failures are only logged, so callers cannot tell whether the file was updated.
     */
    public void saveArrayData() {
        List<ArrayMetaData> list = snapsInfoList();

        try {
            writeDataToFile(list, this.filePath);
        } catch (Throwable e) {
            debugLog.log(Level.INFO, "Error writting file", e);
        }
    }

    /**
     * remove saved devices - devices will go offline to the best of this
     * objects ability but this method does not do this in the background.
     *
     * @param id
     */
    public void removeDevice(String id) throws SanModelException {

        StorageDevice device;
        List<ArrayMetaData> list;

        // Lookup, removal and snapshot happen under one hold of the lock; snapsInfoList takes the
        // same lock again, which Java's reentrant monitors allow. An unknown id removes nothing,
        // but the file is still rewritten.
        synchronized (this.devicesSync) {
            device = this.mapOfIdToDevices.get(id);

            this.mapOfIdToDevices.remove(id);
            list = snapsInfoList();
        }

        try {
            if(device != null) {
                // A device that no platform ever claimed has no platform, so there is nothing to
                // tell.
                StoragePlatform plat = device.getPlatform();
                if( plat != null){
                    plat.removeDeviceFromPlatform(device.getInfo());
                }
            }
            writeDataToFile(list, this.filePath);
        } catch (Exception e) {
            debugLog.log(Level.INFO, "Error writting file", e);
        }

        saveArrayData();

    }

    /**
     * Built under the lock so the list matches a single state of the map.
     */
    private List<ArrayMetaData> snapsInfoList() {
        List<ArrayMetaData> ret = new ArrayList<ArrayMetaData>();

        synchronized (this.devicesSync) {
            for (StorageDevice d : this.mapOfIdToDevices.values()) {
                ret.add(d.getInfo());
            }
        }

        return ret;
    }

    /**
     * return a list of all known devices
     *
     * @return
     */
    public Collection<StorageDevice> listDevice() throws SanModelException {

        // A new list, so callers may change it without touching the map.
        List<StorageDevice> ret;

        synchronized (this.devicesSync) {
            ret = new ArrayList<StorageDevice>(this.mapOfIdToDevices.values());
        }

        return ret;
    }

    /**
     * return the list of ONLINE devices
     *
     * @return
     */
    public Collection<StorageDevice> listOnlineDevices() throws SanModelException {
        // Online state is read once under the lock and may have changed by the time the caller
        // looks at it.
        List<StorageDevice> ret = new ArrayList<StorageDevice>();

        synchronized (this.devicesSync) {
            for (StorageDevice device : this.mapOfIdToDevices.values()) {
                if (device.isOnline()) {
                    ret.add(device);
                }
            }
        }
        return ret;
    }

    /**
     * Returns null for an id that is not registered.
     */
    public StorageDevice getDevice(String id) {

        StorageDevice ret;
        synchronized (this.devicesSync) {
            ret = this.mapOfIdToDevices.get(id);
        }

        return ret;
    }

    /**
     * Writes the same XML format as the array file to any path the caller gives, without touching
     * the device map or its lock.
     */
    public void writeDataDeviceToFile(Collection<StorageDevice> devs, File filepath)
            throws Exception {

        List<ArrayMetaData> infos = new ArrayList<ArrayMetaData>();

        for (StorageDevice d : devs) {
            infos.add(d.getInfo());
        }

        writeDataToFile(infos, filepath);
    }

    public void writeDataToFile(Collection<ArrayMetaData> values, File filePath)
            throws Exception {

        Document doc = makeArrayInfoDoc(values);

        writeDocToFile(doc, filePath);
    }

    /**
     * Builds <arrays> with one <array id="..."> per entry, holding a <url> element for each URL
     * followed by elements for the address fields, userid and password. A null field produces no
     * element. The password is passed through VolumeUtils.volumeIn and tagged with an encrypted
     * attribute holding VolumeUtils.version; loadDataFromFile reverses this only when that
     * attribute is present.
     */
    Document makeArrayInfoDoc(Collection<ArrayMetaData> infos) throws Exception {

        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

        Document doc = builder.newDocument();

        Element root = doc.createElement("arrays");
        //
        // still needs a doc reference
        //
        doc.appendChild(root);

        for (ArrayMetaData info : infos) {

            Element array = doc.createElement("array");

            root.appendChild(array);

            Attr idAttrb = doc.createAttribute("id");
            idAttrb.setTextContent(info.getId());

            // still needs a doc ref
            array.getAttributes().setNamedItemNS(idAttrb);


            // URLs keep their list order, which matters because reconcileDevices matches on the
            // first URL only.
            for (String url : info.getUrls()) {
                Element urlElement = doc.createElement("url");
                urlElement.appendChild(doc.createTextNode(url));
                array.appendChild(urlElement);
            }

            Element e;

            String s;
            String name;
            Attr encAttrb;

            s = info.getStreetAddr1();
            name = "streetaddr1";

            e = appendElement(doc, array, s, name);

            s = info.getStreetAddr2();
            name = "streetaddr2";
            e = appendElement(doc, array, s, name);

            s = info.getCity();
            name = "city";
            e = appendElement(doc, array, s, name);

            s = info.getState();
            name = "state";
            e = appendElement(doc, array, s, name);

            s = info.getZip();
            name = "zip";
            e = appendElement(doc, array, s, name);

            s = info.getUserId();
            name = "userid";
            e = appendElement(doc, array, s, name);

            s = info.getPasswd();
            name = "password";
            // A null password produces no element, so it reloads as null.
            if (s != null) {
                s = VolumeUtils.getInstance().volumeIn(s);

                e = appendElement(doc, array, s, name);

                // e is null only if volumeIn returned null, in which case no password element was
                // written and there is nothing to tag.
                if (e != null) {

                    encAttrb = doc.createAttribute("encrypted");
                    encAttrb.setTextContent(VolumeUtils.version);
                    // still needs a doc ref
                    e.getAttributes().setNamedItemNS(encAttrb);

                }
            }
        }
        return doc;
    }

    /**
     * Returns the new element so the caller can add attributes, or null when the value was null
     * and nothing was appended. An empty string still produces an element, with empty text.
     */
    private Element appendElement(Document doc, Element array, String s, String name) {

        Element e = null;
        if (s != null) {
            e = doc.createElement(name);
            e.appendChild(doc.createTextNode(s));
            array.appendChild(e);
        }
        return e;
    }

    /**
     * write the doc to the given file
     * @param doc -- the doc
     * @param file -- the file
     * @throws Exception
     */
    void writeDocToFile(Document doc, File file) throws Exception {

        Source source = new DOMSource(doc);

        // Opening the stream truncates any existing file, so the whole document replaces the old
        // contents.
        FileOutputStream out = new FileOutputStream(file);

        Result result = new StreamResult(out);
        Transformer xformer = TransformerFactory.newInstance().newTransformer();

        xformer.setOutputProperty(javax.xml.transform.OutputKeys.INDENT, "yes");
        xformer.transform(source, result);

        out.flush();
        out.close();
    }

    /**
     * load in a populated - could be empty xml document describing arrays. load the devices but do not run the
     * heartbeat ord load a worker
     *
     * @param file the file
     *
     * @return a map of remote devices
     */
    Map<String, StorageDevice> loadDataFromFile(File file) throws Exception {
        // A missing file is passed on as a null stream, giving an empty map. An existing stream is
        // closed in the finally even when parsing throws.
        InputStream in;

        if (file.exists()) {
            in = new FileInputStream(file);
        } else {
            in = null;
        }
        try {
            return loadDataFromFile(in);
        } finally {
            if (in != null) {
                in.close();
            }
        }

    }

    /**
     * load in a populated - could be empty xml document describing arrays. load the devices but do not run the
     * heartbeat ord load a worker
     *
     * @param in the stream to load from
     *
     * @return a map of remote devices
     */
    Map<String, StorageDevice> loadDataFromFile(InputStream in) throws Exception {

        Map<String, StorageDevice> ret = new HashMap<String, StorageDevice>();
        if (in == null) {
            return ret;
        }

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // the array file never has a doctype, so refuse one to keep external entities out
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ex) {
            // parser does not know the feature - entity expansion is still turned off below
        }
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder = factory.newDocumentBuilder();

        Document doc = builder.parse(in);

        // Uses the first arrays element found anywhere in the document. If there is none, item(0)
        // is null and the next line throws NullPointerException, which the constructor's catch
        // logs, leaving the device map empty.
        NodeList rootElem = doc.getElementsByTagName("arrays");

        Node root = rootElem.item(0);

        NodeList arrayElements = root.getChildNodes();

        // Only direct children named array are read; whitespace text nodes are named #text and
        // fall through.
        for (int i = 0; i < arrayElements.getLength(); i++) {
            Node elem = arrayElements.item(i);

            String elemName = elem.getNodeName();

            if ("array".equals(elemName)) {
                ArrayMetaData info = new ArrayMetaData();

                Node idAttr = elem.getAttributes().getNamedItem("id");

                // An array without an id is still parsed but then dropped at the end.
                if (idAttr != null) {
                    String id = idAttr.getNodeValue();

                    info.setId(id);
                }

                NodeList childNodes = elem.getChildNodes();

                for (int j = 0; j < childNodes.getLength(); j++) {
                    Node child = childNodes.item(j);


                    String value = null;
                    // The value is the text of the first child node only. <zip>12345</zip> gives
                    // "12345", while an empty element such as <city/> gives null. Children with
                    // unknown names, including whitespace, are ignored.
                    Node textElem = child.getChildNodes().item(0);
                    if (textElem != null) {
                        value = textElem.getTextContent();
                    }

                    String nodeName = child.getNodeName();

                    if ("url".equals(nodeName)) {
                        // A url element without text adds a null entry to the URL list.
                        info.addUrl(value);
                    } else  if ("streetaddr1".equals(nodeName)) {
                        info.setStreetAddr1(value);
                    } else  if ("streetaddr2".equals(nodeName)) {
                        info.setStreetAddr2(value);
                    } else  if ("city".equals(nodeName)) {
                        info.setCity(value);
                    } else  if ("state".equals(nodeName)) {
                        info.setState(value);
                    } else  if ("zip".equals(nodeName)) {
                        info.setZip(value);
                    } else if ("userid".equals(nodeName)) {
                        info.setUserId(value);
                    } else if ("password".equals(nodeName)) {

                        Node encNode = child.getAttributes().getNamedItem("encrypted");
                        String encVersion = null;
                        if (encNode != null) {
                            encVersion = encNode.getNodeValue();
                        }

                        String x = value;

                        // Only the presence of the attribute is checked, not its value; a password
                        // element without it is kept exactly as stored.
                        if (encVersion != null) {
                            x = VolumeUtils.getInstance().volumeOut(x);
                        }

                        info.setPasswd(x);
                    }
                }

                // Later arrays with the same id replace earlier ones, because the map is keyed by
                // id.
                if (info.getId() != null) {
                    ret.put(info.getId(), new StorageDevice(info));
                }
            }
        }
        return ret;
    }

    /**
     * return the number of arrays I know
     *
     * @return
     */
    public int getArrayCount() {

        // Read through JMX, so it takes the same lock as every writer.
        int ret;
        synchronized (this.devicesSync) {
            ret = this.mapOfIdToDevices.size();
        }

        return ret;
    }

    /**
     * Gives one "name : online" or "name : offline" line per device; an unnamed offline device
     * shows as "unknown : offline". The array is sized and filled under one hold of the lock so
     * the count and the entries agree. Order follows HashMap iteration and is not fixed.
     */
    public String[] getOnlineSummary() {

        String[] ret;

        synchronized (this.devicesSync) {

            ret = new String[this.mapOfIdToDevices.size()];

            int i = 0;
            for (StorageDevice d : this.mapOfIdToDevices.values()) {

                String name = d.name == null ? "unknown" : d.name;

                String online = d.isOnline() ? "online" : "offline";

                String s = name + " : " + online;
                ret[i++] = s;
            }
        }

        return ret;
    }

    /**
     * For each device a platform reports, it looks for a saved device whose first URL equals any
     * of the reported URLs. For example, a saved device with URLs [A, B] and a reported device
     * with [B] do not match, because A is compared and not B. Saved devices with no URLs never
     * match. Unmatched devices are added offline with new ids, and the file is saved once at the
     * end even when nothing was added.
     */
    private void reconcileDevices() {


        List<StorageDevice> knownDevices = getListOfDevices();

        for (StoragePlatform platform : this.platforms.values()) {

            ArrayMetaData[] devices =
                platform.getKnownDevices();

            for (ArrayMetaData device : devices) {


                boolean deviceIsKnown = false;

                for (StorageDevice known : knownDevices) {
                    if (known.getInfo().getUrls().size() > 0) {
                        final String addr = known.getInfo().getUrls().get(0);
                        for (String possibleMatch : device.getUrls()) {
                            if (possibleMatch.equals(addr)) {
                                deviceIsKnown = true;

                                break;
                            }
                        }
                    }
                }

                if (!deviceIsKnown) {
                    this.addDeviceAtStart(device);
                }
            }
        }
        this.saveArrayData();
    }

    /**
     * this should only get called for any array that is xknow but not really usable .
     * @param device
     */
    private void checkIfLsiExternalDevice(StorageDevice device) {

        // Reached only when no platform claimed the device. On success the device gets the fetched
        // name, or "unnammed" when that name is null or empty, and is flagged known but not
        // supported. A SanModelException clears that flag and leaves the name alone; any other
        // exception goes up to heartbeatAndWorkerLoad, which logs it.
        SymbolVersionFetcher fetcher = new SymbolVersionFetcher();

        try {

            fetcher.fetchVersion(device.getInfo().getUrls());
            String name = fetcher.getName();
            if( name == null || name.length() == 0){
                name = "unnammed";
            }
            device.setName(name);
            device.setKnownButNotSupported(true);
        } catch (SanModelException ex) {
            device.setKnownButNotSupported(false);
        }

    }

    /**
     * @return the featureTypesToSuppress
     */
    public Set<PremiumFeatureType> getSuppressedFeatures() {
        // Returns the manager's own set rather than a copy, so any change a caller makes changes
        // what is suppressed.
        return featureTypesToSuppress;
    }
}
