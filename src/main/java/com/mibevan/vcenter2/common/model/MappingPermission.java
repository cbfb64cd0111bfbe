/*
 * Access level of a mapping; HostMapping and LunMapping both start at none.
 */
package com.mibevan.vcenter2.common.model;

public enum MappingPermission
{
	none, readonly, readwrite;
}
