/*
 * Receives the outcome of the snapshot form: the chosen values on OK, or a bare cancel.
 */
package com.mibevan.vcenter2.arrayhome.client.voltab;

import com.mibevan.vcenter2.common.model.StoragePool;
import com.mibevan.vcenter2.common.model.Volume;

public interface SnapshotDialogCallback {
	public void onOK(Volume baseVol, String snapname,String repoName,
			int percent, StoragePool storagePool);

	public void onCancel();
}
