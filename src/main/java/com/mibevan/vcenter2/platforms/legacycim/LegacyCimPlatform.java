/*
 * Connects to a CIM server, decides by an array's reported version whether this platform serves
 * it, registers arrays with the CIM server and creates one LegacyCimStorageDeviceWorker per array.
 * init must run first, because it creates the cache, the version list, the CimProxyHelper that
 * every other method uses, and the event manager. Workers are kept in two maps, one by array id
 * and one by CIM system name, and both are guarded by mapSyncOb so they stay in step.
 * makeDeviceWorker finds the array with findArray, registers it through mkArray when the server
 * does not list it yet, and passes the shared proxy helper and cache to the new worker.
 */
package com.mibevan.vcenter2.platforms.legacycim;

import com.mibevan.vcenter2.common.exceptions.SanModelException;
import com.mibevan.vcenter2.common.model.ArrayMetaData;
import com.mibevan.vcenter2.server.StorageDeviceWorker;
import com.mibevan.vcenter2.server.StoragePlatform;
import com.mibevan.vcenter2.server.VCenterResourceBundle;
import com.mibevan.vcenter2.server.protocolhelpers.cim.CimProxyHelper;
import com.mibevan.vcenter2.server.protocolhelpers.cim.CimUtils;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.SymbolVersionFetcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.client.WBEMClient;

public class LegacyCimPlatform implements StoragePlatform {

    /**
     * Two-byte versions accepted by isDeviceManagedByThisPlatform; init fills it, so it is empty
     * until init runs.
     */
    private final List<byte[]> supportedVersionList = new ArrayList<byte[]>();
    private Logger debugLog;
    private CimProxyHelper proxyHelper;
    /**
     * Workers keyed by ArrayMetaData id; makeDeviceWorker reuses an entry here unless creation is
     * forced.
     */
    private final Map<String,LegacyCimStorageDeviceWorker> internalIdToWorkerMap = new HashMap<String,LegacyCimStorageDeviceWorker>();
    /**
     * The same workers keyed by CIM system name, for getDeviceWorker; always written together with
     * internalIdToWorkerMap under mapSyncOb.
     */
    private final Map<String, LegacyCimStorageDeviceWorker> systemNameToWorkerMap = new HashMap<String, LegacyCimStorageDeviceWorker>();
    private final Object mapSyncOb = new Object();
    /**
     * Class-name prefix and namespace are read from the resource bundle when the instance is
     * built; findArray uses them to name the storage system and controller classes.
     */
    private final String CIM_PREFIX = VCenterResourceBundle.getBundle().getString("CIMClassNamePrefix");
    private final String CIM_NAMESPACE = VCenterResourceBundle.getBundle().getString("CIMNamespace");
    private PlatformEventManager eventManager;
    private LegacyCimPlatformCache cacheManager;


    
    @Override
    public void init(Properties props, Logger debugLog) throws Exception {
        this.debugLog = debugLog;
        cacheManager = new LegacyCimPlatformCache(debugLog);
        supportedVersionList.add(new byte[]{(byte) 7, (byte) 35});
        supportedVersionList.add(new byte[]{(byte) 7, (byte) 50});
        supportedVersionList.add(new byte[]{(byte) 7, (byte) 60});
        supportedVersionList.add(new byte[]{(byte) 7, (byte) 70});
        supportedVersionList.add(new byte[]{(byte) 7, (byte) 75});
        supportedVersionList.add(new byte[]{(byte) 1, (byte) 75});
        // Missing properties fall back to these defaults; the URL is logged and the credentials
        // are not.
        String url = props.getProperty("cimom.url", "http://localhost:5988");
        String user = props.getProperty("cimom.user", "");
        String passwd = props.getProperty("cimom.password", "");
        debugLog.info("Using CIM URL:" + url);
        // connect must come before the event manager, which takes its client from the proxy
        // helper.
        this.connect(url, user, passwd);
        this.eventManager = new PlatformEventManager(this.proxyHelper.getClient(), this.debugLog, this);
        this.eventManager.init();
    }

    /**
     * Returns null when no worker has been made for that system name.
     */
    LegacyCimStorageDeviceWorker getDeviceWorker(String systemName) {
        synchronized(mapSyncOb){
            return systemNameToWorkerMap.get(systemName);
        }
        
    }

    private void connect(String hostUrl, String pUser, String pPassword) throws Exception{
        proxyHelper = new CimProxyHelper(pUser, pPassword, hostUrl, debugLog);
    }

    @Override
    public void deinit() {
        if (this.eventManager != null) {
            this.eventManager.deInit();
        }
    }

    @Override
    public boolean isDeviceManagedByThisPlatform(ArrayMetaData info) {
        // Asks the array for its version over all its URLs and checks that version against
        // supportedVersionList; any failure, such as an unreachable array, counts as not managed.
        boolean ret = false;
        try{
            SymbolVersionFetcher x = new SymbolVersionFetcher();
            byte[] fetchVersion = x.fetchVersion(info.getUrls());
            ret = SymbolVersionFetcher.isVersionInList(fetchVersion, supportedVersionList);
        }catch(Throwable t){
            ret = false;
        }
        return ret;
    }

    @Override
    public StorageDeviceWorker makeDeviceWorker(ArrayMetaData info) throws SanModelException {
        return makeDeviceWorker(info, false);
    }

    /**
     * With forceCreation true, a new worker replaces the entries in both maps even when one exists
     * for this id. Lookup, CIM registration and worker construction all run under mapSyncOb, so
     * concurrent callers wait for each other's CIM round trips. If the worker constructor throws,
     * the maps are left unchanged.
     */
    public StorageDeviceWorker makeDeviceWorker(ArrayMetaData info, boolean forceCreation) throws SanModelException {
        LegacyCimStorageDeviceWorker ret = null;
        synchronized(mapSyncOb){
            ret = internalIdToWorkerMap.get(info.getId());
            if ((ret == null) || forceCreation){
                // Only the first URL is used to find the array; if the CIM server does not list it
                // yet, mkArray registers it.
                CimArrayInfo data = findArray(info.getUrls().get(0));
                if (data == null){
                    data = mkArray(info);
                    if (data == null){
                        throw new SanModelException("Check availability and password entry");
                    }
                }
                ret = new LegacyCimStorageDeviceWorker(proxyHelper, info,data,debugLog, cacheManager);
                internalIdToWorkerMap.put(info.getId(), ret);
                // Keying by system name lets lookups by CIM system name reach the same worker.
                String sysName = data.getSystemName();
                systemNameToWorkerMap.put(sysName, ret);
            }
        }
        return ret;
    }

    /**
     * Registers the array with the CIM server and stores its password, returning the found array
     * or null. First the array password is written into the default shared secret; if that secret
     * cannot be read, the add step is skipped and only a lookup is done. After the add, the
     * array's own shared secret gets the same password. Failures while saving passwords are logged
     * and ignored; a SanModelException from adding or finding leaves the result null.
     */
    private CimArrayInfo mkArray(ArrayMetaData info) {
        CIMInstance defaultSharedSecret = null;
        try{
            defaultSharedSecret = proxyHelper.getDefaultSharedSecret();
            proxyHelper.setDefaultPassword(defaultSharedSecret, info.getPasswd());
        }catch(Throwable t){
            debugLog.log(Level.INFO, "Unable to save default password", t);
        }
        List<String> urls = info.getUrls();
        String[] addrs = new String[urls.size()];
        urls.toArray(addrs);
        CimArrayInfo ret = null;
        try{
            if (defaultSharedSecret != null){
                proxyHelper.addArray(addrs, defaultSharedSecret.getObjectPath());
            }
            // Looks the array up again by its first address to get the entry the server created.
            ret = findArray(addrs[0]);
            if (ret != null){
                try {
                    CIMInstance sharedSecret = proxyHelper.getSharedSecret(ret.getPath());
                    proxyHelper.setPassword(sharedSecret, info.getPasswd());
                } catch (Throwable t) {
                    debugLog.log(Level.INFO, "Unable to save password", t);
                }
            }
        }catch(SanModelException ex){
            debugLog.log(Level.SEVERE, "Add array failure", ex);
        }
        return ret;
    }

    /*
     * Matches the given address against the addresses of every controller of each array.
     */
    public CimArrayInfo findArray(String primaryIP) throws SanModelException {
        // Enumeration does not stop at the first match, so when several systems list the address,
        // the last one enumerated is returned; the result is null when none does.
        CimArrayInfo ret = null;
        try{
            WBEMClient client = proxyHelper.getClient();
            CIMObjectPath cIMObjectPath = new CIMObjectPath(CIM_PREFIX + "_StorageSystem", CIM_NAMESPACE);
            String[] props = {"name","OperationalStatus", "ElementName"};
            // Only the name, status and element name properties are requested for each storage
            // system.
            CloseableIterator<CIMInstance> systemIt = client.enumerateInstances(cIMObjectPath, true, true, true, props);
            try{
                while(systemIt.hasNext()){
                    CIMInstance systemInst = systemIt.next();
                    CimArrayInfo info = new CimArrayInfo(systemInst);
                    // Controllers are the associated storage processor systems in the
                    // group-component role; their OtherIdentifyingInfo supplies the addresses that
                    // getIpAddrs is checked against.
                    CloseableIterator<CIMInstance> controllerIt = client.associatorInstances(systemInst.getObjectPath(), "CIM_ComponentCS", CIM_PREFIX + "_StorageProcessorSystem", "GroupComponent", null, true,new String[]{"OtherIdentifyingInfo"});
                    try{
                        while(controllerIt.hasNext()){
                            CIMInstance controllerInst = controllerIt.next();
                            info.addControllerInfo(controllerInst);
                        }
                    }finally{
                        // Closing in finally releases each iterator even when reading a controller
                        // fails.
                        controllerIt.close();
                    }
                    if (info.getIpAddrs().contains(primaryIP)){
                        ret = info;
                    }
                }
            }finally{
                systemIt.close();
            }
        }catch(WBEMException e){
            debugLog.info("CIM Error in fetch Array " + e.getMessage());
            CimUtils.convertToSanModelException(e);
        }
        return ret;
    }

    @Override
    public void removeDeviceFromPlatform(ArrayMetaData data) {
        try{
            // Uses the helper's own lookup by first URL; any failure, including no matching array,
            // is only logged, so removal is best effort.
            CimArrayInfo info = proxyHelper.findArray(data.getUrls().get(0));
            proxyHelper.removeArray(info.getPath());
        }catch(Throwable t){
            debugLog.log(Level.INFO, "Error removing array", t);
        }
    }

    @Override
    public void changedProxyPassword(ArrayMetaData data) throws SanModelException {
        try {
            // Finds the array by its first URL, then writes the new password into its shared
            // secret; any failure along the way becomes a SanModelException.
            CimArrayInfo info = proxyHelper.findArray(data.getUrls().get(0));
            CIMInstance passwordInst = proxyHelper.getSharedSecret(info.getPath());
            proxyHelper.setPassword(passwordInst, data.getPasswd());
        } catch (Throwable t) {
            throw new SanModelException("Unable to change password");
        }
    }

    @Override
    public ArrayMetaData[] getKnownDevices() {
        ArrayMetaData[] ret = null;
        try{
            // Each array the CIM server knows becomes an ArrayMetaData carrying its controller
            // addresses as URLs and its user id; on any failure an empty array is returned, never
            // null.
            List<CimArrayInfo> arrays = proxyHelper.fetchArrays();
            ret = new ArrayMetaData[arrays.size()];
            for(int i = 0; i < ret.length;i++){
                CimArrayInfo info = arrays.get(i);
                ArrayMetaData x = new ArrayMetaData();
                for(String ip : info.getIpAddrs()){
                    x.addUrl(ip);
                }
                x.setUserId(info.getUserId());
                ret[i] = x;
            }
        }catch(Throwable t){
            ret = new ArrayMetaData[0];
        }
        return ret;
    }
}
