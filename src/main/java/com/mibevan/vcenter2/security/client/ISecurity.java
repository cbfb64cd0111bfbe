package com.mibevan.vcenter2.security.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.mibevan.vcenter2.common.vmware.VCenterContext;

@RemoteServiceRelativePath("security")
public  interface ISecurity extends RemoteService {


	/**
	 * Any role whose privilege list contains this id maps the user to admin. PRIVILEGE_FOR_READ
	 * maps to readonly.
	 */
	final String PRIVILEGE_FOR_MODIFICATION = "StorageAdmin.readwrite";
	final String PRIVILEGE_FOR_READ = "StorageAdmin.readonly";
	
	/**
	 * Get the current logged on user and roles
	 * @return User and Role
	 * @throws Exception 
	 */
	public User getCurrentUser(VCenterContext vCenterContext) throws Exception;

}
