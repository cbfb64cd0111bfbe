/*
 * Marker tree node type for an unmapped-volumes folder.
 */
package com.mibevan.vcenter2.arrayhome.client.hostmapping;

import com.google.gwt.user.client.ui.TreeItem;

public class UnmappedVolFolderItem extends TreeItem
{
}
