package com.mibevan.vcenter2.common.model;

/**
 * A host group (cluster) on an array. The array's default group holds every host that is in no
 * other group.
 */
public class HostGroup extends ManagedObject
{
	@EventCompare
	private String name;
	private boolean defaultGroup;

	public HostGroup()
	{
	}

	public HostGroup(String id, String name)
	{
		super(id);
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public boolean isDefaultGroup()
	{
		return defaultGroup;
	}

	public void setDefaultGroup(boolean defaultGroup)
	{
		this.defaultGroup = defaultGroup;
	}
}
