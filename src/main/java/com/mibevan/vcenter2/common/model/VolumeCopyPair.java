/*
 * Describes one copy relationship from a source object to a target volume, with its status,
 * priority, and last start and completion times. Status, priority and both times are marked
 * @EventCompare, while source, target and the write-protect flag are not.
 */
package com.mibevan.vcenter2.common.model;

import java.util.Date;

public class VolumeCopyPair extends ManagedObject {

	MappableObject source;
	Volume target;
	/**
	 * No default is assigned, so this is null until setStatus is called.
	 */
	@EventCompare VolumeCopyStatus status;
	@EventCompare int copyPriority;
	@EventCompare Date lastStartTime;
	@EventCompare Date lastCompleteTime;
	/**
	 * Defaults to true, so a new pair reports its target as write protected until
	 * setTargetWriteProtected(false) is called.
	 */
	boolean targetWriteProtected = true;

	public int getCopyPriority() {
		return copyPriority;
	}

	public void setCopyPriority(int copyPriority) {
		this.copyPriority = copyPriority;
	}

	public Date getLastCompleteTime() {
		return lastCompleteTime;
	}

	public void setLastCompleteTime(Date lastCompleteTime) {
		this.lastCompleteTime = lastCompleteTime;
	}

	public Date getLastStartTime() {
		return lastStartTime;
	}

	public void setLastStartTime(Date lastStartTime) {
		this.lastStartTime = lastStartTime;
	}

	public MappableObject getSource() {
		return source;
	}

	public void setSource(MappableObject source) {
		this.source = source;
	}

	public VolumeCopyStatus getStatus() {
		return status;
	}

	public void setStatus(VolumeCopyStatus status) {
		this.status = status;
	}

	public Volume getTarget() {
		return target;
	}

	public void setTarget(Volume target) {
		this.target = target;
	}

	public boolean isTargetWriteProtected() {
		return targetWriteProtected;
	}

	public void setTargetWriteProtected(boolean targetWriteProtected) {
		this.targetWriteProtected = targetWriteProtected;
	}

}
