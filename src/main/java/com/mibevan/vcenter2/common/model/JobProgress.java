/*
 * Serializable pair of an object id and how far that object's job has progressed as a whole
 * percent. The value is stored exactly as given, with no range check.
 */
package com.mibevan.vcenter2.common.model;

import java.io.Serializable;

public class JobProgress implements Serializable {

	private String objectId;
	private int percentComplete;

	public JobProgress() {
	}

	public JobProgress(String objectId, int percentComplete) {
		super();
		this.objectId = objectId;
		this.percentComplete = percentComplete;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public int getPercentComplete() {
		return percentComplete;
	}

	public void setPercentComplete(int percentComplete) {
		this.percentComplete = percentComplete;
	}

}
