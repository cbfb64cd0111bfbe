/*
 * Three kinds of mappable storage object: accessvol, volume and snapshot.
 */
package com.mibevan.vcenter2.common.model;

public enum MappableStorageType
{
	accessvol, volume, snapshot;
}
