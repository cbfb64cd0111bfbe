/*
 * Manages volumes and storage pools for one array through a CIM proxy, and keeps read results in
 * the device worker's shared cache. Reads go through private getters that either return the cached
 * list or fetch a fresh one from the proxy. A fresh fetch is enriched with data from the symbol
 * object bundle before it is cached: repository flags for volumes, and states for pools. Every
 * create, delete or rename call goes to the proxy first and then calls the matching getter with
 * the cache off, so the cache is rebuilt right after the change.
 */
package com.mibevan.vcenter2.platforms.legacycim;

import com.mibevan.vcenter2.common.exceptions.SanModelException;
import com.mibevan.vcenter2.common.model.AccessVolume;
import com.mibevan.vcenter2.common.model.DiskDrive;
import com.mibevan.vcenter2.common.model.FreeExtent;
import com.mibevan.vcenter2.common.model.ManagedObjectType;
import com.mibevan.vcenter2.common.model.RaidLevel;
import com.mibevan.vcenter2.common.model.StoragePool;
import com.mibevan.vcenter2.common.model.Volume;
import com.mibevan.vcenter2.common.model.VolumeGroupState;
import com.mibevan.vcenter2.common.model.VolumeStatus;
import com.mibevan.vcenter2.common.model.VolumeType;
import com.mibevan.vcenter2.server.ByteUtils;
import com.mibevan.vcenter2.server.VolumeManagmentService;
import com.mibevan.vcenter2.server.protocolhelpers.cim.CimProxyHelper;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.EnumConverters;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.ObjectBundleCache;

import devmgr.versioned.symbol.MetadataVolume;
import devmgr.versioned.symbol.ObjectBundle;
import devmgr.versioned.symbol.SnapshotVolume;
import devmgr.versioned.symbol.VolumeGroup;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.cim.CIMObjectPath;

public class CimVolumeService implements VolumeManagmentService
{
	Charset utf16 = Charset.forName("UTF-16");
	LegacyCimStorageDeviceWorker device;
	CimProxyHelper proxyHelper;
	CIMObjectPath arrayPath;
	ObjectBundleCache obCache;
    private LegacyCimPlatformCache cacheManager;
    /**
     * Public getters pass this flag to the private getters; setting it false makes every read go
     * to the proxy, though the result is still written back to the cache.
     */
    boolean defaultToUseCache = true;

    /**
     * The cache manager is taken from the worker, so entries are shared with any other service
     * that uses the same worker.
     */
    public CimVolumeService(CimProxyHelper proxyHelper, LegacyCimStorageDeviceWorker device, ObjectBundleCache obCache)
	{
		this.obCache = obCache;
		this.proxyHelper = proxyHelper;
		this.device = device;
		this.arrayPath = device.getData().getPath();
        this.cacheManager = device.cacheManager;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override public List<Volume> getVolumes() throws SanModelException
	{
        return getVolumes(defaultToUseCache);
    }

    /**
     * With useCache false the cached value is never read, so ob stays null and the proxy is always
     * queried; the fresh list then replaces the cached entry.
     */
    private List<Volume> getVolumes(boolean useCache) throws SanModelException
	{
		List<Volume> vols;
        // The key pairs the device id with the object type, so different arrays and different
        // object kinds get separate entries.
        CacheKey key = new CacheKey(device.id, ManagedObjectType.voume);
        Object ob = null;
        if (useCache) {
            ob = cacheManager.getCachedObject(key);
        }
        if (ob == null) {
            vols = proxyHelper.fetchVolumesForArray(arrayPath);
            // Types are applied before the list is stored, so readers of the cache see the
            // repository flags too.
            applyVolumeType(vols);
            cacheManager.putCacheObject(key,vols);
        } else {
            @SuppressWarnings("unchecked")
            List<Volume> vstmp = (List<Volume>) ob;
            vols=vstmp;
        }
		return vols;
	}

	/**
	 * Builds a reference string for each volume from VOLID_PREFIX plus its WWN and compares it
	 * with the hex form of each snapshot's repository ref token and each metadata volume's
	 * associated ref token. Each loop stops at its first match. A volume that matches nothing
	 * keeps the type and status the proxy gave it.
	 */
	private void applyVolumeType(List<Volume> vols) throws SanModelException
	{
		ObjectBundle graph = obCache.getObjectBundle();
		SnapshotVolume[] snaps = graph.getHighLevelVolBundle().getSnapshotVol();
		MetadataVolume[] metaVolumes = graph.getHighLevelVolBundle().getMetadataVol();
		for (Volume v : vols)
		{
			String volRef = HelpfullConstants.VOLID_PREFIX + v.getWwn();
			for (SnapshotVolume snap : snaps)
			{
				String repoRef = ByteUtils.getHexString(snap.getRepositoryVolume().getRefToken());
				if (repoRef.equals(volRef))
				{
					v.setVolumeType(VolumeType.repositoryVolume);
					// Status is only ever set to full here, never cleared.
					if (snap.getRepositoryFull())
					{
						v.setStatus(VolumeStatus.full);
					}
					break;
				}
			}
			for (MetadataVolume mv : metaVolumes)
			{
				String repoRef = ByteUtils.getHexString(mv.getAssociatedVolume().getRefToken());
				if (repoRef.equals(volRef))
				{
					v.setVolumeType(VolumeType.repositoryVolume);
					break;
				}
			}

		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override public void addPool(String name, RaidLevel rl, List<DiskDrive> drives) throws SanModelException
	{
		proxyHelper.addPool(arrayPath, name, rl, drives);
        // Only the pool cache is rebuilt; the volume cache is left as it was.
        getPools(false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override public void addVolume(String poolId, String name, long size, int segmentSize) throws SanModelException
	{
		proxyHelper.addVolume(arrayPath, new CIMObjectPath(poolId), name, size, segmentSize);
        getVolumes(false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override public List<StoragePool> getPools() throws SanModelException
	{
        return getPools(defaultToUseCache);
    }

    private List<StoragePool> getPools(boolean useCache) throws SanModelException
	{
		List<StoragePool> ret;
        CacheKey key = new CacheKey(device.id, ManagedObjectType.storagepool);
        Object ob = null;
        if (useCache) {
            ob = cacheManager.getCachedObject(key);
        }
        if (ob == null) {
            ret=proxyHelper.fetchPools(arrayPath);
            ObjectBundle graph = obCache.getObjectBundle(true);
            VolumeGroup[] volGroups = graph.getVolumeGroup();
            for (VolumeGroup vg : volGroups)
            {
                // Labels are decoded as UTF-16 and matched against pool names exactly, since
                // compareTo must return 0.
                String volGroupName = new String(vg.getLabel().getValue(), Charset.forName("UTF-16"));
                for (StoragePool pool : ret)
                {
                    if (pool.getName().compareTo(volGroupName) == 0)
                    {
                        // A pool whose state is unknown takes the volume group's state. A complete
                        // pool is overwritten only when the group's raw value is not 1. Any other
                        // pool state is kept as it is.
                        if (pool.getState() == VolumeGroupState.unknown)
                        {
                            pool.setState(EnumConverters.convert(vg.getState()));
                        }
                        else if (pool.getState() == VolumeGroupState.complete && vg.getState().getValue() != 1)
                        {
                            pool.setState(EnumConverters.convert(vg.getState()));
                        }
                        // Only the first pool with a matching name is updated for each volume
                        // group.
                        break;
                    }

                }
            }

            cacheManager.putCacheObject(key,ret);
        } else {
            @SuppressWarnings("unchecked")
            List<StoragePool> stmp = (List<StoragePool>) ob;
            ret = stmp;
        }

		return ret;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override public List<Volume> getVolumes(StoragePool pool) throws SanModelException
	{
		// The pool must carry a poolid cookie, because a null poolId throws at equals. Volumes
		// without that cookie never match.
		String poolId = pool.getCookie("poolid");
		List<Volume> ret=new ArrayList<Volume>();
		// Filters the cached full volume list rather than querying the pool, so the result is only
		// as fresh as the cache.
		List<Volume> candidates = getVolumes();
		for(Volume v:candidates)
		{
			String candidateVolPoolId = v.getCookie("poolid");
			if(poolId.equals(candidateVolPoolId))
			{
				ret.add(v);
			}
		}
		return ret;
	}

    /**
     * Uses the pool id as a CIM object path and queries the proxy directly; the result is neither
     * read from nor written to the cache.
     */
    public List<Volume> getVolumesOld(StoragePool pool) throws SanModelException
    {
        CIMObjectPath poolPath = new CIMObjectPath(pool.getId());
        List<Volume> vols = proxyHelper.fetchVolumesForPool(arrayPath, poolPath);
        applyVolumeType(vols);
        return vols;
    }

    /**
	 * {@inheritDoc}
	 */
	@Override public void removePool(String poolId) throws SanModelException
	{
		CIMObjectPath poolPath = new CIMObjectPath(poolId);
		proxyHelper.deletePool(arrayPath, poolPath);
        getPools(false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override public void removeVolume(String volId) throws SanModelException
	{
		CIMObjectPath volPath = new CIMObjectPath(volId);
		proxyHelper.deleteVolume(arrayPath, volPath);
        getVolumes(false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override public void renamePool(String poolId, String newName) throws SanModelException
	{
		CIMObjectPath poolPath = new CIMObjectPath(poolId);
		proxyHelper.renamePool(arrayPath, poolPath, newName);
        getPools(false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override public void renameVolume(String volume, String newName) throws SanModelException
	{
		CIMObjectPath volPath = new CIMObjectPath(volume);
		proxyHelper.renameVolume(arrayPath, volPath, newName);
        getVolumes(false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override public List<FreeExtent> getFreeExtents(StoragePool pool) throws SanModelException
	{
		List<FreeExtent> ret;
		// Free extents are fetched on every call and are not cached.
		ret = proxyHelper.fetchFreeExtentsForPool(arrayPath, pool.getId());
		return ret;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override public List<AccessVolume> getAccessVolumes() throws SanModelException
	{
		return proxyHelper.fetchAccessVolunmes(arrayPath);
	}

    /**
     * If the volume refresh throws, the pool refresh is skipped, because both calls share one try
     * block and every Throwable is swallowed.
     */
    void updateVolCache() {
        try {
            getVolumes(false); //force a cache refresh
            getPools(false); //also refresh storage pools
        } catch (Throwable t) {
            //The above is best effort
        }
    }

    void updateStoragePoolCache() {
    }

}
