/*
 * Base event for model changes on an array. It holds the array internal id, a sequence number, the
 * time it was received and a platform-specific system name. compareTo orders events by sequence
 * number, so sorting a list puts them in sequence order. Subclasses read arrayInternalId directly
 * in their own equality checks.
 */
package com.mibevan.vcenter2.common.events;

import java.io.Serializable;
import java.util.Date;

public class ModelEvent implements Serializable, Comparable<ModelEvent> {
	protected String arrayInternalId;
	private long sequenceNumber; 
	private Date recievedTimestamp;
	private String platformSpecificSystemName;
	
	
	public String getInternalId() {
		return arrayInternalId;
	}

	public void setInternalId(String internalId) {
		this.arrayInternalId = internalId;
	}

	public long getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(long sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public Date getRecievedTimestamp() {
		return recievedTimestamp;
	}

	public void setRecievedTimestamp(Date recievedTimestamp) {
		this.recievedTimestamp = recievedTimestamp;
	}

	@Override
	public int compareTo(ModelEvent o) {
		int ret = 0;
		// Compares with < and > rather than subtracting, because the difference of two longs may
		// not fit the int result. Equal sequence numbers give 0.
		if (sequenceNumber < o.sequenceNumber)
			ret = -1;
		else if (sequenceNumber > o.sequenceNumber)
			ret = 1;
		
		return ret;
	}

    public String getPlatformSpecificSystemName() {
        return platformSpecificSystemName;
    }

    public void setPlatformSpecificSystemName(String platformSpecificSystemName) {
        this.platformSpecificSystemName = platformSpecificSystemName;
    }
	
	

}
