/*
 * Synchronous GWT RPC interface reached at the given relative path. It fetches the host and
 * storage-array model trees for a vCenter context, submits an edited array list, and reads status
 * messages for a session.
 */
package com.mibevan.vcenter2.esxHostCreation.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.mibevan.vcenter2.common.exceptions.SanModelException;
import com.mibevan.vcenter2.common.vmware.VCenterContext;

import java.util.List;

@RemoteServiceRelativePath("esxHostCreationRemoteService")
public interface EsxHostCreationRemoteService extends RemoteService
	{
	// get the array listing for the host
	StorageArrayListME fetchStorageArrays( VCenterContext ctx, EsxHostME head) throws SanModelException;

	// get the esx host for the context
	EsxHostME fetchEsxHost( VCenterContext ctx) throws Exception;
	
	/**
	 * Takes the whole array list tree, children and states included, and returns a list of
	 * strings.
	 */
	List<String> processStorageArray( StorageArrayListME arrayList) throws SanModelException;
	
	List<String> getStatusMessages( String sessionId);
	}
