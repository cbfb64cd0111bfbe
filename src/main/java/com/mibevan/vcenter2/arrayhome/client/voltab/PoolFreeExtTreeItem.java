/*
 * Represents a free extent in a storage pool as a volume-tab tree item that allows no actions.
 * Every capability flag returns false, delete and rename do nothing and never call their
 * callbacks, and the name is empty.
 */
package com.mibevan.vcenter2.arrayhome.client.voltab;

import com.mibevan.vcenter2.common.model.FreeExtent;

public class PoolFreeExtTreeItem implements VolTabTreeItem {

	public PoolFreeExtTreeItem(FreeExtent e) {
		extent = e;
	}

	public boolean isDeletable() {
		return false;
	}

	public boolean isRenameable() {
		return false;
	}

	public boolean isSnappable() {
		return false;
	}

	public boolean isVolCopySource() {
		return false;
	}

	public boolean isVolCopyTarget() {
		return false;
	}

	public boolean isRemoteMirrorSource() {
		return false;
	}

	public void deleteItem(Runnable onDoneCallback) {
		// Do nothing
	}

	public void rename(String newName, Runnable onDoneCallback) {
	}

	
	public String getName() {
		return "";
	}



	FreeExtent extent;
	
	
}
