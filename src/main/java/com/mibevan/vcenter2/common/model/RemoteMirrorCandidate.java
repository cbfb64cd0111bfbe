/*
 * ManagedObject grouping one source volume with a list of volumes on a target array, identified by
 * both its name and its id. All fields are package-visible and stay null until they are set; the
 * list is kept exactly as passed in.
 */
package com.mibevan.vcenter2.common.model;

import java.util.List;

public class RemoteMirrorCandidate extends ManagedObject {

	Volume sourceVolume;
	List<Volume> targetVolumes;
	String targetArrayName;
	String targetArrayId;
	
	public Volume getSourceVolume() {
		return sourceVolume;
	}
	public void setSourceVolume(Volume sourceVolume) {
		this.sourceVolume = sourceVolume;
	}
	public List<Volume> getTargetVolumes() {
		return targetVolumes;
	}
	public void setTargetVolumes(List<Volume> targetVolumes) {
		this.targetVolumes = targetVolumes;
	}
	
	public String getTargetArrayName() {
		return targetArrayName;
	}
	public void setTargetArrayName(String targetArrayName) {
		this.targetArrayName = targetArrayName;
	}
	
	public String getTargetArrayId() {
		return targetArrayId;
	}
	public void setTargetArrayId(String targetArrayId) {
		this.targetArrayId = targetArrayId;
	}
}
