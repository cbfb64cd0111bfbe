/*
 * Managed object for an array controller, holding its ControllerStatus and a deprecated active
 * flag. Both are plain fields that callers set.
 */
package com.mibevan.vcenter2.common.model;

/***
 * Class to represent a controller on a SAN array.
 */

public class Controller extends ManagedObject {

	private ControllerStatus status;
	private boolean active;
	public Controller() {
		
	}
	
	public Controller(String id) {
		super(id);
	}


	@Deprecated
	public boolean isActive() {
		return active;
	}

	@Deprecated
	public void setActive(boolean active) {
		this.active = active;
	}
	public ControllerStatus getStatus() {
		return status;
	}
	public void setStatus(ControllerStatus status) {
		this.status = status;
	}
	
	
	

}
