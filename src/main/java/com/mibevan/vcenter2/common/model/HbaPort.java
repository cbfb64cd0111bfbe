package com.mibevan.vcenter2.common.model;

public abstract class HbaPort extends ManagedObject {
	private String label;
	/*
	 * This ctor may only be called by subclasses.
	 * People should use the appropriate subclass when instancing.
	 */
	protected HbaPort() {

	}

	public HbaPort(String id, String label) {
		super(id);
		this.label = label;
	}

	public HbaPort(String id) {
		super(id);
	}


	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	@Override
	public String toString() {

			// The label part is omitted when the label is null.
			return "ID: " + getId() + (label != null ? "  Label:" + label : "");
	}

	@Override
	public boolean equals(Object obj) {
		// Labels match when both are null or equal strings; the cast runs only after super.equals
		// returned true.
		return super.equals(obj) && ( label == ( (HbaPort)obj).label  || ( label != null && label.equals( ( (HbaPort)obj).label ) ) );
	}

	/**
	 * Get the ID of the port we connect to the array with.
	 * For fiber channel, this is the WWPN.
	 */
	abstract public String getAddressId();

	/***
	 * Returns the address ID in "common" human friendly format
	 */
	public String getNiceAddressId() {
		// FibreHbaPort overrides this to add separators; other ports return the raw address.
		return getAddressId();
	}

	/**
	 * Tells if an external storage connection is represented by the HBAPort.
	 */
	abstract public boolean isExternalStorage();

	abstract public String getTypeString();
	abstract public HbaInterfaceType getInterfaceType();

}
