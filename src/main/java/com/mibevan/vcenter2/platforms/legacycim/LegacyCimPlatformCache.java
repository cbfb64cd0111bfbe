/*
 * Keeps cached objects for the legacy CIM workers in one in-memory map keyed by CacheKey, and owns
 * the thread pool handed out as the cache refresh service. Reads and writes are skipped for types
 * in the suppressed set, and for every type when the vcenter.disable.bundlecache system property
 * is true at construction. The instance registers itself with the platform MBean server, so the
 * suppressed set and the pool size can be changed at run time through LegacyCimPlatformCacheMBean.
 * The set and the map each have their own lock.
 */
package com.mibevan.vcenter2.platforms.legacycim;

import com.mibevan.vcenter2.common.model.ManagedObjectType;

import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.ObjectName;

public class LegacyCimPlatformCache implements LegacyCimPlatformCacheMBean{
    private static final int INIT_THREAD_POOL_SIZE = 100;
    private ThreadPoolExecutor threadPool;
    private final Map<CacheKey, Object> inMemCache = new HashMap<CacheKey, Object>();
    private Logger debugLog;
    /**
     * Volume, disk and storage pool types are never cached by default; the MBean methods can
     * change this set.
     */
    private final Set<ManagedObjectType> supressedCachedType = new HashSet<ManagedObjectType>();
    private boolean globalCacheSupress = false;

    public LegacyCimPlatformCache(Logger debugLog) {
        this.supressedCachedType.add(ManagedObjectType.voume);
        this.supressedCachedType.add(ManagedObjectType.disk);
        this.supressedCachedType.add(ManagedObjectType.storagepool);
        // Boolean.getBoolean is true only when the system property equals "true", ignoring case;
        // it is read once, so later changes to the property have no effect.
        this.globalCacheSupress = Boolean.getBoolean("vcenter.disable.bundlecache");
        this.debugLog = debugLog;
        // The pool starts with 100 core and 100 maximum threads, and its queue holds at most 100
        // waiting tasks; beyond that, the executor's default policy rejects a submission with an
        // exception.
        LinkedBlockingQueue threadQueue = new LinkedBlockingQueue(INIT_THREAD_POOL_SIZE);
        this.threadPool = new ThreadPoolExecutor(INIT_THREAD_POOL_SIZE, INIT_THREAD_POOL_SIZE, 60, TimeUnit.SECONDS, threadQueue);
        this.initMBean();
    }


    /**
     * Any earlier registration under the same name is removed first, so a newly built cache
     * replaces it; every failure here is swallowed and the cache keeps working without JMX.
     */
    private void initMBean(){
        try{
            MBeanServer server = ManagementFactory.getPlatformMBeanServer();
            ObjectName name = new ObjectName("com.mibevan.vcenter:type=LegacyCimPlatformCache");
            try{
                server.unregisterMBean(name);
            }catch(Throwable t){
            }
            server.registerMBean(this, name);
        }catch(Throwable ex){
        }
    }


    /**
     * Returns null when caching is off globally, when the key's type is suppressed, or when
     * nothing was stored. Entries stored before a type was suppressed stay in the map and become
     * visible again once the type leaves the suppressed set.
     */
    public Object getCachedObject(CacheKey key) {
        Object ret = null;
        if (this.globalCacheSupress){
            return ret;
        }
        synchronized (this.supressedCachedType) {
            if (this.supressedCachedType.contains(key.getCachedElement())) {
                return ret;
            }
        }
        synchronized (this.inMemCache) {
            ret = this.inMemCache.get(key);
        }

        return ret;
    }

    /**
     * Drops the object under the same conditions that make getCachedObject return null; otherwise
     * it replaces any value stored under an equal key. Nothing in this class removes entries.
     */
    public void putCacheObject(CacheKey key, Object objectToCache) {
        if (this.globalCacheSupress){
            return;
        }
        synchronized (this.supressedCachedType) {
            if (this.supressedCachedType.contains(key.getCachedElement())) {
                return;
            }
        }

        synchronized (this.inMemCache) {
            this.inMemCache.put(key, objectToCache);
        }
    }

    public int getTheadPoolSize() {
        return this.threadPool.getCorePoolSize();
    }

    public void setThreadPoolSize(int size) {
        // Core size must never exceed the maximum, so the order depends on the direction of the change
        if (size < this.threadPool.getCorePoolSize()) {
            // Example: going from 100 to 20, the core size drops to 20 before the maximum; going
            // from 20 to 50, the maximum rises first.
            this.threadPool.setCorePoolSize(size);
            this.threadPool.setMaximumPoolSize(size);
        } else {
            this.threadPool.setMaximumPoolSize(size);
            this.threadPool.setCorePoolSize(size);
        }
    }

    public ExecutorService getCacheRefreshService() {
        return this.threadPool;
    }

    @Override
    public String[] getSupressedCacheTypes() {
        String[] ret = null;
        synchronized(this.supressedCachedType){
            // The array is sized and filled under the lock, so a concurrent add or remove cannot
            // change the size mid-copy.
            ret = new String[this.supressedCachedType.size()];
            int i = 0;
            for(ManagedObjectType t: this.supressedCachedType){
                ret[i++] = t.name();
            }
        }
        return ret;
    }

    @Override
    public void addSupressedType(String s) {
        // valueOf throws IllegalArgumentException for a name that is not a ManagedObjectType
        // constant, leaving the set unchanged.
        ManagedObjectType t = ManagedObjectType.valueOf(s);
        synchronized(this.supressedCachedType){
            this.supressedCachedType.add(t);
        }
    }

    @Override
    public void removeSupresedType(String s) {
        ManagedObjectType t = ManagedObjectType.valueOf(s);
        synchronized(this.supressedCachedType){
            this.supressedCachedType.remove(t);
        }
    }

    @Override
    public String[] getCachedTypes() {
        // Lists every ManagedObjectType name, whether or not anything of that type is cached.
        String[] ret = new String[ManagedObjectType.values().length];
        for(int i = 0; i < ManagedObjectType.values().length;i++){
            ret[i] = ManagedObjectType.values()[i].name();
        }
        return ret;
    }

}
