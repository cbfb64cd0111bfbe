/*
 * MappableObject that also carries a SnapShotStatus. The full constructor passes the id to the
 * parent, then sets the name and wwn through the inherited setters. The no-arg constructor leaves
 * the status null.
 */
package com.mibevan.vcenter2.common.model;

public class Snapshot extends MappableObject
{
	@EventCompare
	private SnapShotStatus status;

	public Snapshot()
	{
		
	}
	
	public Snapshot(String id, SnapShotStatus status, String name, String wwn)
	{
		super(id);
		this.status = status;
		setName(name);
		setWwn(wwn);
	}
	
	public SnapShotStatus getStatus() {
		return status;
	}

	public void setStatus(SnapShotStatus status) {
		this.status = status;
	}
}
