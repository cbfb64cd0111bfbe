/*
 * Answers the security RPC by returning the User stored under the "vcenteruser" attribute of the
 * caller's HTTP session; the passed context is ignored, and null is returned when that attribute
 * is absent.
 */
package com.mibevan.vcenter2.security.server;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.mibevan.vcenter2.common.vmware.VCenterContext;
import com.mibevan.vcenter2.security.client.ISecurity;
import com.mibevan.vcenter2.security.client.User;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

/**
 * GRS service access to security user information
 * The user is read from the HTTP session
 *
 */
public class SecurityServlet extends RemoteServiceServlet implements ISecurity{
	
	private static final long serialVersionUID = -1827845734617722357L;

	/* (non-Javadoc)
	 * @see com.mibevan.vcenter2.security.client.ISecurity#getCurrentUser(com.mibevan.vcenter2.common.vmware.VCenterContext)
	 */
	@Override
	public User getCurrentUser(VCenterContext vCenterContext) throws Exception {
	    // RemoteServiceServlet binds the current request to this thread only while an RPC call is
	    // being served, so this lookup belongs inside service methods.
	    HttpServletRequest req = getThreadLocalRequest();
	    User user = null;
		// Look in session for user
		Object ob = req.getSession().getAttribute("vcenteruser");
		if (ob != null) user = (User) ob;
		
		return user;
	}
	
	@Override
	public void init() throws ServletException {
	    super.init();
	    String path = getServletContext().getRealPath("");
	    System.out.println("SecurityServler Real Path:" + path);
	  
	  }
	}
