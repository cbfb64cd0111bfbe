/*
 * Bundles the inputs for a volume-copy request on one array: a source object, a target volume, a
 * priority, and optional settings for first taking a snapshot of the source. The snapshot settings
 * (name, repository name, repository pool, percent) are plain fields, and nothing here checks them
 * against makeSrcSnap.
 */
package com.mibevan.vcenter2.arrayhome.common;

import com.mibevan.vcenter2.common.model.MappableObject;
import com.mibevan.vcenter2.common.model.StoragePool;
import com.mibevan.vcenter2.common.model.Volume;

import java.io.Serializable;

public class CreateVolCopyReq  implements Serializable {

	String arrayId;
	
	MappableObject src;
	Volume target;
	int priority;
	/**
	 * False unless a caller sets it.
	 */
	boolean makeSrcSnap = false;
	String srcSnapName;
	String srcSnapRepoName;
	StoragePool repoPool;
	/**
	 * Defaults to 20 unless the setter overrides it; the setter applies no range check, so any int
	 * is stored.
	 */
	int srcSnapPercent = 20;

	
	public String getArrayId() {
		return arrayId;
	}
	public void setArrayId(String arrayId) {
		this.arrayId = arrayId;
	}
	public boolean isMakeSrcSnap() {
		return makeSrcSnap;
	}
	public void setMakeSrcSnap(boolean makeSrcSnap) {
		this.makeSrcSnap = makeSrcSnap;
	}
	public int getPriority() {
		return priority;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}
	public StoragePool getRepoPool() {
		return repoPool;
	}
	public void setRepoPool(StoragePool repoPool) {
		this.repoPool = repoPool;
	}

	public MappableObject getSrc() {
		return src;
	}
	public void setSrc(MappableObject src) {
		this.src = src;
	}
	public String getSrcSnapName() {
		return srcSnapName;
	}
	public void setSrcSnapName(String srcSnapName) {
		this.srcSnapName = srcSnapName;
	}
	public int getSrcSnapPercent() {
		return srcSnapPercent;
	}
	public void setSrcSnapPercent(int srcSnapPercent) {
		this.srcSnapPercent = srcSnapPercent;
	}
	public String getSrcSnapRepoName() {
		return srcSnapRepoName;
	}
	public void setSrcSnapRepoName(String srcSnapRepoName) {
		this.srcSnapRepoName = srcSnapRepoName;
	}
	public Volume getTarget() {
		return target;
	}
	public void setTarget(Volume target) {
		this.target = target;
	}
	
	
}
