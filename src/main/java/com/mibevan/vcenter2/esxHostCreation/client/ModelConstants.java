/*
 * One tag per model element subclass, returned by each subclass's getModelElementConstant.
 */
package com.mibevan.vcenter2.esxHostCreation.client;

public class ModelConstants
{
	public static enum CONSTANT
	{
		ESX_HOST,
		HBA,
		STORAGE_ARRAY,
		HOSTGROUP,
		HOST,
		STORAGE_ARRAY_LIST
	}
}
