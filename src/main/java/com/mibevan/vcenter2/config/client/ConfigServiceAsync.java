/*
 * Client-side async mirror of ConfigService: each method takes the same arguments plus a callback
 * that receives the result, Void for register and unregister.
 */
package com.mibevan.vcenter2.config.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface ConfigServiceAsync {

	void unregister(String vCenterUrl, String userId, String password,
			AsyncCallback<Void> callback);

	void register(String configUrl, String vCenterUrl, String userId,
			String password, AsyncCallback<Void> callback);
	void getDefaultURL(AsyncCallback<String> callback);
}
