package com.mibevan.vcenter2.common.model;

/***
 * Represents a LUN that is presented on a controller
 * but is not used for storage. 
 * 
 *
 */

public class AccessVolume extends MappableObject {

	/**
	 * Leaves id, wwn and name unset; the other constructor fills all three.
	 */
	public AccessVolume() {
	
	}

	public AccessVolume(String id, String wwn, String name) {
		super(id);
		setWwn(wwn);
		setName(name);
		
	}

	
}
