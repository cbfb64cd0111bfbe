package com.mibevan.vcenter2.common.model;

/**
 * Unallocated space in a storage pool, in bytes.
 */
public class FreeExtent extends ManagedObject
{
	private long size;
	private String poolId;

	public FreeExtent()
	{
	}

	public FreeExtent(String id, long size)
	{
		super(id);
		this.size = size;
	}

	public long getSize()
	{
		return size;
	}

	public void setPoolId(String poolId)
	{
		this.poolId = poolId;
	}
}
