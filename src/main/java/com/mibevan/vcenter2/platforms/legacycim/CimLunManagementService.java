/*
 * Manages LUN mappings on one array. Adding and removing mappings goes through the symbol helper
 * functions, keyed by the "sr" cookies of hosts, groups and volumes, while listing all mappings
 * reads them through the CIM helper for the system path. Removal finds the mapping by matching a
 * volume reference against the mapping table in the object bundle from obCache. Each write loads
 * the cached array password into the symbol functions first.
 */
package com.mibevan.vcenter2.platforms.legacycim;

import com.mibevan.vcenter2.common.exceptions.SanModelException;
import com.mibevan.vcenter2.common.model.Host;
import com.mibevan.vcenter2.common.model.HostGroup;
import com.mibevan.vcenter2.common.model.LunMapping;
import com.mibevan.vcenter2.common.model.MappableObject;
import com.mibevan.vcenter2.common.model.Volume;
import com.mibevan.vcenter2.platforms.legacy.LegacyLunManagementService;
import com.mibevan.vcenter2.server.ByteUtils;
import com.mibevan.vcenter2.server.LunManagementService;
import com.mibevan.vcenter2.server.VCenterResourceBundle;
import com.mibevan.vcenter2.server.protocolhelpers.cim.CimProxyHelper;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.ObjectBundleCache;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.SymClientFactory;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.SymbolHelperFunctions;

import devmgr.versioned.symbol.LUNMapping;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.cim.CIMDataType;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;

public class CimLunManagementService implements LunManagementService {
    LegacyLunManagementService service;
    SymbolHelperFunctions funcs;
    CIMObjectPath sysPath;
    CimProxyHelper proxyHelper;
    ObjectBundleCache obCache;

    /**
     * Read from the resource bundle once, when the class loads, and put in front of the
     * StorageVolume and StorageSystem class names when volume paths are rebuilt.
     */
    static final String CIM_PREFIX = VCenterResourceBundle.getBundle().getString("CIMClassNamePrefix");

    public CimLunManagementService(final CimProxyHelper proxyHelper, final CIMObjectPath sysPath, final SymClientFactory client, final ObjectBundleCache obCache, final Logger debug) {
        this.obCache = obCache;
        this.sysPath = sysPath;
        this.proxyHelper = proxyHelper;
        service = new LegacyLunManagementService(client, obCache, debug);
        funcs = new SymbolHelperFunctions(client, debug);
    }

    /**
     * @inheritDoc
     */
    public void addLunMapping(final Host host, final MappableObject vol, final int lun) throws SanModelException {
        funcs.setPasswordToUse(obCache.getPassword());
        //The symbol ref of the volume or snapshot
        String volRefString = vol.getCookie("sr");
        String hostSymId = host.getCookie("sr");
        // Host and group mappings make the same symbol call; they differ only in whose sr cookie
        // gives the target reference.
        funcs.addLunMapping(hostSymId, volRefString, lun);
    }

    /**
     * @inheritDoc
     */
    public void addLunMapping(final HostGroup hostGroup, final MappableObject vol, final int lun) throws SanModelException {
        funcs.setPasswordToUse(obCache.getPassword());
        String volRefString = vol.getCookie("sr");
        String hostGroupSymId = hostGroup.getCookie("sr");
        funcs.addLunMapping(hostGroupSymId, volRefString, lun);
    }

    /**
     * @inheritDoc
     */
    public void deleteLunMapping(final LunMapping lunMapping) throws SanModelException {
        funcs.setPasswordToUse(obCache.getPassword());
        // Looks for the first table entry whose volume reference, as a hex string, equals the
        // mapping's sr cookie. The cookie is therefore treated as a volume reference, and when a
        // volume has several mappings only the first listed is removed.
        LUNMapping[] mappings = obCache.getObjectBundle().getStoragePoolBundle().getLunMapping();
        String lunMappingRefToDelete = null;
        String mappingVolRef = lunMapping.getCookie("sr");
        for (LUNMapping lm  : mappings) {
            String volRef = ByteUtils.getHexString(lm.getVolumeRef().getRefToken());
            if (volRef.equals(mappingVolRef)) {
                lunMappingRefToDelete = ByteUtils.getHexString(lm.getLunMappingRef().getRefToken());
                break;
            }
        }
        // With no match, nothing is removed and no error is raised.
        if (lunMappingRefToDelete != null) {
            funcs.removeLunMapping(lunMappingRefToDelete);
        }
    }

    /**
     * @inheritDoc
     */
    public List<LunMapping> getLunMappings() throws SanModelException {
        return proxyHelper.fetchLunMappings2(sysPath);
    }

    /**
     * Collects the mappings of the given volumes.
     * @param volumes volumes whose mappings are collected
     * @return all mappings of the volumes
     * @throws com.mibevan.vcenter2.common.exceptions.SanModelException
     */
    public List<LunMapping> getLunMappings(final List<? extends MappableObject> volumes) throws SanModelException {
        // Joins each object's own mapping list in input order without contacting the array; an
        // empty input gives an empty list.
        List<LunMapping> ret = new ArrayList<LunMapping>();
        for (MappableObject m : volumes){
            ret.addAll(m.getListOfMappings());
        }
        return ret;

    }

    private void transformVolId(final List<LunMapping> list){
        List<Volume> tmpvols = null;
        System.out.println("START CIM VOLS************");
        try{
            tmpvols = proxyHelper.fetchVolumesForArray(sysPath);
            for (Volume v : tmpvols){
                System.out.println(v.getId().toString());
            }
            System.out.println("END CIM VOLS************");

        devmgr.versioned.symbol.Volume[] symvols = obCache.getObjectBundle().getVolume();
            for (devmgr.versioned.symbol.Volume v : symvols){
                System.out.println(ByteUtils.getHexString(v.getVolumeRef().getRefToken()));
            }
            System.out.println("END SYM VOLS************");
        }catch (Throwable t){}

        for (LunMapping x : list){
            String volId = x.getVolumeId();
            //Trim off the volume ref prefix to leave just the deviceId
            String deviceId = volId.substring(HelpfullConstants.VOLID_PREFIX.length());
            // SystemName is taken from the Name key of sysPath, so that key must be present.
            CIMProperty<?> sysName = sysPath.getKey("Name");

            //Add the CIM Prefix onto the supported class names
            final CIMProperty[] keys = new CIMProperty[]{
                new CIMProperty("CreationClassName", CIMDataType.STRING_T, CIM_PREFIX + "_StorageVolume"),
                new CIMProperty("DeviceID", CIMDataType.STRING_T, deviceId),
                new CIMProperty("SystemCreationClassName", CIMDataType.STRING_T, CIM_PREFIX + "_StorageSystem"),
                new CIMProperty("SystemName", CIMDataType.STRING_T, sysName.getValue().toString()),};
            CIMObjectPath volPath = null;
            try {
                // Rebuilds the volume's CIM path on the system's host with a lower-cased namespace
                // and stores its string form as the mapping's volume ID before fetching the
                // instance. The ID is therefore replaced even when getInstance fails.
                volPath = new CIMObjectPath(sysPath.getHost(), sysPath.getNamespace().toLowerCase(), CIM_PREFIX + "_StorageVolume", keys);
                String cimId = volPath.toString();
                x.setVolumeId(cimId);
                proxyHelper.getClient().getInstance(volPath, true, true, null);
            }catch (Throwable t){
                t.printStackTrace();
                System.out.println("*****\r\n" + volPath + "\r\n*********");
            }
        }
    }

}
