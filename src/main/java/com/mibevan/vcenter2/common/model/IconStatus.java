package com.mibevan.vcenter2.common.model;

/**
 * Package-private contract for status values that name an icon file; MirrorStatus implements it.
 */
interface IconStatus 
{
	public String getIconName();
}
