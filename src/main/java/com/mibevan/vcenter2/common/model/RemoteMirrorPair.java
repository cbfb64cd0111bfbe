/*
 * ManagedObject for a mirrored pair of volumes, holding the base and target volumes, the names of
 * their arrays, the last start and complete times, and integer state and priority. Those four
 * values carry @EventCompare. mirrorStatus is separate from the integer state and starts as
 * unknown.
 */
package com.mibevan.vcenter2.common.model;

import java.util.Date;

public class RemoteMirrorPair extends ManagedObject 
{

	Volume base;
	Volume target;
	String baseArray;
	String targetArray;
	@EventCompare
	Date lastStartTime;
	@EventCompare
	Date lastCompleteTime;
	/**
	 * Kept as a raw int; this class does not interpret it or tie it to mirrorStatus.
	 */
	@EventCompare
	int state;   
	@EventCompare
	int priority;
	
	/**
	 * setStatus changes only this field, so state and status can be updated independently.
	 */
	MirrorStatus mirrorStatus = MirrorStatus.unknown;
	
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

	public Volume getBase() {
		return base;
	}
	public void setBase(Volume base) {
		this.base = base;
	}
	public Volume getTarget() {
		return target;
	}
	public void setTarget(Volume target) {
		this.target = target;
	}
	public void setState(int state) {
		this.state = state;
	}
	public int getState() {
		return state;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}
	public int getPriority() {
		return priority;
	}
	/**
	 * The parameter holds an array name, which is stored in baseArray.
	 */
	public void setBaseArray(String baseArrayName){
		this.baseArray = baseArrayName;
	}
	public String getBaseArray(){
		return baseArray;
	}
	
	public void setTargetArray(String targetArrayName){
		this.targetArray = targetArrayName;
	}
	
	public String getTargetArray(){
		return this.targetArray;
	}
	
	public MirrorStatus getStatus(){
		
		return this.mirrorStatus;
		
	}
	
	public void setStatus(MirrorStatus status){
		this.mirrorStatus = status;
	}
}
