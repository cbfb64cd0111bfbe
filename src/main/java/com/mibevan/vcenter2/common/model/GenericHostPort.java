/*
 * Wrapper that adds selected and unmapped flags, both false by default, to an HbaPort. Label,
 * address and type queries pass through to the wrapped port.
 */
package com.mibevan.vcenter2.common.model;

import java.io.Serializable;

/***
 * Generic way of indicating a host port
 * 
 *
 */

public class GenericHostPort implements Serializable {
	/***
	 * For GWT
	 */
	protected GenericHostPort() {
		
	}

	HbaPort port;
	boolean selected = false;
	boolean unmappedPort = false;

	/**
	 * Each delegating method needs a non-null port. The no-arg constructor leaves it null until
	 * setPortInfo is called.
	 */
	public String getLabel() {
		return port.getLabel();
	}

	public void setLabel (String label) {
		port.setLabel(label);
	}

	public String getPortId() {
		return port.getAddressId();
	}

	public String getNicePortId() {
		return port.getNiceAddressId();
	}
	public String getTypeString() {
		return port.getTypeString();
	}

	public GenericHostPort(HbaPort port) {
		this.port = port;
	}

	public HbaPort getPortInfo() {
		return port;
	}

	public void setPortInfo(HbaPort port) {
		this.port = port;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isUnmappedPort() {
		return unmappedPort;
	}

	public void setUnmappedPort(boolean unmappedPort) {
		this.unmappedPort = unmappedPort;
	}
}
