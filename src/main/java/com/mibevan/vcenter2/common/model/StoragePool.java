/*
 * ManagedObject for a storage pool, holding a name, a RAID level, a VolumeGroupState, and used and
 * total raided space as longs, all marked @EventCompare. Values are stored as given, and nothing
 * here checks that used space stays within the total.
 */
package com.mibevan.vcenter2.common.model;

public class StoragePool extends ManagedObject
{
	@EventCompare
	private String name;
	@EventCompare
	private RaidLevel raidLevel;
	@EventCompare
	private VolumeGroupState state;
	@EventCompare
	private long usedSpace;
	@EventCompare
	private long totalRaidedSpace;

	public StoragePool()
	{
		
	}
	
	/**
	 * Sets only the id; the other references stay null and both space values stay 0.
	 */
	public StoragePool(String id)
	{
		super(id);
		
	}
	

	/**
	 * The world wide name becomes the ManagedObject id.
	 */
	public StoragePool(String worldWideName, String name, RaidLevel raidLevel, VolumeGroupState state, long usedSpace, long totalRaidedSpace)
	{
		super(worldWideName);
		this.name = name;
		this.raidLevel = raidLevel;
		this.state = state;
		this.usedSpace = usedSpace;
		this.totalRaidedSpace = totalRaidedSpace;
	}

	public long getTotalRaidedSpace()
	{
		return totalRaidedSpace;
	}

	public void setTotalRaidedSpace(long totalRaidedSpace)
	{
		this.totalRaidedSpace = totalRaidedSpace;
	}

	public long getUsedSpace()
	{
		return usedSpace;
	}

	public void setUsedSpace(long usedSpace)
	{
		this.usedSpace = usedSpace;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
	
	public VolumeGroupState getState()
	{
		return state;
	}

	public void setState(VolumeGroupState state)
	{
		this.state = state;
	}
	
	public RaidLevel getRaidLevel()
	{
		return raidLevel;
	}

	public void setRaidLevel(RaidLevel raidLevel)
	{
		this.raidLevel = raidLevel;
	}
}
