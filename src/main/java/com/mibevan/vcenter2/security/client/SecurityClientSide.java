/*
 * Client-side cache of the current User: refresh issues the security RPC and, on success, the
 * callback stores the result and sets the received flag, so getCurrentUser returns the default
 * "anon" noaccess User until a reply arrives.
 */
package com.mibevan.vcenter2.security.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.mibevan.vcenter2.common.vmware.VCenterContext;

/**
 * Client side to wrap security server side
 *
 */
public class SecurityClientSide {
	/**
	 * Stays false after a failed call, since onFailure changes nothing.
	 */
	private boolean mReceivedCommunication = false;
	private User mUser = new User();
	
	public boolean receivedCommunication(){
		return mReceivedCommunication;
	}
	
	/**
	 * Fetch the current logged on user
	 */
	public void refresh(VCenterContext vCenterContext)  {
		ISecurityAsync  securityAsync = (ISecurityAsync) GWT.create(ISecurity.class);
		// Callback 
		AsyncCallback<User> callback =  new AsyncCallback<User>() {
			public void onFailure(Throwable caught) {
			}

			@Override
			public void onSuccess(User result) {
				mUser = result;
				mReceivedCommunication  = true;				
			}			
		};
		securityAsync.getCurrentUser(vCenterContext,callback);	
			
	}
	
	public User getCurrentUser(){
		return mUser;
	}

}
