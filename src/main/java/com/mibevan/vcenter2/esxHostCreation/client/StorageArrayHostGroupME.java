/*
 * Model element for a host group on a storage array. It carries an instance id, an optional
 * HostGroup, an interface type and a mixed-types flag, all settable after construction.
 */
package com.mibevan.vcenter2.esxHostCreation.client;

import com.mibevan.vcenter2.common.model.HbaInterfaceType;
import com.mibevan.vcenter2.common.model.HostGroup;

public class StorageArrayHostGroupME extends AModelElement
{
	private static final long serialVersionUID = -4360620298452579633L;
	/**
	 * Taken from the HostGroup id when built from a group.
	 */
	private String mInstanceID;
	private HostGroup group;
	/**
	 * Stays Unknown until setIfType is called.
	 */
	private HbaInterfaceType ifType = HbaInterfaceType.Unknown;
	/**
	 * Remains false unless setMixedTypes sets it.
	 */
	boolean mixedTypes = false;

	public StorageArrayHostGroupME(String uniqueName, String instanceId)
	{
		super(uniqueName);
		mInstanceID = instanceId;
	}

	/**
	 * The group name becomes the unique name and its id the instance id. Unlike the other
	 * constructors, this one also keeps the group.
	 */
	public StorageArrayHostGroupME(HostGroup group) {
		this(group.getName(), group.getId());
		this.group = group;
	}

	public StorageArrayHostGroupME()
	{
	}

	public String getDisplayName()
	{
		return "HostGroup:" + getUniqueName();
	}

	public String getInstanceID()
	{
		return mInstanceID;
	}

	public HostGroup getGroup() {
		return group;
	}

	public void setGroup(HostGroup group) {
		this.group = group;
	}

	public HbaInterfaceType getIfType() {
		return ifType;
	}

	public void setIfType(HbaInterfaceType ifType) {
		this.ifType = ifType;
	}

	public boolean isMixedTypes() {
		return mixedTypes;
	}

	public void setMixedTypes(boolean mixedTypes) {
		this.mixedTypes = mixedTypes;
	}

	@Override
	public ModelConstants.CONSTANT getModelElementConstant()
	{
		return ModelConstants.CONSTANT.HOSTGROUP;
	}

	public String toString()
	{
		// The base text already ends with a newline and includes the children's lines, so the
		// IfType part comes after the last child.
		String str = super.toString();
		str += "  IfType:"+ifType.toString();
		return str;
	}
}
