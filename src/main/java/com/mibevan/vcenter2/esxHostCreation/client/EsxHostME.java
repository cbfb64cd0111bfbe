/*
 * Model element for an ESX host. Its display name carries an "ESX:" prefix, it reports the
 * ESX_HOST constant, and its name-only constructor starts it as a root path.
 */
package com.mibevan.vcenter2.esxHostCreation.client;

public class EsxHostME extends AModelElement
{

	private static final long serialVersionUID = -580034598964837584L;

	public EsxHostME(String uniqueName)
	{
		super(uniqueName);
	}
	
	public EsxHostME()
	{
	}

	public String getDisplayName()
	{
		return "ESX:" + getUniqueName();
	}

	@Override
	public ModelConstants.CONSTANT getModelElementConstant()
	{
		return ModelConstants.CONSTANT.ESX_HOST;
	}
}
