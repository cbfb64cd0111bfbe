/*
 * Holds the outcome of an asynchronous ESX host fetch so a polling timer can read it later.
 * Success stores the host; failure clears it and sets the failed flag.
 */
package com.mibevan.vcenter2.esxHostCreation.client.callbacks;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.mibevan.vcenter2.esxHostCreation.client.EsxHostME;

public class ESXHostCallback implements AsyncCallback<EsxHostME>{

	
	EsxHostME mHost = null;
	boolean failed = false;
	
	public EsxHostME getESXHost() {
		return mHost;
	}
	
	@Override
	public void onFailure(Throwable caught) {
		mHost = null;
		failed = true;
	}

	@Override
	public void onSuccess(EsxHostME result) {
		mHost = result;
	}

	public boolean hasFailed() {
		return failed;
	}
}
