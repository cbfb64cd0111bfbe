/*
 * HbaPort subtype for a local SCSI adapter identified by a model string. It reports that it is not
 * external storage and builds its address from the model and the port id.
 */
package com.mibevan.vcenter2.common.model;

public class ScsiHbaPort extends HbaPort
{
	private String model;
	

	public ScsiHbaPort(String id, String model)
	{
		super(id);
		this.model = model;
	}
	
	protected ScsiHbaPort()
	{
		
	}

	public String getModel() {
		return model;
	}

	public String toString() 
	{
		return "SCSI " + super.toString() + "  Model: " + getModel();
	}

	@Override
	public String getTypeString() {
		return "SCSI";
	}

	@Override
	public String getAddressId() {
		// For example, model "X" with id "2" gives "X:2".
		return getModel() + ":" + getId();
	}

	@Override
	public boolean isExternalStorage() {
		return false;
	}

	@Override
	public HbaInterfaceType getInterfaceType() {
		return HbaInterfaceType.Scsi;
	}
}
