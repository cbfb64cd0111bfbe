/*
 * Model element for a host defined on a storage array. It keeps an instance id and, when built
 * from a Host, that Host object. Its display name carries a "Host:" prefix.
 */
package com.mibevan.vcenter2.esxHostCreation.client;

import com.mibevan.vcenter2.common.model.Host;

public class UserDefinedHostME extends AModelElement
{
	private static final long serialVersionUID = 3551331800377946892L;
	private String m_InstanceID;
	private Host arrayHost;

	/**
	 * Leaves the Host reference null until setHost is called.
	 */
	public UserDefinedHostME(String uniqueName, String instanceID)
	{
		super(uniqueName);
		m_InstanceID = instanceID;
	}
	
	/**
	 * The Host's name becomes the unique name and its id the instance id.
	 */
	public UserDefinedHostME(Host host) {
		super(host.getName());
		this.m_InstanceID = host.getId();
		this.arrayHost = host;
	}

	public UserDefinedHostME()
	{
	}
	
	public String getDisplayName()
	{
		return "Host:" + getUniqueName();
	}

	public String getInstanceID()
	{
		return m_InstanceID;
	}
	
	public Host getHost() {
		return this.arrayHost;
	}
	
	public void setHost(Host host) {
		this.arrayHost = host;
	}

	@Override
	public ModelConstants.CONSTANT getModelElementConstant()
	{
		return ModelConstants.CONSTANT.HOST;
	}
}
