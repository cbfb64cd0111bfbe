/*
 * Groups what sits inside one storage pool: its free extents, its volumes, and a map from a volume
 * id string to that volume's snapshots. All three start null, since the explicit constructor does
 * nothing, and each setter stores the reference it is given.
 */
package com.mibevan.vcenter2.arrayhome.common;

import com.mibevan.vcenter2.common.model.FreeExtent;
import com.mibevan.vcenter2.common.model.Snapshot;
import com.mibevan.vcenter2.common.model.Volume;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class StoragePoolChildData implements Serializable {

	List<FreeExtent> freeExtents;
	List<Volume> volumes;
	/**
	 * Keyed by volume id; a volume with no entry gives null from Map.get rather than an empty
	 * list.
	 */
	Map<String, List<Snapshot>> volumeIdToSnapshots;
	
	
	public StoragePoolChildData()
	{
		
	}


	public List<FreeExtent> getFreeExtents() {
		return freeExtents;
	}


	public void setFreeExtents(List<FreeExtent> freeExtents) {
		this.freeExtents = freeExtents;
	}


	public List<Volume> getVolumes() {
		return volumes;
	}


	public void setVolumes(List<Volume> volumes) {
		this.volumes = volumes;
	}


	public Map<String, List<Snapshot>> getVolumeIdToSnapshots() {
		return volumeIdToSnapshots;
	}


	public void setVolumeIdToSnapshots(
			Map<String, List<Snapshot>> volumeIdToSnapshots) {
		this.volumeIdToSnapshots = volumeIdToSnapshots;
	}
	
	
	
}
