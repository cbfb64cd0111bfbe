/*
 * Holds the result of an asynchronous storage array list fetch for later polling. A poller treats
 * the fetch as finished once the list is non-null or hasFailed() is true.
 */
package com.mibevan.vcenter2.esxHostCreation.client.callbacks;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.mibevan.vcenter2.esxHostCreation.client.StorageArrayListME;

public class StorageArrayListCallBack implements AsyncCallback<StorageArrayListME> {
	
	StorageArrayListME  mStorageArrayList = null;
	boolean failed = false;
	
	public StorageArrayListME  getStorageArrayList() {
		return mStorageArrayList;
	}
	
	@Override
	public void onFailure(Throwable caught) {
		// The list stays null on failure, so a poller must check hasFailed() to tell a failure
		// apart from a fetch that is still pending.
		mStorageArrayList = null;
		failed = true;
	}

	@Override
	public void onSuccess(StorageArrayListME result) {
		mStorageArrayList = result;
	}
	
	public boolean hasFailed() {
		return failed;
	}
}
