/*
 * Pairs a mappable object with a LUN mapping and reads the LUN number and target id from that
 * mapping.
 */
package com.mibevan.vcenter2.arrayhome.common;

import com.google.gwt.core.client.GWT;
import com.mibevan.vcenter2.common.model.LunMapping;
import com.mibevan.vcenter2.common.model.MappableObject;
import com.mibevan.vcenter2.common.model.Volume;
import com.mibevan.vcenter2.common.ui.VCenterBrandedStrings;

import java.io.Serializable;

public class LunMappingInfo implements Serializable {

	private MappableObject volume;
	LunMapping mapping;

	public LunMappingInfo()
	{
		
	}
	
	public LunMappingInfo(MappableObject volume, LunMapping mapping) {
		super();
		this.mapping = mapping;
		this.volume = volume;
	}

	/**
	 * Delegates to the mapping, so calling this, getTargetId or toString on an instance built with
	 * the no-argument constructor, before setMapping, throws NullPointerException.
	 */
	public int getLun()
	{
		return mapping.getLun();
	}
	
	public String getTargetId()
	{
		return mapping.getTargetId();
	}
	
	public MappableObject getVolume() {
		return volume;
	}

	/**
	 * Accepts only a Volume, although the field and its getter use the wider MappableObject type.
	 */
	public void setVolume(Volume volume) {
		this.volume = volume;
	}

	public LunMapping getMapping() {
		return mapping;
	}

	public void setMapping(LunMapping mapping) {
		this.mapping = mapping;
	}

	/**
	 * Builds text such as "Lun:3" followed by the volume label from the GWT-generated string
	 * bundle and the object's name, so a volume must be set.
	 */
	public String toString()
	{
		VCenterBrandedStrings resource = (VCenterBrandedStrings)GWT.create(VCenterBrandedStrings.class);
		return "Lun:" + getLun() + "  " + resource.volume() + ":" + getVolume().getName();
	}
}
