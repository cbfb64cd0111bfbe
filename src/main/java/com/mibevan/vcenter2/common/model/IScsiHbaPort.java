/*
 * HbaPort subtype addressed by its iqn string. It reports itself as external storage with the
 * IScsi interface type, and its equality and text output include the iqn.
 */
package com.mibevan.vcenter2.common.model;

public class IScsiHbaPort extends HbaPort 
{
	
	String iqn;

	
	public String getIqn() {
		return iqn;
	}

	public IScsiHbaPort(String id, String iqn, String label){
		super(id, label);
		this.iqn = iqn;
	}

	public IScsiHbaPort(String id, String iqn){
		super(id);
		this.iqn = iqn;
	}
	
	/**
	 * Leaves iqn null.
	 */
	protected IScsiHbaPort()
	{
		
	}
	
	@Override
	public boolean equals(Object obj) {
		// Equal only when the base HbaPort comparison holds and the iqn strings match; iqn must be
		// non-null on this side.
		return super.equals(obj) && this.iqn.equals(((IScsiHbaPort)obj).getIqn());
	}
	
	public String toString() 
	{
		return "iSCSI " + super.toString() + "  IQN: " + getIqn();
	}

	@Override
	public String getTypeString() {
		return "iSCSI";
	}

	@Override
	public String getAddressId() {
		return this.iqn;
	}

	@Override
	public boolean isExternalStorage() {
		return true;
	}

	@Override
	public HbaInterfaceType getInterfaceType() {
		return HbaInterfaceType.IScsi;
	}
	
	
}
