/*
 * Asynchronous counterpart of the remote service. Each method takes the same arguments plus an
 * AsyncCallback typed with the synchronous return type. Results and thrown exceptions reach the
 * caller through that callback, not a return value.
 */
package com.mibevan.vcenter2.esxHostCreation.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.mibevan.vcenter2.common.vmware.VCenterContext;

import java.util.List;

public interface EsxHostCreationRemoteServiceAsync
	{
	void fetchStorageArrays( VCenterContext ctx, EsxHostME head, AsyncCallback<StorageArrayListME> callback);

	void fetchEsxHost( VCenterContext ctx, AsyncCallback<EsxHostME> callback);
	
	void processStorageArray( StorageArrayListME arrayList, AsyncCallback<List<String>> callback);
	
	void getStatusMessages( String sessionId, AsyncCallback<List<String>> callback);

	}
