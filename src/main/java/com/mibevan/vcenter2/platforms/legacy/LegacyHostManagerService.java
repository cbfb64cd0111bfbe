/*
 * Adapts the host-management interface to symbol calls. Hosts, host groups and host types are read
 * from the cached object bundle, and creates, deletes, moves and renames are sent through a shared
 * helper. Model ids are hex strings of the array's ref tokens, and the host and group lists are
 * rebuilt from the bundle on each call. Host type names are cached once in hostTypes and matched
 * to hosts by index. Adding a host from a request can first create its group, then adds each port,
 * mapping the port's model class to a symbol interface type.
 */
package com.mibevan.vcenter2.platforms.legacy;

import com.mibevan.vcenter2.common.exceptions.SanModelException;
import com.mibevan.vcenter2.common.model.CreateNewHostRequest;
import com.mibevan.vcenter2.common.model.FibreHbaPort;
import com.mibevan.vcenter2.common.model.GenericHostPort;
import com.mibevan.vcenter2.common.model.HbaPort;
import com.mibevan.vcenter2.common.model.Host;
import com.mibevan.vcenter2.common.model.HostGroup;
import com.mibevan.vcenter2.common.model.HostType;
import com.mibevan.vcenter2.common.model.IScsiHbaPort;
import com.mibevan.vcenter2.common.model.SasHbaPort;
import com.mibevan.vcenter2.common.model.ScsiHbaPort;
import com.mibevan.vcenter2.server.ByteUtils;
import com.mibevan.vcenter2.server.HostManagementService;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.ObjectBundleCache;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.SymClientFactory;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.SymbolHelperFunctions;

import devmgr.versioned.symbol.Cluster;
import devmgr.versioned.symbol.HostPort;
import devmgr.versioned.symbol.IOInterfaceType;
import devmgr.versioned.symbol.ObjectBundle;
import devmgr.versioned.symbol.StoragePoolBundle;
import devmgr.versioned.symbol.UnicodeTranslator;
import devmgr.versioned.symbol.UserAssignedLabel;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

public class LegacyHostManagerService implements HostManagementService {

    Charset utf16 = Charset.forName("UTF-16");
    SymClientFactory client;
    SymbolHelperFunctions funcs;
    /**
     * Filled from the array's host-type labels on the first getHostTypes call. A type's index is
     * its position in that label array, which is how getHosts and addHost refer to types.
     */
    protected final List<HostType> hostTypes = new ArrayList();
    Logger debugLog;
    ObjectBundleCache obCache;
    HashMap<String,Integer> htNameToStringMap = new HashMap();

    public LegacyHostManagerService(SymClientFactory client, ObjectBundleCache obCache, Logger debug) {
        this.client = client;
        debugLog = debug;
        this.obCache = obCache;
        funcs = new SymbolHelperFunctions(client, debugLog);
    }

    @Override
    public void addHostGroup(String groupName) throws SanModelException {
        funcs.addHostGroup(groupName);
    }

    /**
     * The list is filled under its own lock, so concurrent first calls load it only once. Later
     * calls return the same list instance without rereading the bundle. If the bundle has no
     * host-type labels, the list stays empty and the load runs again on the next call.
     */
    @Override
    public List<HostType> getHostTypes() throws SanModelException {

        synchronized (hostTypes) {
            if (hostTypes.size() == 0) {
                UserAssignedLabel[] labels = obCache.getObjectBundle().getSa().getHostType();
                int index = 0;
                for (UserAssignedLabel l : labels) {
                    String s = UnicodeTranslator.getString(l.getValue());
                    HostType x = new HostType(s, index++);
                    hostTypes.add(x);
                }
            }
        }

        return this.hostTypes;
    }

    /**
     * A given group takes precedence over a new group name. A new group is created only when no
     * group is given and the name is non-empty; with neither, the host is added with a null group
     * ref. The host is created first and its returned id is used to add each port in order, so a
     * port that fails partway leaves the host and its earlier ports on the array.
     */
    @Override
    public void addHost(CreateNewHostRequest request) throws SanModelException {

        funcs.setPasswordToUse(obCache.getPassword());

        String hgSymRef = null;
        HostGroup hgToUse = request.getGroupToUse();
        String newHostGroupName = request.getNewHostGroupName();

        if (hgToUse != null) {
            hgSymRef = hgToUse.getId();
        } else if ((newHostGroupName != null) && (newHostGroupName.length() > 0)) {
            hgSymRef = funcs.addHostGroup(newHostGroupName);
        }

        // The array is given the host type's index, as assigned in getHostTypes, not its name.
        int typeIdNum = request.getHostType().getIndex();
        String hostId = funcs.addHost(request.getName(), hgSymRef, typeIdNum);

        for (GenericHostPort p : request.getPorts()) {
            addHostPort(hostId, p.getPortInfo());
        }
    }

    /**
     * hostTypeId must be a decimal host-type index; otherwise Integer.parseInt throws
     * NumberFormatException.
     */
    @Override
    public void addHost(String hostName, String hostTypeId, HostGroup hostGroup) throws SanModelException {
        funcs.setPasswordToUse(obCache.getPassword());
        funcs.addHost(hostName, hostGroup.getId(), Integer.parseInt(hostTypeId));
    }

    /**
     * Same as the overload above, but with a null group ref.
     */
    @Override
    public void addHost(String hostName, String hostTypeId) throws SanModelException {
        funcs.setPasswordToUse(obCache.getPassword());
        funcs.addHost(hostName, null, Integer.parseInt(hostTypeId));
    }

    @Override
    public void addHostPort(Host host, HbaPort port) throws SanModelException {
        this.addHostPort(host.getId(), port);
    }

    /**
     * Only FibreHbaPort, IScsiHbaPort and SasHbaPort map to an interface type. Any other HbaPort,
     * such as a ScsiHbaPort, throws SanModelException before anything is sent to the helper.
     */
    protected void addHostPort(String hostRef, HbaPort port) throws SanModelException {
        this.funcs.setPasswordToUse(obCache.getPassword());
        IOInterfaceType portType = null;

        if (port instanceof FibreHbaPort) {
            portType = SymbolHelperFunctions.PortTypeFibre;
        } else if (port instanceof IScsiHbaPort) {
            portType = SymbolHelperFunctions.PortTypeIScsi;
        } else if (port instanceof SasHbaPort) {
            portType = SymbolHelperFunctions.PortTypeSas;
        }

        if (portType != null) {
            this.funcs.addHostPort(hostRef, port.getLabel(), port.getAddressId(), portType);
        } else
            throw new SanModelException("Unable to convert host port type");
    }

    @Override
    public void deleteHost(Host host) throws SanModelException {
        funcs.setPasswordToUse(obCache.getPassword());
        funcs.removeHost(host.getId());
    }

    @Override
    public void deleteHostGroup(HostGroup hostGroup) throws SanModelException {
        funcs.setPasswordToUse(obCache.getPassword());
        funcs.removeHostGroup(hostGroup.getId());
    }

    /**
     * The default group always comes first, with the helper's default id and the fixed name
     * "Default Group". It is followed by one group per cluster in bundle order.
     */
    @Override
    public List<HostGroup> getHostGroups() throws SanModelException {
        ArrayList<HostGroup> groupList = new ArrayList();

        HostGroup defaultGroup = new HostGroup(SymbolHelperFunctions.getDefaultGroupId(), "Default Group");
        defaultGroup.setDefaultGroup(true);
        groupList.add(defaultGroup);

        ObjectBundle graph = this.obCache.getObjectBundle();
        StoragePoolBundle stb = graph.getStoragePoolBundle();
        Cluster clusters[] = stb.getCluster();

        for (Cluster cluster : clusters) {
            String clusterId = ByteUtils.getHexString(cluster.getClusterRef().getRefToken());
            String name = UnicodeTranslator.getString(cluster.getLabel().getValue());
            HostGroup group = new HostGroup(clusterId, name);
            groupList.add(group);
        }

        return groupList;
    }

    /**
     * Each host's ports are found by scanning every host port and comparing hex strings of host
     * refs, so the work grows with hosts times ports. A host whose type index matches no cached
     * type gets an empty type name, and ports that createHbaPort cannot map are left out.
     */
    @Override
    public List<Host> getHosts() throws SanModelException {
        List<HostType> hostTypes = this.getHostTypes();
        ArrayList<Host> hostList = new ArrayList();

        ObjectBundle graph = this.obCache.getObjectBundle();
        StoragePoolBundle stb = graph.getStoragePoolBundle();
        HostPort hostPorts[] = stb.getHostPort();
        devmgr.versioned.symbol.Host hosts[] = stb.getHost();
        for (devmgr.versioned.symbol.Host host : hosts) {
            String hostId = ByteUtils.getHexString(host.getHostRef().getRefToken());
            int hostTypeIndex = host.getHostTypeIndex();
            String hostType = "";
            for (HostType ht : hostTypes) {
                if (ht.getIndex() == hostTypeIndex) {
                    hostType = ht.getName();
                    break;
                }
            }
            String name = UnicodeTranslator.getString(host.getLabel().getValue());
            // The group id is the hex form of the host's cluster ref, the same form getHostGroups
            // uses for its HostGroup ids.
            String groupId = ByteUtils.getHexString(host.getClusterRef().getRefToken());

            List<HbaPort> portList = new ArrayList();
            for (HostPort hp : hostPorts) {
                String portHostId = ByteUtils.getHexString(hp.getHostRef().getRefToken());
                if (hostId.equals(portHostId)) {
                    HbaPort hbaPort = createHbaPort(hp);
                    if (hbaPort != null) {
                        portList.add(hbaPort);
                    }
                }
            }

            Host hostEntry = new Host(hostId, name, hostType, groupId, portList);
            hostList.add(hostEntry);
        }

        return hostList;
    }

    /**
     * Returns null for any interface type value outside the four cases, for example 3, and
     * getHosts drops such ports. The iSCSI initiator node name is decoded from its raw bytes as
     * UTF-8.
     */
    public static HbaPort createHbaPort(HostPort hp) {
        HbaPort hbaPort = null;
        String portId = ByteUtils.getHexString(hp.getHostPortRef().getRefToken());
        String portName = UnicodeTranslator.getString(hp.getLabel().getValue());

        IOInterfaceType hostPortType = hp.getPortId().getIoInterfaceType();
        // raw IOInterfaceType values: 1 = SCSI, 2 = Fibre, 4 = SAS, 5 = iSCSI
        switch ((int) hostPortType.getValue()) {
            case 2:
                String wwnn = ByteUtils.getHexString(hp.getPortId().getPortName());
                String wwpn = ByteUtils.getHexString(hp.getPortId().getPortName());
                hbaPort = new FibreHbaPort(portId, wwnn, wwpn, portName);
                break;
            case 1:
                hbaPort = new ScsiHbaPort(portId, "LSI");
                break;
            case 4:
                String sasAddr = ByteUtils.getHexString(hp.getPortId().getSasPortName().getValue());
                hbaPort = new SasHbaPort(portId, sasAddr, portName);
                break;
            case 5:
                String iqn = new String(hp.getPortId().getIscsiPortName().getInitiatorNodeName().getValue(), StandardCharsets.UTF_8);
                hbaPort = new IScsiHbaPort(portId, iqn, portName);
                break;
        }

        return hbaPort;
    }

    @Override
    public void moveHostToGroup(Host host, HostGroup hostGroup) throws SanModelException {
        this.funcs.moveHostToGroup(hostGroup.getId(), host.getId());
    }

    @Override
    public void renameHost(Host host, String newHostName) throws SanModelException {
        this.funcs.renameHost(host, newHostName);
    }

    @Override
    public void renameHostGroup(HostGroup group, String newGroup) throws SanModelException {
        this.funcs.renameGroup(group, newGroup);
    }

    @Override
    public List<HbaPort> getUnconfiguredHostPorts() throws SanModelException {
        return funcs.getUnusedHbaPorts();
    }
}
