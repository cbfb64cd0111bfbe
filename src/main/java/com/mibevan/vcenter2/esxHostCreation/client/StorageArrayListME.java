/*
 * Container element reporting STORAGE_ARRAY_LIST. fetchStorageArrays returns it, and
 * processStorageArray receives it back.
 */
package com.mibevan.vcenter2.esxHostCreation.client;

public class StorageArrayListME extends AModelElement
{
	private static final long serialVersionUID = -5775698145901587100L;

	public StorageArrayListME(String uniqueName)
	{
		super(uniqueName);
	}
	
	public StorageArrayListME()
	{
	}

	@Override
	public ModelConstants.CONSTANT getModelElementConstant()
	{
		return ModelConstants.CONSTANT.STORAGE_ARRAY_LIST;
	}
}
