/*
 * Host port for block interfaces, identified by a model string plus the object id. It reports
 * itself as not external storage, with interface type Block.
 */
package com.mibevan.vcenter2.common.model;

public class BlockHbaPort extends HbaPort  {

	public String getModel() {
		return model;
	}

	private String model;
	
	public BlockHbaPort(String id, String model) {
		super(id);
		this.model = model;
	}
	/***
	 * This method is for use only by Gwt for serialization.
	 */
	protected BlockHbaPort() {
		
	}

	@Override
	public String toString() {
	
		return "Block "+super.toString()+"  Model: "+getModel();
	}

	@Override
	public String getTypeString() {
		return "Block";
	}

	@Override
	public String getAddressId() {
		// Joins model and id with a colon, e.g. model "M1" and id "0" give "M1:0". A null model
		// prints as "null".
		return getModel()+":"+getId();
	}


	@Override
	public boolean isExternalStorage() {
		return false;
	}


	@Override
	public HbaInterfaceType getInterfaceType() {
		return HbaInterfaceType.Block;
	}

	
	
}
