/*
 * Carries a serializable listing entry for one array: its name, status, online flag, a metadata
 * object and the premium features it supports. Features accumulate through addFeature into a list
 * created with the object. The one-argument constructor sets only the metadata and leaves the rest
 * at their defaults: null, false and an empty list.
 */
package com.mibevan.vcenter2.arrayhome.common;

import com.mibevan.vcenter2.common.model.ArrayMetaData;
import com.mibevan.vcenter2.common.model.StorageSystemStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ArrayInfo implements Serializable {
	
	String name;
	StorageSystemStatus status;
	boolean online;
	ArrayMetaData metaData;
	
	List<PremiumFeatureType> premiumFeatures = new ArrayList<PremiumFeatureType>();
	
	public ArrayMetaData getMetaData() {
		return metaData;
	}

	public void setMetaData(ArrayMetaData metaData) {
		this.metaData = metaData;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public StorageSystemStatus getStatus() {
		return status;
	}

	public void setStatus(StorageSystemStatus status) {
		this.status = status;
	}
	
	
	/**
	 * Appends without a repeat check, so the same feature added twice is listed twice.
	 */
	public void addFeature(PremiumFeatureType feature)
	{
		premiumFeatures.add(feature);
	}
	
	public List<PremiumFeatureType> getPremiumFeatures() {
		return premiumFeatures;
	}

	public ArrayInfo()
	{
		
	}
	
	public ArrayInfo(ArrayMetaData metaData)
	{
		this.metaData = metaData;
	}
	

}
