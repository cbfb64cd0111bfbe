/*
 * Host interface kinds, each with a display name that toString returns.
 */
package com.mibevan.vcenter2.common.model;

import java.io.Serializable;

public enum HbaInterfaceType implements Serializable {
	Fibre ("Fibre Channel"),
	IScsi ("iSCSI"),
	Sas ("SAS"),
	Scsi ("SCSI"),
	Block ("Block"),
	Unknown ("Unknown");

	/**
	 * Lists every constant except Unknown. getTypes returns this same array, not a copy.
	 */
	private static HbaInterfaceType[]types =
		{
		    Fibre,
		    IScsi,
		    Sas,
		    Scsi,
		    Block

		};
	private String name;

	/**
	 * No constant uses this constructor; one that did would return null from toString.
	 */
	HbaInterfaceType() {

	}

	HbaInterfaceType(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	public static HbaInterfaceType[] getTypes() {
		return types;
	}


}
