/*
 * Carries a list of remote-mirror candidates together with a list of storage pools in one
 * serializable object. Both lists start null and are stored by reference, so later changes a
 * caller makes to a passed list show through the getters.
 */
package com.mibevan.vcenter2.arrayhome.common;

import com.mibevan.vcenter2.common.model.RemoteMirrorCandidate;
import com.mibevan.vcenter2.common.model.StoragePool;

import java.io.Serializable;
import java.util.List;

public class RemoteMirrorCandListData implements Serializable  {
	
	List<RemoteMirrorCandidate> candidates;
	List<StoragePool> pools;
	
	public List<RemoteMirrorCandidate> getCandidates() {
		return candidates;
	}
	public void setCandidates(List<RemoteMirrorCandidate> candidates) {
		this.candidates = candidates;
	}
	public List<StoragePool> getPools() {
		return pools;
	}
	public void setPools(List<StoragePool> pools) {
		this.pools = pools;
	}
	
}
