/*
 * Asynchronous twin of ISecurity for GWT clients; the resolved User arrives through the callback.
 */
package com.mibevan.vcenter2.security.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.mibevan.vcenter2.common.vmware.VCenterContext;

public interface ISecurityAsync {

	void getCurrentUser(VCenterContext vCenterContext, AsyncCallback<User> asyncCallback);

}
