/*
 * Device feature contract for creating, listing, renaming and removing storage pools and volumes,
 * and for reading a pool's free extents and the access volumes; each method reports device
 * failures as SanModelException.
 */
package com.mibevan.vcenter2.server;

import com.mibevan.vcenter2.common.exceptions.SanModelException;
import com.mibevan.vcenter2.common.model.AccessVolume;
import com.mibevan.vcenter2.common.model.DiskDrive;
import com.mibevan.vcenter2.common.model.FreeExtent;
import com.mibevan.vcenter2.common.model.RaidLevel;
import com.mibevan.vcenter2.common.model.StoragePool;
import com.mibevan.vcenter2.common.model.Volume;

import java.util.List;

/**
 * Device feature for storage pools (volume groups) and the volumes carved from them.
 */
public interface VolumeManagmentService extends FeatureService {

	public void addPool(String name, RaidLevel rl, List<DiskDrive> drives) throws SanModelException;

	public void addVolume(String poolId, String name, long size, int segmentSize) throws SanModelException;

	public List<StoragePool> getPools() throws SanModelException;

	/**
	 * Every volume of the device.
	 */
	public List<Volume> getVolumes() throws SanModelException;

	/**
	 * Only the volumes of the given pool, whereas the no-argument form returns every volume.
	 */
	public List<Volume> getVolumes(StoragePool pool) throws SanModelException;

	public void removePool(String poolId) throws SanModelException;

	public void removeVolume(String volId) throws SanModelException;

	public void renamePool(String poolId, String newName) throws SanModelException;

	public void renameVolume(String volId, String newName) throws SanModelException;

	/**
	 * Free extents give their sizes in bytes, so summing them gives the pool's unallocated space.
	 */
	public List<FreeExtent> getFreeExtents(StoragePool pool) throws SanModelException;

	public List<AccessVolume> getAccessVolumes() throws SanModelException;
}
