/*
 * Common ID accessor for tree nodes that can take part in mapping.
 */
package com.mibevan.vcenter2.arrayhome.client.hostmapping;

public interface MappableTreeItem
{
	public String getId();
}
