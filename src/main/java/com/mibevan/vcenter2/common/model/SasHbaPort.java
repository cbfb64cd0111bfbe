/*
 * HbaPort subtype addressed by a SAS port address stored in upper case. It reports itself as
 * external storage with the Sas interface type. Equality requires both the base HbaPort comparison
 * and a matching address.
 */
package com.mibevan.vcenter2.common.model;

public class SasHbaPort extends HbaPort 
{
	String portAddress;

	public String getPortAddress() {
		return portAddress;
	}

	public SasHbaPort(String id, String portAddress, String label)
	{
		super(id);
		// Upper-casing makes "5000abc" and "5000ABC" the same stored address, so equals matches
		// them; a null address throws here.
		this.portAddress = portAddress.toUpperCase();
	}

	public SasHbaPort(String id, String portAddress)
	{
		super(id);
		this.portAddress = portAddress.toUpperCase();
	}
	
	/**
	 * Leaves portAddress null.
	 */
	protected SasHbaPort()
	{
		
	}
	
	@Override
	public boolean equals(Object obj)
	{
		return super.equals(obj) && this.portAddress.equals(((SasHbaPort)obj).getPortAddress());
	}
	
	public String toString() 
	{
		return "SAS " + super.toString() + "  Address: " + getPortAddress();
	}

	@Override
	public String getTypeString() {
		return "SAS";
	}

	@Override
	public String getAddressId() {
		return this.portAddress;
	}

	@Override
	public boolean isExternalStorage() {
		return true;
	}

	@Override
	public HbaInterfaceType getInterfaceType() {
		return HbaInterfaceType.Sas;
	}
	
}
