/*
 * Fetches the ESX host and then its storage arrays through the remote service, using a GWT Timer
 * to poll the two callbacks because the results arrive asynchronously. The constructor starts the
 * host fetch. Each timer tick does one of three things: starts the array fetch once the host is
 * known, reports to the completion handler when the arrays arrive, or reports when either fetch
 * fails. After reporting, the tick cancels the timer. The timer must be scheduled repeatedly by
 * the caller for any of this to run.
 */
package com.mibevan.vcenter2.esxHostCreation.client.panels;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Timer;
import com.mibevan.vcenter2.common.vmware.VCenterContext;
import com.mibevan.vcenter2.esxHostCreation.client.EsxHostCreationRemoteService;
import com.mibevan.vcenter2.esxHostCreation.client.EsxHostCreationRemoteServiceAsync;
import com.mibevan.vcenter2.esxHostCreation.client.callbacks.ESXHostCallback;
import com.mibevan.vcenter2.esxHostCreation.client.callbacks.StorageArrayListCallBack;

public class ESXHostCreationClientWorker extends Timer {

	IEsxHostCreationCompletionHandler mCompletionHandler;
	VCenterContext mContext;
	
	ESXHostCallback mESXCallBack;
	StorageArrayListCallBack mStorageArrayListCallBack;
	EsxHostCreationRemoteServiceAsync mRemoteHostsAsync;
	
	public ESXHostCreationClientWorker(VCenterContext context, IEsxHostCreationCompletionHandler completeHandler) throws Exception {

		mCompletionHandler = completeHandler;
		mContext = context;	
		
		//----------------------------------------------------------
		//Get ESX info
		
		mESXCallBack = new ESXHostCallback();
		mRemoteHostsAsync = GWT.create(EsxHostCreationRemoteService.class);
		mRemoteHostsAsync.fetchEsxHost(mContext, mESXCallBack);
	}
		
	@Override
	public void run() {
		
		// A non-null array callback means the array fetch was already sent, so later ticks only
		// wait here and the fetch is issued at most once.
		if(mStorageArrayListCallBack != null) {
			
			if(mStorageArrayListCallBack.getStorageArrayList() != null) {
				//done
				cancel();
				mCompletionHandler.complete(mESXCallBack.getESXHost(), mStorageArrayListCallBack.getStorageArrayList());
			} else if(mStorageArrayListCallBack.hasFailed()) {
				//fail
				cancel();
				// On failure the list is null, so the handler receives the host with a null array
				// list.
				mCompletionHandler.complete(mESXCallBack.getESXHost(), mStorageArrayListCallBack.getStorageArrayList());
			}else {
				//wait
			}
		} else if(mESXCallBack.getESXHost() != null) {
			mStorageArrayListCallBack = new StorageArrayListCallBack();
			mRemoteHostsAsync.fetchStorageArrays(mContext, mESXCallBack.getESXHost(), mStorageArrayListCallBack);
		}else if(mESXCallBack.hasFailed()) {
			//fail without storage info
			cancel();
			// The host fetch failed, so both arguments reach the handler as null.
			mCompletionHandler.complete(mESXCallBack.getESXHost(), null);
		} 

	}

	
}
