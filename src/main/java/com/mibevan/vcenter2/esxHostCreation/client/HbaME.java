/*
 * Model element for one host bus adapter port, optionally backed by an HbaPort. When the port is
 * present, its type string appears in the display name and its type and label in toString.
 */
package com.mibevan.vcenter2.esxHostCreation.client;

import com.mibevan.vcenter2.common.model.HbaPort;

public class HbaME extends AModelElement
{
	private static final long serialVersionUID = -7389669700744874005L;
	/**
	 * Null when built by name or by the no-argument constructor.
	 */
	HbaPort port;
	
	public HbaME(String uniqueName)
	{
		super(uniqueName);
	}
	
	public HbaME(HbaPort port)
	{
		// The port's address id becomes the unique name and so the path segment.
		super(port.getAddressId());
		this.port = port;
	}

	public HbaME()
	{
	}

	public String getDisplayName()
	{
		// With no port and the name "x", the display name is "HBA: x".
		String typeStr = (port != null)? "(" + port.getTypeString() + ")" : "";
		return "HBA" + typeStr + ": " + getUniqueName();
	}
	
	public HbaPort getPort() {
		return port;
	}

	@Override
	public ModelConstants.CONSTANT getModelElementConstant()
	{
		return ModelConstants.CONSTANT.HBA;
	}
	
	@Override
	public String toStringPlus()
	{
		if (port != null) {
			return "Type: " + port.getTypeString() + (port.getLabel() != null ? "Label:" + port.getLabel() : "");
		}
		return null;
	}
}
