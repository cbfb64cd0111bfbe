/*
 * Kinds of managed object, with the constant names used exactly as written.
 */
package com.mibevan.vcenter2.common.model;

public enum ManagedObjectType
{
	voume, 
	storagepool, 
	disk, 
	volcopypair,
	rvmpair,
	meleventlog,
	array;
}
