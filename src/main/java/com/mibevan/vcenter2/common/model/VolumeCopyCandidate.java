/*
 * Pairs a source object with the volumes it could be copied to. The setters store references as
 * given, so the target list stays null until it is set.
 */
package com.mibevan.vcenter2.common.model;

import java.util.List;

public class VolumeCopyCandidate extends ManagedObject {

	MappableObject source;
	List<Volume> targetVolumes;

	public MappableObject getSource() {
		return source;
	}

	public void setSourceVolume(MappableObject source) {
		this.source = source;
	}

	public List<Volume> getTargetVolumes() {
		return targetVolumes;
	}

	public void setTargetVolumes(List<Volume> targets) {
		this.targetVolumes = targets;
	}

}
