/*
 * Serves one storage array for the legacy CIM platform. The constructor opens a temporary symbol
 * connection, fills in missing controller addresses, then builds the hardware, volume, host, LUN
 * and copy services over a shared ObjectBundleCache and client, and getService hands these
 * services out by interface. Events from the services pass through postEvent: cache-affecting
 * events trigger a refresh in the matching service instead of reaching the parent StorageDevice,
 * which must be set with setStorageDevice before any event is delivered. genericUpdateCache
 * compares a fresh object list with the one in LegacyCimPlatformCache and posts the differences.
 */
package com.mibevan.vcenter2.platforms.legacycim;

import com.mibevan.vcenter2.common.events.CacheAffectingGenericEvent;
import com.mibevan.vcenter2.common.events.GenericArrayServerEvent;
import com.mibevan.vcenter2.common.events.ManagedObjectUpdateEvent;
import com.mibevan.vcenter2.common.events.ModelEvent;
import com.mibevan.vcenter2.common.exceptions.DataConnectionException;
import com.mibevan.vcenter2.common.exceptions.SanModelException;
import com.mibevan.vcenter2.common.model.ArrayMetaData;
import com.mibevan.vcenter2.common.model.ManagedObject;
import com.mibevan.vcenter2.common.model.ManagedObjectType;
import com.mibevan.vcenter2.server.BasicDeviceService;
import com.mibevan.vcenter2.server.CopyServicesService;
import com.mibevan.vcenter2.server.FeatureService;
import com.mibevan.vcenter2.server.HardwareManagementService;
import com.mibevan.vcenter2.server.HostManagementService;
import com.mibevan.vcenter2.server.LunManagementService;
import com.mibevan.vcenter2.server.MiscUtils;
import com.mibevan.vcenter2.server.StorageDevice;
import com.mibevan.vcenter2.server.StorageDeviceWorker;
import com.mibevan.vcenter2.server.VolumeManagmentService;
import com.mibevan.vcenter2.server.protocolhelpers.cim.CimProxyHelper;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.ManagementPath;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.ObjectBundleCache;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.SymClientFactory;

import devmgr.versioned.symbol.Controller;
import devmgr.versioned.symbol.NetInterfaceTypeData;
import devmgr.versioned.symbol.ObjectBundle;
import devmgr.versioned.symbol.SYMbolAPIClientV1;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.cim.CIMObjectPath;

public class LegacyCimStorageDeviceWorker implements StorageDeviceWorker{

    /**
     * Array id from ArrayMetaData; it is also the array part of every CacheKey built in
     * genericUpdateCache.
     */
    String id;
    HardwareService hardware;
    CimVolumeService volumeService;
    long lastBundleFetch;
    /**
     * Shared by all services built in makeSymbolConnection; updatePassword changes its password
     * for all of them at once.
     */
    ObjectBundleCache obCache;
    ArrayMetaData info;
    Logger debugLog;
    HostManagementService hostService;
    LunManagementService lunService;
    CimCopyServices copyServices;
    /**
     * CIM entry for this array; its path identifies the array to the host, LUN and copy services.
     */
    CimArrayInfo data;
    CimProxyHelper proxyHelper;
    /**
     * Null until setStorageDevice runs; events posted before then are dropped.
     */
    StorageDevice parent;
    LegacyCimPlatformCache cacheManager;

    public LegacyCimStorageDeviceWorker(CimProxyHelper helper, ArrayMetaData info, CimArrayInfo data,  Logger debugLog, LegacyCimPlatformCache cache) throws SanModelException {
        this.cacheManager = cache;
        this.data =data;
        proxyHelper = helper;
        this.debugLog = debugLog;
        this.id = info.getId();
        this.info = info;
        // Any connection failure propagates, so no worker is made for an unreachable array.
        makeConnection();
    }

    @Override
    public void setStorageDevice(StorageDevice device) {
        this.parent = device;
    }

    public Logger getDebugLog(){
        return this.debugLog;
    }

    public CimArrayInfo getData(){
        return this.data;
    }
    
    private void makeConnection() throws SanModelException {
        makeSymbolConnection();
    }

    /**
     * The first connection only probes the array and discovers addresses; it is closed on every
     * path before the services get a new factory built from the final address list.
     */
    private void makeSymbolConnection() throws DataConnectionException {
        String[] ips = new String[info.getUrls().size()];
        info.getUrls().toArray(ips);
        ManagementPath[] paths = ManagementPath.parseAddresses(ips, true);
        SymClientFactory tmpclient = new SymClientFactory(paths);
        SYMbolAPIClientV1 connection = tmpclient.connect();
        if (connection == null){
            throw new DataConnectionException();
        }
         // Discovery runs only when exactly one address is configured; with two or more, the given
         // list is used as is.
         if (ips.length < 2){
            //Only 1 known address, look for the other controller IP address
            List<String> addrs = new ArrayList<String>();
            for(String s : ips){
                addrs.add(s);
            }
            try{
                ObjectBundle graph = connection.getObjectGraph();
                for(Controller c:graph.getController()){
                    NetInterfaceTypeData[] infs = c.getNetInterfaces();
                    for(NetInterfaceTypeData data : infs){
                        // Only interfaces on channel 1 are taken as controller management ports.
                        if (data.getEthernet().getChannel() == 1){
                            //Controller port
                            byte[] addrBits = data.getEthernet().getIpv4Address().getValue();
                            // Masking with 0xff turns each signed byte into 0 to 255, so a byte of
                            // -64 prints as 192; addresses that are not four bytes long are
                            // skipped.
                            if (addrBits.length == 4){
                                StringBuilder buf =new StringBuilder();
                                int x = addrBits[0] & 0xff;
                                String s = String.valueOf(x);
                                buf.append(s);
                                buf.append(".");
                                x = addrBits[1] & 0xff;
                                s = String.valueOf(x);
                                buf.append(s);
                                buf.append(".");
                                x = addrBits[2] & 0xff;
                                s = String.valueOf(x);
                                buf.append(s);
                                buf.append(".");
                                x = addrBits[3] & 0xff;
                                s = String.valueOf(x);
                                buf.append(s);
                                String addr = buf.toString();
                                // The configured address usually appears again here, and this
                                // check keeps it from being added twice.
                                if (!addrs.contains(addr)){
                                    addrs.add(addr);
                                }
                            }
                        }
                    }
                }
                ips = new String[addrs.size()];
                addrs.toArray(ips);
                paths = ManagementPath.parseAddresses(ips, true);
            }catch(Exception e){
                tmpclient.close(connection);
                throw new DataConnectionException("Unnabel to make a connection");
            }
         }
        tmpclient.close(connection);
        // From here on every service uses this factory and the shared obCache, which holds the
        // array password.
        SymClientFactory client = new SymClientFactory(paths);
        this.obCache = new ObjectBundleCache(client, info.getPasswd());
        volumeService = new CimVolumeService(proxyHelper, this, obCache);
        CIMObjectPath path = this.data.getPath();
        this.hostService = new CimHostManagementService(path, proxyHelper, client, obCache, debugLog);
        this.hardware = new HardwareService(proxyHelper, this, client, obCache, debugLog);
        this.lunService = new CimLunManagementService(proxyHelper, path, client, obCache, debugLog);
        this.copyServices = new CimCopyServices(this, proxyHelper, path, client, obCache, debugLog, cacheManager);
    }

    @Override
    public <T extends FeatureService> T getService(Class<T> serviceInterface) {
        T ret = null;
        // Matching is by exact class equality, so any other interface, including a subinterface,
        // yields null; the hardware and basic-device interfaces both get the same HardwareService.
        if (serviceInterface.equals(HardwareManagementService.class) || (serviceInterface.equals(BasicDeviceService.class))){
            ret = (T)hardware;
        }else if (serviceInterface.equals(VolumeManagmentService.class)){
            ret = (T)volumeService;
        }else if (serviceInterface.equals(BasicDeviceService.class)){
            ret = (T) hardware;
        }else if (serviceInterface.equals(HostManagementService.class)){
            ret = (T)this.hostService;
        }else if (serviceInterface.equals(LunManagementService.class)){
            ret = (T) this.lunService;
        }else if (serviceInterface.equals(CopyServicesService.class)){
            ret = (T) this.copyServices;
        }
        return ret;
    }

    public ArrayMetaData getInfo(){
        return this.info;
    }

    @Override
    public String getDeviceType() {
        return "cimlegacy";
    }

    @Override
    public void updatePassword(String passwd) {
        this.obCache.setPassword(passwd);
    }

    /**
     * Cache-affecting events are handled here and not forwarded; every other event reaches the
     * parent, if one is set.
     */
    void postEvent(ModelEvent evt) {
        if (this.parent != null){
            if (!this.handleCacheAffectingEvent(evt)){
                this.parent.postEvent(evt);
            }
        }
    }

    /**
     * Forwards without the cache check; genericUpdateCache uses it for the update events it
     * builds.
     */
    void postEventByPassCacheCheck(ModelEvent evt) {
        if (this.parent != null){
            this.parent.postEvent(evt);
        }
    }

    private boolean handleCacheAffectingEvent(ModelEvent evt) {
        boolean ret = false;
        // Every CacheAffectingGenericEvent is consumed, even one whose type has no case below,
        // which is then dropped without any refresh. Volume and storage pool events both refresh
        // the volume cache.
        if (evt instanceof CacheAffectingGenericEvent){
            CacheAffectingGenericEvent genEvt = (CacheAffectingGenericEvent) evt;
            switch(genEvt.getType()){
                case volcopypair:
                    this.copyServices.updateVolumeCopyCache();
                    break;
                case rvmpair:
                    this.copyServices.updateRvmCache();
                    break;
                case voume:
                case storagepool:
                    this.volumeService.updateVolCache();
                    break;
                case disk:
                    this.hardware.updateDiskCache();
                    break;
                case meleventlog:
                    this.hardware.clearCachedMelEvents();
                    break;
                case array:
                    this.hardware.updateArrayInfo();
                    break;
            }
            ret = true;
        }else if (evt instanceof GenericArrayServerEvent){

        }
        return ret;
    }
    
  
    /**
     * Compares the new list with the cached one using equals and MiscUtils.diffObs, stores the new
     * list, and posts one update event to the parent on every call. Example: cached [A,B,C] and
     * new [A,B',D], where B' equals B but its fields differ, give matchCount 2 and addCount 1, so
     * added-or-deleted is true and B' is the only pair. Three unchanged objects give matchCount 3,
     * addCount 0, false and no pairs.
     */
    void genericUpdateCache(List<? extends ManagedObject> newList, ManagedObjectType type) {
        String arrayId = id;
        CacheKey cacheKey = new CacheKey(arrayId, type);
        //Read and write of the cache are not atomic; two concurrent calls just produce a duplicate update
        Object ob = cacheManager.getCachedObject(cacheKey);
        // Null, which is also the result when the type is suppressed or caching is off, makes the
        // call report added-or-deleted with no pairs.
        List<? extends ManagedObject> cachedList = (ob != null)?(List<? extends ManagedObject>)ob:null;
        ManagedObjectUpdateEvent evt = new ManagedObjectUpdateEvent();
        evt.setType(type);
        if (cachedList != null) {
            int matchCount = 0;
            int addCount = 0;
            for (ManagedObject x : newList) {
                int index = cachedList.indexOf(x);
                if (index != -1) {
                    matchCount++;
                    ManagedObject cached = cachedList.get(index);
                    if (MiscUtils.diffObs(cached, x)){
                        evt.addPair(x);
                    }
                } else {
                    addCount++;
                }
            }
            // Fewer matches than cached entries means something was deleted; any unmatched new
            // object means something was added.
            boolean listChange = (matchCount != cachedList.size()) || (addCount > 0);
            evt.setPairsAddedOrDeleted(listChange);
        } else {
            evt.setPairsAddedOrDeleted(true);
        }
        // The new list replaces the cached one even when nothing changed, so the next call
        // compares against it.
        cacheManager.putCacheObject(cacheKey, newList);
        postEventByPassCacheCheck(evt);
    }
}
