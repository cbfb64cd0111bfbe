/*
 * Declares the GWT RPC calls served at the configservice path: registering and unregistering the
 * plug-in with vCenter credentials, and fetching the default configuration URL.
 */
package com.mibevan.vcenter2.config.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath("configservice")
public interface ConfigService extends RemoteService{
	void register(String configUrl, String vCenterUrl, String userId, String password) 
			throws Exception;
	
	void unregister(String vCenterUrl, String userId, String password) 
			throws Exception;
	
	String getDefaultURL();
}
