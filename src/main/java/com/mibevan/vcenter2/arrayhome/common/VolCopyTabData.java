/*
 * Holds the storage pools and the volume-copy pairs in one serializable object; both lists start
 * null, and the setters store the references they are given rather than copies.
 */
package com.mibevan.vcenter2.arrayhome.common;

import com.mibevan.vcenter2.common.model.StoragePool;
import com.mibevan.vcenter2.common.model.VolumeCopyPair;

import java.io.Serializable;
import java.util.List;

public class VolCopyTabData implements Serializable {

	List<StoragePool> pools;
	List<VolumeCopyPair> pairs;

	public List<VolumeCopyPair> getPairs() {
		return pairs;
	}

	public void setPairs(List<VolumeCopyPair> pairs) {
		this.pairs = pairs;
	}

	public List<StoragePool> getPools() {
		return pools;
	}

	public void setPools(List<StoragePool> pools) {
		this.pools = pools;
	}
	
	
}
