/*
 * Drive tray model object holding a serial number and tray number; equality and hashing use only
 * the inherited id.
 */
package com.mibevan.vcenter2.common.model;

/**
 * A drive tray (enclosure) of an array.
 */
public class Tray extends ManagedObject
{
	private String serialNumber;
	private int trayId;

	public Tray()
	{
	}

	public Tray(String id)
	{
		super(id);
	}

	public void setSerialNumber(String serialNumber)
	{
		this.serialNumber = serialNumber;
	}

	public void setTrayId(int trayId)
	{
		this.trayId = trayId;
	}
}
