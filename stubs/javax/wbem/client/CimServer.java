// Stand-in for a CIM server (part of the JSR 48 client stand-in), in process: it shows the simulated
// arrays that were added to it with AddSystem (their keys are kept in the file cim-systems.txt in the
// simulated arrays' folder, so every process sees the same list) as the CIM instances and
// associations of ArrayView, built from the arrays' state at each request, and applies the
// extrinsic methods and instance changes to them. Indication destinations, subscriptions and the
// settings made by CreateSetting live in memory. A background thread delivers indications to the
// subscribed destinations (see Indications).
package javax.wbem.client;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.cim.CIMArgument;
import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger32;
import javax.wbem.WBEMException;

import simarray.SimArrays;

final class CimServer {
    private static CimServer instance;

    /** Created instances: listener destinations, subscriptions, settings, keyed by path. */
    private final Map<CIMObjectPath, CIMInstance> created = new LinkedHashMap<CIMObjectPath, CIMInstance>();
    private String defaultSecret;
    private int settingCount;
    private Indications indications;

    static synchronized CimServer get() {
        if (instance == null) {
            instance = new CimServer();
        }
        return instance;
    }

    // ------------------------------------------------------------------ known systems

    private static File systemsFile() {
        return new File(SimArrays.dir(), "cim-systems.txt");
    }

    /** Keys of the arrays added with AddSystem, in the order they were added. */
    static synchronized List<String> systems() {
        List<String> ret = new ArrayList<String>();
        File f = systemsFile();
        if (f.isFile()) {
            try {
                for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                    if (line.trim().length() > 0 && !ret.contains(line.trim())) {
                        ret.add(line.trim());
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + f, e);
            }
        }
        return ret;
    }

    private static synchronized void writeSystems(List<String> keys) throws WBEMException {
        File f = systemsFile();
        try {
            f.getParentFile().mkdirs();
            File tmp = new File(f.getPath() + ".tmp");
            Files.write(tmp.toPath(), keys, StandardCharsets.UTF_8);
            Files.move(tmp.toPath(), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING,
                    java.nio.file.StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new WBEMException(WBEMException.CIM_ERR_FAILED, "Cannot write " + f + ": " + e);
        }
    }

    // ------------------------------------------------------------------ views

    private static String prefixOf(CIMObjectPath path) {
        String p = CimView.prefix(path == null ? null : path.getObjectName());
        return p == null || "CIM".equalsIgnoreCase(p) ? ArrayView.DEFAULT_PREFIX : p;
    }

    /** Everything the server shows, with class names of that prefix and paths in that namespace. */
    CimView view(String prefix, String namespace) {
        CimView v = new CimView(prefix, namespace);
        v.add(v.path("SystemRegistrationService", "CreationClassName", v.cls("SystemRegistrationService"), "Name",
                "SystemRegistration"), "ElementName", "System registration");
        v.add(v.path("DefaultSharedSecret", "InstanceID", prefix + ":DefaultSharedSecret"), "Secret", null);
        for (String[] filter : Indications.FILTERS) {
            v.add(v.path("IndicationFilter", "CreationClassName", v.cls("IndicationFilter"), "Name", filter[0],
                    "SystemCreationClassName", "CIM_ComputerSystem", "SystemName", "localhost"),
                    "Query", filter[1], "QueryLanguage", "DMTF:CQL");
        }
        for (String key : systems()) {
            ArrayView.build(v, key);
        }
        return v;
    }

    private CimView viewFor(CIMObjectPath path) {
        return view(prefixOf(path), path.getNamespace());
    }

    private synchronized List<CIMInstance> createdOf(String className) {
        List<CIMInstance> ret = new ArrayList<CIMInstance>();
        for (CIMInstance i : created.values()) {
            if (CimView.isA(i.getClassName(), className)) {
                ret.add(i);
            }
        }
        return ret;
    }

    synchronized CIMInstance createdInstance(CIMObjectPath path) {
        return path == null ? null : created.get(path);
    }

    // ------------------------------------------------------------------ operations

    List<CIMInstance> enumerateInstances(CIMObjectPath classPath, String[] propertyList) {
        List<CIMInstance> ret = new ArrayList<CIMInstance>();
        for (CIMInstance i : viewFor(classPath).enumerate(classPath.getObjectName())) {
            ret.add(CimView.filter(i, propertyList));
        }
        for (CIMInstance i : createdOf(classPath.getObjectName())) {
            ret.add(CimView.filter(i, propertyList));
        }
        return ret;
    }

    List<CIMInstance> associators(CIMObjectPath obj, String assocClass, String resultClass, String role,
            String resultRole, String[] propertyList) throws WBEMException {
        CimView v = viewFor(obj);
        if (v.get(obj) == null) {
            throw new WBEMException(WBEMException.CIM_ERR_NOT_FOUND, "No instance " + obj);
        }
        List<CIMInstance> ret = new ArrayList<CIMInstance>();
        for (CIMInstance i : v.associators(obj, assocClass, resultClass, role, resultRole)) {
            ret.add(CimView.filter(i, propertyList));
        }
        return ret;
    }

    List<CIMInstance> references(CIMObjectPath obj, String resultClass, String role, String[] propertyList)
            throws WBEMException {
        CimView v = viewFor(obj);
        if (v.get(obj) == null) {
            throw new WBEMException(WBEMException.CIM_ERR_NOT_FOUND, "No instance " + obj);
        }
        List<CIMInstance> ret = new ArrayList<CIMInstance>();
        for (CIMInstance i : v.references(obj, resultClass, role)) {
            ret.add(CimView.filter(i, propertyList));
        }
        return ret;
    }

    CIMInstance getInstance(CIMObjectPath path, String[] propertyList) throws WBEMException {
        CIMInstance ret = createdInstance(path);
        if (ret == null) {
            ret = viewFor(path).get(path);
        }
        if (ret == null) {
            throw new WBEMException(WBEMException.CIM_ERR_NOT_FOUND, "No instance " + path);
        }
        return CimView.filter(ret, propertyList);
    }

    /** Settings and secrets can be changed; a null property list changes every property given. */
    void modifyInstance(CIMInstance inst, String[] propertyList) throws WBEMException {
        CIMObjectPath path = inst.getObjectPath();
        String cls = CimView.localName(path.getObjectName());
        List<CIMProperty<?>> changes = new ArrayList<CIMProperty<?>>();
        for (CIMProperty<?> p : inst.getProperties()) {
            if (p != null && !p.isKey() && path.getKey(p.getName()) == null && (propertyList == null || contains(propertyList, p.getName()))) {
                changes.add(p);
            }
        }
        synchronized (this) {
            CIMInstance setting = created.get(path);
            if (setting != null) {
                created.put(path, setting.deriveInstance(changes.toArray(new CIMProperty<?>[0])));
                return;
            }
        }
        Object secret = null;
        for (CIMProperty<?> p : changes) {
            if (p.getName().equalsIgnoreCase("Secret")) {
                secret = p.getValue();
            } else {
                throw new WBEMException(WBEMException.CIM_ERR_NOT_SUPPORTED, "Property " + p.getName() + " of " + cls + " is read-only");
            }
        }
        if (cls.equalsIgnoreCase("DefaultSharedSecret")) {
            synchronized (this) {
                defaultSecret = secret == null ? null : secret.toString();
            }
        } else if (cls.equalsIgnoreCase("SharedSecret")) {
            // the array's own secret is not kept: the stand-in's arrays are reached without it
            if (ArrayView.systemKeyOf(viewFor(path), path) == null) {
                throw new WBEMException(WBEMException.CIM_ERR_NOT_FOUND, "No instance " + path);
            }
        } else {
            throw new WBEMException(WBEMException.CIM_ERR_NOT_SUPPORTED, "Cannot modify " + path);
        }
    }

    private static boolean contains(String[] list, String name) {
        for (String s : list) {
            if (s.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    synchronized String defaultSecret() {
        return defaultSecret;
    }

    /** Listener destinations and subscriptions; the path is made of the key properties given. */
    CIMObjectPath createInstance(CIMInstance inst) throws WBEMException {
        String cls = CimView.localName(inst.getClassName());
        if (!cls.equalsIgnoreCase("ListenerDestinationCIMXML") && !cls.equalsIgnoreCase("IndicationSubscription")) {
            throw new WBEMException(WBEMException.CIM_ERR_NOT_SUPPORTED, "Cannot create " + inst.getClassName());
        }
        List<CIMProperty<?>> keys = new ArrayList<CIMProperty<?>>();
        for (CIMProperty<?> p : inst.getProperties()) {
            if (p.isKey()) {
                keys.add(p);
            }
        }
        CIMObjectPath path = new CIMObjectPath(inst.getClassName(), inst.getObjectPath().getNamespace(),
                keys.toArray(new CIMProperty<?>[0]));
        synchronized (this) {
            if (created.containsKey(path)) {
                throw new WBEMException(WBEMException.CIM_ERR_ALREADY_EXISTS, "Instance exists: " + path);
            }
            if (cls.equalsIgnoreCase("IndicationSubscription")) {
                Object handler = inst.getPropertyValue("Handler");
                if (!(handler instanceof CIMObjectPath) || !created.containsKey(handler)) {
                    throw new WBEMException(WBEMException.CIM_ERR_INVALID_PARAMETER, "Unknown handler " + handler);
                }
                if (indications == null) {
                    indications = new Indications(this);
                }
            }
            created.put(path, new CIMInstance(path, inst.getProperties()));
        }
        if (cls.equalsIgnoreCase("IndicationSubscription")) {
            indications.subscribed(inst);
        }
        return path;
    }

    void deleteInstance(CIMObjectPath path) throws WBEMException {
        synchronized (this) {
            if (created.remove(path) != null) {
                return;
            }
        }
        String cls = CimView.localName(path.getObjectName());
        CimView v = viewFor(path);
        if (v.get(path) == null) {
            throw new WBEMException(WBEMException.CIM_ERR_NOT_FOUND, "No instance " + path);
        }
        if (!cls.equalsIgnoreCase("Host")) {
            throw new WBEMException(WBEMException.CIM_ERR_NOT_SUPPORTED, "Cannot delete " + path);
        }
        ArrayView.deleteHost(v, path);
    }

    synchronized List<CIMInstance> subscriptions() {
        return createdOf("CIM_IndicationSubscription");
    }

    // ------------------------------------------------------------------ methods

    static Object arg(CIMArgument<?>[] in, String name) {
        if (in != null) {
            for (CIMArgument<?> a : in) {
                if (a != null && a.getName().equalsIgnoreCase(name)) {
                    return a.getValue();
                }
            }
        }
        return null;
    }

    static void out(CIMArgument<?>[] out, int index, String name, Object value) {
        if (out != null && index < out.length) {
            out[index] = new CIMArgument<Object>(name, value instanceof CIMObjectPath
                    ? new CIMDataType(((CIMObjectPath) value).getObjectName()) : CIMDataType.OBJECT_T, value);
        }
    }

    Object invokeMethod(CIMObjectPath target, String method, CIMArgument<?>[] in, CIMArgument<?>[] out)
            throws WBEMException {
        CimView v = viewFor(target);
        if (v.get(target) == null) {
            throw new WBEMException(WBEMException.CIM_ERR_NOT_FOUND, "No instance " + target);
        }
        String cls = CimView.localName(target.getObjectName());
        if (cls.equalsIgnoreCase("SystemRegistrationService") && method.equalsIgnoreCase("AddSystem")) {
            return addSystem(v, in);
        }
        if (cls.equalsIgnoreCase("SystemRegistrationService") && method.equalsIgnoreCase("RemoveSystem")) {
            Object sys = arg(in, "System");
            String key = sys instanceof CIMObjectPath ? ArrayView.systemKeyOf(v, (CIMObjectPath) sys) : null;
            if (key == null) {
                return new UnsignedInteger32(5);
            }
            List<String> keys = systems();
            keys.remove(key);
            writeSystems(keys);
            return new UnsignedInteger32(0);
        }
        if (method.equalsIgnoreCase("CreateSetting") && CimView.isA(target.getObjectName(), "CIM_StorageCapabilities")) {
            return createSetting(v, target, out);
        }
        return ArrayView.invoke(this, v, target, method, in, out);
    }

    private UnsignedInteger32 addSystem(CimView v, CIMArgument<?>[] in) throws WBEMException {
        Object addrs = arg(in, "Addresses");
        if (!(addrs instanceof String[]) || ((String[]) addrs).length == 0) {
            return new UnsignedInteger32(5);
        }
        Object secretRef = arg(in, "secret");
        String secret = secretRef != null ? defaultSecret() : null;
        String key = ArrayView.contact(((String[]) addrs)[0], secret);
        if (key == null) {
            return new UnsignedInteger32(4);
        }
        List<String> keys = systems();
        if (!keys.contains(key)) {
            keys.add(key);
            writeSystems(keys);
        }
        Indications ind;
        synchronized (this) {
            ind = indications;
        }
        if (ind != null) {
            ind.baseline();
        }
        return new UnsignedInteger32(0);
    }

    /** A new goal setting, kept until it is deleted; its properties are those ArrayView gives. */
    private UnsignedInteger32 createSetting(CimView v, CIMObjectPath caps, CIMArgument<?>[] out) {
        CIMObjectPath path;
        synchronized (this) {
            path = v.path("StorageSetting", "InstanceID", v.prefix + ":Setting:" + (++settingCount));
        }
        List<CIMProperty<?>> props = new ArrayList<CIMProperty<?>>();
        props.add(CimView.key("InstanceID", path.getKey("InstanceID").getValue().toString()));
        props.add(CimView.prop("ElementName", "Goal"));
        props.add(CimView.prop("CapabilitiesInstance", caps));
        synchronized (this) {
            created.put(path, new CIMInstance(path, props.toArray(new CIMProperty<?>[0])));
        }
        out(out, 0, "NewSetting", path);
        return new UnsignedInteger32(0);
    }
}
