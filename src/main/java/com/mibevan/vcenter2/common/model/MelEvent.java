/*
 * Serializable event record holding a category, component, type, priority, timestamp, location,
 * description, asc, source controller, critical flag and index, keyed by a sequence number.
 * compareTo sorts by that number with the highest first. repeatCount starts at zero and only
 * changes through incrementRepeatCount or setRepeatCount.
 */
package com.mibevan.vcenter2.common.model;

import java.io.Serializable;
import java.util.Date;

public class MelEvent implements Serializable, Comparable<MelEvent>
{
	/**
	 * A fixed serialVersionUID keeps serialized instances readable as long as this value stays
	 * unchanged.
	 */
	private static final long serialVersionUID = -6003571047746794640L;
	private String eventCategory;
	private String componentType;
	private String eventType;
	private String priority;
	private long sequenceNumber;
	private Date timeStamp;
	private String location;
	private String description;
	private String asc;
	private String sourceController;
	private int repeatCount;
	private boolean isCritical;
	/**
	 * Stored as given; nothing in this class derives or checks it.
	 */
	private int index;
	public String getEventCategory() {
		return eventCategory;
	}
	public String getComponentType() {
		return componentType;
	}
	public String getEventType() {
		return eventType;
	}
	public String getPriority() {
		return priority;
	}
	public long getSequenceNumber() {
		return sequenceNumber;
	}
	public Date getTimeStamp() {
		return timeStamp;
	}
	public String getLocation() {
		return location;
	}
	public void setEventCategory(String eventCategory) {
		this.eventCategory = eventCategory;
	}
	public void setComponentType(String componentType) {
		this.componentType = componentType;
	}
	public void setEventType(String eventType) {
		this.eventType = eventType;
	}
	public void setPriority(String priority) {
		this.priority = priority;
	}
	public void setSequenceNumber(long sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
	public void setTimeStamp(Date timeStamp) {
		this.timeStamp = timeStamp;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getAsc() {
		return asc;
	}
	public void setAsc(String asc) {
		this.asc = asc;
	}
	public String getSourceController() {
		return sourceController;
	}
	public void setSourceController(String sourceController) {
		this.sourceController = sourceController;
	}
	
	/**
	 * Priority, repeat count, critical flag and source controller are not printed.
	 */
	public String toString() {
		return "SeqNum:" + this.getSequenceNumber() + "  Date:" + this.getTimeStamp() 
			+ "  Component:" + this.getComponentType() + "  Location:" + this.getLocation() 
			+ "  Desc:" + this.getDescription();
	}
	public void setCritical(boolean isCritical) {
		this.isCritical = isCritical;
	}
	public boolean isCritical() {
		return isCritical;
	}
	/**
	 * The repeat count starts at zero.
	 */
	public MelEvent()
	{
		this.repeatCount = 0;
	}
	public int getRepeatCount() {
		return repeatCount;
	}
	
	/**
	 * There is no bound, so incrementing at Integer.MAX_VALUE wraps to Integer.MIN_VALUE.
	 */
	public void incrementRepeatCount(){
		this.repeatCount++;
	}
	public void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}
	/**
	 * Orders events by descending sequence number: an event with a higher number sorts before one
	 * with a lower number. For example, 12 against 10 gives a negative value.
	 */
	@Override
	public int compareTo(MelEvent arg0) {
		// Long.compare avoids the overflow that casting a long difference to int could cause.
		// Equal numbers give 0, so events with the same sequence number count as equal when
		// sorting.
		return Long.compare(arg0.getSequenceNumber(), this.getSequenceNumber());
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
}
