package com.mibevan.vcenter2.security.server;

import com.mibevan.vcenter2.common.vmware.VCenterContext;
import com.mibevan.vcenter2.security.client.ISecurity;
import com.mibevan.vcenter2.security.client.User;
import com.vmware.vim25.ArrayOfAuthorizationRole;
import com.vmware.vim25.ArrayOfPermission;
import com.vmware.vim25.AuthorizationRole;
import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.Permission;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimBindingStub;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.VimServiceLocator;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Server side to wrap VMWare security calls
 *
 */
public class SecurityServerSide {
	private ServiceContent mServiceContent;
	private VimPortType mService;

	/**
	 * Connects to the vCenter service, passing the session id of the
	 * context as the session cookie
	 * @param vCenterContext
	 * @throws Exception
	 */
	public SecurityServerSide(VCenterContext vCenterContext) throws Exception {
		// The fixed ServiceInstance reference is the entry point for fetching ServiceContent.
		ManagedObjectReference serviceRef = new ManagedObjectReference();
		serviceRef.setType("ServiceInstance");
		serviceRef.set_value("ServiceInstance");		
		VimServiceLocator  locator = new VimServiceLocator();
		locator.setMaintainSession(true);
		mService = locator.getVimPort(new URL(vCenterContext.getServiceUrl()));
		VimBindingStub vimStub = (VimBindingStub) mService;
		// Sends the caller's existing vCenter session id as the vmware_soap_session cookie, so
		// this connection reuses that login and needs no credentials.
		vimStub._setProperty(org.apache.axis.transport.http.HTTPConstants.HEADER_COOKIE, "vmware_soap_session" + "=\"" + vCenterContext.getSessionId() +"\"");
		// ServiceContent supplies the session manager, authorization manager, property collector
		// and root folder used by every later call.
		mServiceContent = mService.retrieveServiceContent(serviceRef);
	}
	/**
	 * Return the current logged on user with its role
	 * @return the user, with no access if the role could not be determined
	 */
	public User getCurrentUser(VCenterContext vCenterContext){
		User user = new User();
		// Starts as noaccess, so a failure before any match still returns a user without access.
		user.setUserRole(User.UserRole.noaccess);
	
		try {
			// Get the username first

			DynamicProperty [] userValues = getProperty(mServiceContent.getSessionManager(), "currentSession.userName");
			// With no value returned, the name stays "anon" and no permission below can match it.
			// Only the first value is read.
			if (userValues != null ){
				user.setUserName((String) userValues[0].getVal());
			}
			
			// Get all the roles available and the id's of the roles we need for read/write
			DynamicProperty [] roles_properties = getProperty(mServiceContent.getAuthorizationManager(),"roleList");
		
			
			// Roles are sorted by privilege. A role holding both privileges appears in both lists.
			List<Integer> readWriteRoles = new ArrayList<Integer>();
			List<Integer> readOnlyRoles = new ArrayList<Integer>();
			if (roles_properties != null ){
				ArrayOfAuthorizationRole roles  = (ArrayOfAuthorizationRole) roles_properties[0].getVal();
				AuthorizationRole [] roles_array = roles.getAuthorizationRole();
				for (AuthorizationRole role: roles_array){
					String [] privileges = role.getPrivilege();
					if (privileges != null){
						for (String s: privileges){
							if (s.equals(ISecurity.PRIVILEGE_FOR_MODIFICATION)){
								readWriteRoles.add(role.getRoleId());
							}
							if (s.equals(ISecurity.PRIVILEGE_FOR_READ)){
								readOnlyRoles.add(role.getRoleId());
							}						
						}
					}
				}
			}
			// Now get permissions available on the folder and find which role/user is required for access
			 DynamicProperty [] permission_properties = getProperty(mServiceContent.getRootFolder(),"permission");
			// Only permissions set directly on the root folder are examined.
			if (permission_properties != null){
				ArrayOfPermission permissionsArray = (ArrayOfPermission) permission_properties[0].getVal();
				Permission [] permissions = permissionsArray.getPermission();
				for(Permission permission:permissions){
					// Only a permission whose principal equals the session user name exactly
					// counts.
					if (permission.getPrincipal().equals(user.getUserName())){
						int permissionRoleId = permission.getRoleId();
						// Is it read/write?
						if (readWriteRoles.contains(permissionRoleId)){
							user.setUserRole(User.UserRole.admin);
							break;
						}
						if (readOnlyRoles.contains(permissionRoleId)){
							user.setUserRole(User.UserRole.readonly);
						}					
					}
					
				}			
			}
				
		} catch (Exception e) {
			// Any error is printed, and the user is returned with whatever role was set before it.
			e.printStackTrace();
		}

		System.out.println("Security returning user: " +  user.toString() + "'");
		
		return user;
	}
	
	   // retrieve the given properties of the given managed object 
	   // fast because only works with one managed object at a time 
	   // only works for non-collection properties 
	   private DynamicProperty[] getProperty(ManagedObjectReference ref, String property)throws Exception { 

	      // use the property collector from the service content 
	      ManagedObjectReference usecoll = mServiceContent.getPropertyCollector(); 

	      // set up handy references to things in the collection 
	      String[] properties = {property};

	      // create filter specs  
	      PropertyFilterSpec spec = new PropertyFilterSpec();

	      // property spec
	      spec.setPropSet(new PropertySpec[]{new PropertySpec()});
	      // True only for an empty path list. One path is always passed here, so only that
	      // property is fetched.
	      spec.getPropSet(0).setAll(new Boolean(properties==null || properties.length == 0));
	      spec.getPropSet(0).setType(ref.getType());
	      spec.getPropSet(0).setPathSet(properties);


	      // object spec (no traversal I guess) 
	      spec.setObjectSet(new ObjectSpec[]{new ObjectSpec()});
	      // A single object with skip false and no traversal reads the property from ref itself.
	      spec.getObjectSet(0).setObj(ref);
	      spec.getObjectSet(0).setSkip(Boolean.FALSE);

	      // get the results and return 
	      ObjectContent[] content = mService.retrieveProperties(usecoll, new PropertyFilterSpec[]{spec});
	      // Expects at least one ObjectContent. If it is missing, this throws, and getCurrentUser
	      // catches it.
	      return content[0].getPropSet();

		   } 

	/**
	 * Manual run: arguments [service URL] [session id]. It prints the resolved user and role.
	 */
	public static void main(String [] args) throws Exception{
		
		VCenterContext vCenterContext = new VCenterContext();
		vCenterContext.setServiceUrl(args.length > 0 ? args[0] : "https://203.0.113.10/sdk");
		vCenterContext.setSessionId(args.length > 1 ? args[1] : "<session-id>");
		SecurityServerSide security = new SecurityServerSide(vCenterContext);
		System.out.println("Role: " + security.getCurrentUser(vCenterContext).getUserRole());
	}


}
