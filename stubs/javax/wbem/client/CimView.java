// Stand-in for a CIM server (part of the JSR 48 client stand-in): the instances and associations
// that the server shows at one moment, with the class rules the requests are matched by. Class
// names are "<prefix>_<Name>": any prefix the client asks with names the same class, and a "CIM_"
// name also matches the classes that derive from that standard class (table PARENTS).
package javax.wbem.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;

final class CimView {
    private static final Map<String, Set<String>> PARENTS = new HashMap<String, Set<String>>();

    private static void parents(String cls, String... standard) {
        PARENTS.put(cls.toLowerCase(), new HashSet<String>(Arrays.asList(standard)));
    }

    static {
        parents("StorageSystem", "computersystem", "system");
        parents("StorageProcessorSystem", "computersystem", "system");
        parents("Enclosure", "physicalpackage", "chassis");
        parents("DiskDrive", "diskdrive", "mediaaccessdevice", "logicaldevice");
        parents("DiskExtent", "storageextent");
        parents("ParentStoragePool", "storagepool");
        parents("StoragePool", "storagepool");
        parents("StorageVolume", "storagevolume", "storageextent");
        parents("SnapshotVolume", "storagevolume", "storageextent");
        parents("AccessVolume", "storagevolume", "storageextent");
        parents("RemoteReplicationLog", "storageextent");
        parents("FreeExtent", "storageextent");
        parents("StorageRedundancySet", "redundancyset");
        parents("Host", "systemspecificcollection", "collection");
        parents("Cluster", "systemspecificcollection", "collection");
        parents("HostInitiatorPort", "storagehardwareid");
        parents("InitiatorSettingData", "settingdata");
        parents("FeatureSetting", "settingdata");
        parents("FCPort", "fcport", "logicalport");
        parents("SASPort", "sasport", "logicalport");
        parents("iSCSIProtocolEndpoint", "iscsiprotocolendpoint", "protocolendpoint");
        parents("SCSIProtocolController", "scsiprotocolcontroller", "protocolcontroller");
        parents("StorageCapabilities", "storagecapabilities", "capabilities");
        parents("StoragePoolCapabilities", "storagecapabilities", "capabilities");
        parents("StorageSetting", "storagesetting", "settingdata");
        parents("StorageConfigurationService", "storageconfigurationservice", "service");
        parents("SharedSecretService", "sharedsecretservice", "service");
        parents("SystemRegistrationService", "service");
        parents("SharedSecret", "sharedsecret", "credential");
        parents("DefaultSharedSecret", "sharedsecret", "credential");
        parents("ComponentCS", "componentcs", "systemcomponent", "component");
        parents("StorageSystemDevice", "systemdevice", "systemcomponent", "component");
        parents("StorageProcessorDevice", "systemdevice", "systemcomponent", "component");
        parents("HostedStoragePool", "hostedstoragepool", "systemcomponent", "component");
        parents("HostedCollection", "hostedcollection", "hosteddependency", "dependency");
        parents("MemberOfCollection", "memberofcollection");
        parents("IsSpare", "isspare", "dependency");
        parents("SystemPackaging", "systempackaging", "dependency");
        parents("ElementCapabilities", "elementcapabilities");
        parents("HostedService", "hostedservice", "hosteddependency", "dependency");
        parents("SharedSecretIsShared", "dependency");
        parents("AssociatedRemainingExtent", "associatedremainingextent", "component");
        parents("AssociatedMemory", "associatedmemory", "dependency");
        parents("InitiatorElementSettingData", "elementsettingdata");
        parents("FeatureElementSettingData", "elementsettingdata");
        parents("LUNMapping", "protocolcontrollerforunit", "protocolcontrollerfordevice", "dependency");
        parents("AllocatedFromStoragePool", "allocatedfromstoragepool", "dependency");
        parents("RemoteMirrorSynchronized", "storagesynchronized", "synchronized");
        parents("SnapshotSynchronized", "storagesynchronized", "synchronized");
        parents("VolumeCopySynchronized", "storagesynchronized", "synchronized");
    }

    /** The class name without its prefix: SAN_StorageVolume gives StorageVolume. */
    static String localName(String className) {
        int i = className.indexOf('_');
        return i < 0 ? className : className.substring(i + 1);
    }

    /** The prefix of a class name (text before the first '_'), or null. */
    static String prefix(String className) {
        int i = className == null ? -1 : className.indexOf('_');
        return i < 0 ? null : className.substring(0, i);
    }

    /** True when an instance of actualClass is an instance of the requested class. */
    static boolean isA(String actualClass, String requested) {
        if (requested == null) {
            return true;
        }
        String actual = localName(actualClass);
        String want = localName(requested);
        if (actual.equalsIgnoreCase(want)) {
            return true;
        }
        Set<String> p = PARENTS.get(actual.toLowerCase());
        return "CIM".equalsIgnoreCase(prefix(requested)) && p != null && p.contains(want.toLowerCase());
    }

    /** One association instance between two objects. */
    static final class Link {
        final String assocClass;
        final String role1;
        final CIMObjectPath end1;
        final String role2;
        final CIMObjectPath end2;
        final CIMInstance instance;

        Link(String assocClass, String role1, CIMObjectPath end1, String role2, CIMObjectPath end2, CIMInstance instance) {
            this.assocClass = assocClass;
            this.role1 = role1;
            this.end1 = end1;
            this.role2 = role2;
            this.end2 = end2;
            this.instance = instance;
        }
    }

    final String prefix;
    final String namespace;
    private final Map<CIMObjectPath, CIMInstance> instances = new LinkedHashMap<CIMObjectPath, CIMInstance>();
    private final List<Link> links = new ArrayList<Link>();

    CimView(String prefix, String namespace) {
        this.prefix = prefix;
        this.namespace = namespace;
    }

    static CIMProperty<String> key(String name, String value) {
        return new CIMProperty<String>(name, CIMDataType.STRING_T, value, true, false, null);
    }

    static CIMProperty<Object> prop(String name, Object value) {
        return new CIMProperty<Object>(name, CIMDataType.OBJECT_T, value);
    }

    String cls(String localName) {
        return prefix + "_" + localName;
    }

    /** A path of this view's namespace; keys are name, value pairs. */
    CIMObjectPath path(String localName, String... keyValues) {
        CIMProperty<?>[] keys = new CIMProperty<?>[keyValues.length / 2];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = key(keyValues[2 * i], keyValues[2 * i + 1]);
        }
        return new CIMObjectPath(cls(localName), namespace, keys);
    }

    /** Adds an instance at the path; props are name, value pairs. */
    CIMObjectPath add(CIMObjectPath path, Object... props) {
        List<CIMProperty<?>> all = new ArrayList<CIMProperty<?>>(Arrays.asList(path.getKeys()));
        for (int i = 0; i < props.length; i += 2) {
            all.add(prop((String) props[i], props[i + 1]));
        }
        instances.put(path, new CIMInstance(path, all.toArray(new CIMProperty<?>[0])));
        return path;
    }

    /** Adds an association (role1 = end1, role2 = end2) with extra properties (name, value pairs). */
    void link(String assocLocalName, String role1, CIMObjectPath end1, String role2, CIMObjectPath end2, Object... props) {
        CIMProperty<?>[] keys = {
            new CIMProperty<CIMObjectPath>(role1, new CIMDataType(end1.getObjectName()), end1, true, false, null),
            new CIMProperty<CIMObjectPath>(role2, new CIMDataType(end2.getObjectName()), end2, true, false, null)};
        CIMObjectPath path = new CIMObjectPath(cls(assocLocalName), namespace, keys);
        List<CIMProperty<?>> all = new ArrayList<CIMProperty<?>>(Arrays.asList(keys));
        for (int i = 0; i < props.length; i += 2) {
            all.add(prop((String) props[i], props[i + 1]));
        }
        links.add(new Link(cls(assocLocalName), role1, end1, role2, end2,
                new CIMInstance(path, all.toArray(new CIMProperty<?>[0]))));
    }

    /**
     * An unknown path gives null in this stub, unlike a CIM server, whose GetInstance fails with
     * CIM_ERR_NOT_FOUND. Association instances are searched only after the plain instances give no
     * match.
     */
    CIMInstance get(CIMObjectPath path) {
        CIMInstance ret = instances.get(path);
        if (ret == null) {
            for (Link l : links) {
                if (l.instance.getObjectPath().equals(path)) {
                    return l.instance;
                }
            }
        }
        return ret;
    }

    List<CIMInstance> enumerate(String className) {
        List<CIMInstance> ret = new ArrayList<CIMInstance>();
        for (CIMInstance i : instances.values()) {
            if (isA(i.getClassName(), className)) {
                ret.add(i);
            }
        }
        for (Link l : links) {
            if (isA(l.assocClass, className)) {
                ret.add(l.instance);
            }
        }
        return ret;
    }

    List<CIMInstance> associators(CIMObjectPath obj, String assocClass, String resultClass, String role, String resultRole) {
        List<CIMInstance> ret = new ArrayList<CIMInstance>();
        for (Link l : links) {
            if (!isA(l.assocClass, assocClass)) {
                continue;
            }
            for (int side = 0; side < 2; side++) {
                CIMObjectPath here = side == 0 ? l.end1 : l.end2;
                String hereRole = side == 0 ? l.role1 : l.role2;
                String thereRole = side == 0 ? l.role2 : l.role1;
                if (here.equals(obj) && (role == null || role.equalsIgnoreCase(hereRole))
                        && (resultRole == null || resultRole.equalsIgnoreCase(thereRole))) {
                    CIMInstance there = instances.get(side == 0 ? l.end2 : l.end1);
                    if (there != null && isA(there.getClassName(), resultClass) && !ret.contains(there)) {
                        ret.add(there);
                    }
                }
            }
        }
        return ret;
    }

    List<CIMInstance> references(CIMObjectPath obj, String resultClass, String role) {
        List<CIMInstance> ret = new ArrayList<CIMInstance>();
        for (Link l : links) {
            if (isA(l.assocClass, resultClass) && ((l.end1.equals(obj) && (role == null || role.equalsIgnoreCase(l.role1)))
                    || (l.end2.equals(obj) && (role == null || role.equalsIgnoreCase(l.role2))))) {
                ret.add(l.instance);
            }
        }
        return ret;
    }

    /** The instance with only the named properties (all when the list is null); keys stay in the path. */
    static CIMInstance filter(CIMInstance inst, String[] propertyList) {
        if (propertyList == null) {
            return inst;
        }
        List<CIMProperty<?>> ret = new ArrayList<CIMProperty<?>>();
        for (CIMProperty<?> p : inst.getProperties()) {
            for (String name : propertyList) {
                if (p.getName().equalsIgnoreCase(name)) {
                    ret.add(p);
                    break;
                }
            }
        }
        return new CIMInstance(inst.getObjectPath(), ret.toArray(new CIMProperty<?>[0]));
    }
}
