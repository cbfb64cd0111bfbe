/*
 * Manages hosts, host groups and host ports on one storage array over two channels. Listing hosts
 * and groups and deleting hosts go through the CIM helper against the system path. Host types,
 * creation, port addition, group deletion and moves go through the symbol helper functions. Model
 * objects carry their symbol reference in the "sr" cookie, which is what the symbol calls take.
 * Each method that changes state through the symbol functions first loads the cached array
 * password into them, so that call must come before the operation.
 */
package com.mibevan.vcenter2.platforms.legacycim;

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
import com.mibevan.vcenter2.server.HostManagementService;
import com.mibevan.vcenter2.server.protocolhelpers.cim.CimProxyHelper;
import com.mibevan.vcenter2.server.protocolhelpers.cim.CimUtils;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.ObjectBundleCache;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.SymClientFactory;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.SymbolHelperFunctions;

import devmgr.versioned.symbol.IOInterfaceType;
import devmgr.versioned.symbol.UnicodeTranslator;
import devmgr.versioned.symbol.UserAssignedLabel;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.cim.CIMObjectPath;
import javax.wbem.WBEMException;

public class CimHostManagementService implements HostManagementService{
    CimProxyHelper helper;
    CIMObjectPath sysPath;
    SymbolHelperFunctions funcs;
    /**
     * Supplies both the object bundle read for host types and the password pushed into funcs
     * before each write.
     */
    ObjectBundleCache obCache;

    public CimHostManagementService(final CIMObjectPath path, final CimProxyHelper helper, final SymClientFactory client, final ObjectBundleCache obCache, final Logger debug){
        this.helper = helper;
        sysPath = path;
        this.obCache = obCache;
        // funcs belongs to this service alone; its password is set on each call, not here.
        funcs = new SymbolHelperFunctions(client, debug);
    }

    public List<HostType> getHostTypes() throws SanModelException {
        return getHostTypesSym();
    }

    private List<HostType> getHostTypesCim() throws SanModelException{
        return helper.fetchHostTypes(sysPath);
    }

    /**
     * Builds host types from the array's host-type label table, using each label's position as the
     * type index. Null or empty labels are skipped but still use up an index, so labels ["A", "",
     * "B"] give A with index 0 and B with index 2.
     */
    private List<HostType> getHostTypesSym() throws SanModelException {
        List<HostType> hostTypes = new ArrayList<HostType>();
        UserAssignedLabel[] labels = obCache.getObjectBundle().getSa().getHostType();
        for (int i = 0; i < labels.length;i++){
            UserAssignedLabel l = labels[i];
            String s = UnicodeTranslator.getString(l.getValue());
            if (s != null && s.length() > 0){
                HostType x = new HostType(s,i);
                hostTypes.add(x);
            }
        }
        return hostTypes;
    }

    public List<HostGroup> getHostGroups() throws SanModelException {
        return helper.fetchHostGroups(sysPath);
    }

    public List<Host> getHosts() throws SanModelException {
        return helper.fetchHosts(sysPath);
    }

    /**
     * Resolves the host group first. An existing group's sr cookie comes first; otherwise a
     * non-empty new group name creates that group; otherwise the host is added with a null group
     * reference. The host type is passed by its index.
     */
    public void addHost(final CreateNewHostRequest request) throws SanModelException {
        funcs.setPasswordToUse(obCache.getPassword());
        String hgSymRef = null;

        HostGroup hgToUse = request.getGroupToUse();
        String newHostGroupName = request.getNewHostGroupName();
        if (hgToUse != null){
            hgSymRef = hgToUse.getCookie("sr");
        }else if (newHostGroupName != null && newHostGroupName.length() > 0){
            // The group is created in its own call before the host, so a failure in the later
            // addHost leaves the new group on the array.
            hgSymRef = funcs.addHostGroup(newHostGroupName);
        }

        int typeIdNum = request.getHostType().getIndex();

        String hostId = funcs.addHost(request.getName(), hgSymRef, typeIdNum);

        // Ports are attached to the returned host reference only after the host exists.
        for (GenericHostPort p : request.getPorts()){
            addHostPort(hostId, p.getPortInfo());
        }

    }

    public void addHost(final String name, final String hostTypeId, final HostGroup hostGroup) throws SanModelException {
        funcs.setPasswordToUse(obCache.getPassword());
        String hgSymRef = null;
        if (hostGroup != null){
            hgSymRef = hostGroup.getCookie("sr");
        }
        // hostTypeId must be a decimal integer string; anything else throws NumberFormatException
        // before funcs.addHost is reached.
        int typeIdNum = Integer.parseInt(hostTypeId);
        funcs.addHost(name, hgSymRef, typeIdNum);
    }

    public void addHost(final String name, final String hostTypeId) throws SanModelException {
        funcs.setPasswordToUse(obCache.getPassword());
        funcs.addHost(name, null, Integer.parseInt(hostTypeId));
    }

    public void addHostGroup(final String name) throws SanModelException {
        funcs.setPasswordToUse(obCache.getPassword());
        funcs.addHostGroup(name);
    }

    public void addHostPort(final Host host, final HbaPort port) throws SanModelException{
        addHostPort(host.getCookie("sr"), port);
    }

    /**
     * Maps the port's class to a symbol interface type, checking fibre, then iSCSI, then SAS. A
     * port that matches none of them is ignored without error.
     */
    protected void addHostPort(final String symRef, final HbaPort port) throws SanModelException {
        funcs.setPasswordToUse(obCache.getPassword());
        IOInterfaceType portType = null;
        if (port instanceof FibreHbaPort){
            portType = funcs.PortTypeFibre;
        }else if(port instanceof IScsiHbaPort){
            portType = funcs.PortTypeIScsi;
        }else if(port instanceof SasHbaPort){
            portType = funcs.PortTypeSas;
        }

        if (portType != null){
            funcs.addHostPort(symRef, port.getLabel(), port.getAddressId(), portType);
        }
    }

    public void deleteHost(final Host host) throws SanModelException {
        // Unlike the other writes, deletion uses CIM: the host's id is parsed as a CIM object path
        // string, and that instance is deleted through the helper's client.
        CIMObjectPath hostPath = new CIMObjectPath(host.getId());

        try {
            helper.getClient().deleteInstance(hostPath);
        } catch (WBEMException ex) {
            CimUtils.convertToSanModelException(ex);
        }
    }

    public void deleteHostGroup(final HostGroup hostGroup) throws SanModelException {
        funcs.setPasswordToUse(obCache.getPassword());
        String symRef = hostGroup.getCookie("sr");
        funcs.removeHostGroup(symRef);
    }

    /**
     * A read, so the password is not loaded first.
     */
    public List<HbaPort> getUnconfiguredHostPorts() throws SanModelException{
        return funcs.getUnusedHbaPorts();
    }

    public void moveHostToGroup(final Host host, final HostGroup group) throws SanModelException{
        funcs.setPasswordToUse(obCache.getPassword());
        String symRef = host.getCookie("sr");
        String groupRef = group.getCookie("sr");
        // The group reference is passed before the host reference.
        funcs.moveHostToGroup(groupRef, symRef);
    }


    public void renameHost(final Host host, final String name) throws SanModelException {
        funcs.setPasswordToUse(obCache.getPassword());
        host.getCookie("sr");
        throw new UnsupportedOperationException("Rename Host not supported yet.");
    }

    public void renameHostGroup(final HostGroup hostGroup, final String name) throws SanModelException {
        funcs.setPasswordToUse(obCache.getPassword());
        hostGroup.getCookie("sr");
        throw new UnsupportedOperationException("Rename Group not supported yet.");
    }


}
