/*
 * Connects to the server at vCenterServerURL, logs in as administrator and changes authorization
 * or extension settings there. main runs only addPrivilege, which reads the role list through the
 * property collector helper getProperty and appends one privilege to the role with a fixed id.
 * register first tries unregister, then builds an extension description that declares two
 * privileges and registers it under pluginKey. Every public operation repeats the same steps: it
 * builds the ServiceInstance reference, opens a port that keeps its session, fetches
 * ServiceContent, logs in, makes its calls and logs out in a finally block. The service and
 * serviceContext fields are overwritten by each operation, and getProperty reads both.
 */
package com.mibevan.appaware.cli;

import com.vmware.vim25.ArrayOfAuthorizationRole;
import com.vmware.vim25.AuthorizationRole;
import com.vmware.vim25.Description;
import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.Extension;
import com.vmware.vim25.ExtensionClientInfo;
import com.vmware.vim25.ExtensionPrivilegeInfo;
import com.vmware.vim25.ExtensionServerInfo;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.VimServiceLocator;

import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class registers and unregisters the VC Extensibility Plugin.
 */
public class RegTest {

    /**
     * Any Throwable is logged at SEVERE, including a failed connection or login, and in that case
     * "DONE" is not printed.
     */
    public static void main(String[] args) {
        try {
            RegTest x = new RegTest();

			x.addPrivilege();

            System.out.println("DONE");
        } catch (Throwable ex) {
            Logger.getLogger(RegTest.class.getName()).log(Level.SEVERE, null, ex);
        }
    }


	/**
	 * Read from the regtest.url system property when the object is constructed, with a built-in
	 * default when the property is unset.
	 */
	String vCenterServerURL = System.getProperty("regtest.url", "https://203.0.113.10/sdk/vim");
    /**
     * Read from the regtest.password system property; each operation logs in as "administrator"
     * with it.
     */
    private final String password = System.getProperty("regtest.password", "<password>");
    /**
     * Set by whichever public operation ran last; getProperty uses both fields, so it only works
     * after an operation has connected.
     */
    private VimPortType service;
	private ServiceContent serviceContext;

	/**
	 * Used as the URL of both the server info and the client info in register.
	 */
	private final String configFileURL = System.getProperty("regtest.configUrl", "http://203.0.113.20/test/perftest/configuration.xml");
	/**
	 * The same key is used to register and to unregister, which is how register's leading
	 * unregister call removes an earlier registration.
	 */
	private final String pluginKey = "com.mibevan.appaware.plugin.plugintest";

	/**
	 * Appends the StorageAdmin.readwrite privilege to the role with the fixed role id.
	 * @throws Exception
	 */
	public void addPrivilege() throws Exception {
        // The ServiceInstance reference is the fixed root from which ServiceContent, and through
        // it the manager references, are retrieved.
        ManagedObjectReference serviceRef = createServiceRef();

        VimServiceLocator _locator = new VimServiceLocator();
        // Keeping the session makes the port resend the session cookie from login, so later calls
        // on the same port run as the logged-in user.
        _locator.setMaintainSession(true);
        service = _locator.getVimPort(new URL(vCenterServerURL));

        serviceContext = service.retrieveServiceContent(serviceRef);

        ManagedObjectReference sessionManager = serviceContext.getSessionManager();
        if (sessionManager == null) {
            throw new Exception("Null Session Manager");
        }
        // Login happens before the try, so if it fails the logout in finally is not attempted.
        service.login(sessionManager, "administrator", password, null);
        try {

        ManagedObjectReference authManager = serviceContext.getAuthorizationManager();
        if (authManager == null) {
            throw new Exception("Null Auth Manager");
        }

        // The filter asks only for roleList on the authorization manager, so entry 0 of the
        // returned property set is that list.
        DynamicProperty[] roles_properties = getProperty(serviceContext.getAuthorizationManager(), "roleList");
        String[] currentAdminPrivs = null;
        String roleName = "Admin";
        // roleName is overwritten together with currentAdminPrivs when a role matches, so the
        // update always sends the server's own name for the role.
        int roleId = 1023410378;
        if (roles_properties != null) {
            ArrayOfAuthorizationRole roles = (com.vmware.vim25.ArrayOfAuthorizationRole) roles_properties[0].getVal();
            AuthorizationRole[] roles_array = roles.getAuthorizationRole();
            // The loop does not stop at a match, so every role is printed as "name : id".
            for (AuthorizationRole role : roles_array) {
                System.out.println(role.getName() + " : " + role.getRoleId());
                if (role.getRoleId() == roleId) {
                    currentAdminPrivs = role.getPrivilege();
                    roleName = role.getName();
                }
            }
        }
        // When no role has roleId, nothing is updated; for a role with 3 privileges the copy has
        // length 4 and the new privilege goes at index 3.
        if (currentAdminPrivs != null) {
            int newLen = currentAdminPrivs.length + 1;
            String newPrivs[] = Arrays.copyOf(currentAdminPrivs, newLen);
            newPrivs[(newLen - 1)] = "StorageAdmin.readwrite";
            // The whole array, the old privileges plus the new one, is sent with the same id and
            // name.
            service.updateAuthorizationRole(authManager, roleId, roleName, newPrivs);
        }
        } finally {
            // Runs even when the role lookup or the update throws.
            service.logout(sessionManager);
        }
	}

    /**
     * Builds a filter with one PropertySpec for ref's type, limited to the one property path, and
     * one ObjectSpec that selects ref itself, then returns the property set of the first object in
     * the result.
     */
    private DynamicProperty[] getProperty(ManagedObjectReference ref, String property) throws Exception {
        ManagedObjectReference usecoll = serviceContext.getPropertyCollector();

        String[] properties = new String[]{property};

        PropertyFilterSpec spec = new PropertyFilterSpec();
        spec.setPropSet(new PropertySpec[]{new PropertySpec()});
        // properties always holds one element here, so "all" is false and only the named path is
        // returned.
        spec.getPropSet()[0].setAll(new Boolean((properties == null) || (properties.length == 0)));
        spec.getPropSet()[0].setType(ref.getType());
        spec.getPropSet()[0].setPathSet(properties);
        spec.setObjectSet(new ObjectSpec[]{new ObjectSpec()});
        spec.getObjectSet()[0].setObj(ref);
        // Skip false includes ref's own properties in the result; there is no traversal spec, so
        // no other object is reached.
        spec.getObjectSet()[0].setSkip(Boolean.FALSE);
        ObjectContent[] content = service.retrieveProperties(usecoll, new PropertyFilterSpec[]{spec});

        // Assumes the result holds at least one object; with this filter, entry 0 is ref itself.
        return content[0].getPropSet();
    }

	/**
	 * Registers this extension with VC.
	 * @throws Exception
	 */
	public void register() throws Exception {
		// A failed unregister is printed and ignored, so registration goes ahead either way.
		try {
			unregister();
		} catch (Exception e) {
			System.out.println("Un Reg Error" + e.getMessage());
		}

		Description description = new Description();
		description.setLabel("Plugin Test");
		description.setSummary("Plugin Test");

		ExtensionServerInfo esi = new ExtensionServerInfo();
		esi.setUrl(configFileURL);
		esi.setDescription(description);
		esi.setCompany("Example Corp");
        esi.setType("com.vmware.vim.viClientScripts");

		String [] emails = new String[]{""};
		esi.setAdminEmail(emails);
		ExtensionClientInfo eci = new ExtensionClientInfo();
		eci.setVersion("2.0");
		eci.setDescription(description);
		eci.setCompany("Example Corp");

        eci.setType("com.vmware.vim.viClientScripts");

        eci.setUrl(configFileURL);

		Extension ext = new Extension();
		ext.setDescription(description);
		ext.setKey(pluginKey);
		ext.setVersion("2.0");

        ext.setSubjectName("VC Extensibility");
		ext.setServer(new ExtensionServerInfo [] { esi } );
		ext.setClient(new ExtensionClientInfo []{ eci } );

	    ext.setLastHeartbeatTime(Calendar.getInstance());

		// Both privileges belong to the StorageAdmin group; StorageAdmin.readwrite is the id that
		// addPrivilege appends to a role.
		ExtensionPrivilegeInfo [] infos = new ExtensionPrivilegeInfo [2];
		ExtensionPrivilegeInfo read = new ExtensionPrivilegeInfo();
		read.setPrivGroupName("StorageAdmin");
		read.setPrivID("StorageAdmin.readonly");

		ExtensionPrivilegeInfo admin = new ExtensionPrivilegeInfo();
		admin.setPrivGroupName("StorageAdmin");
		admin.setPrivID("StorageAdmin.readwrite");

		infos[0] = read;
		infos[1] = admin;

		ext.setPrivilegeList(infos);

        ManagedObjectReference serviceRef = createServiceRef();

        VimServiceLocator _locator = new VimServiceLocator();
        _locator.setMaintainSession(true);
        service = _locator.getVimPort(new URL(vCenterServerURL));

        serviceContext = service.retrieveServiceContent(serviceRef);

        // Unlike addPrivilege, a null session manager here ends the method quietly, with nothing
        // registered and no exception.
        if (serviceContext.getSessionManager() != null) {

            service.login(serviceContext.getSessionManager(), "administrator", password, null);

            try {
            ManagedObjectReference extMgrMof = serviceContext.getExtensionManager();
			service.registerExtension(extMgrMof, ext);
            } finally {
                service.logout(serviceContext.getSessionManager());
            }
		}
	}

	/**
	 * Connects and logs in exactly as register does, then removes the extension registered under
	 * pluginKey.
	 */
	public void unregister() throws Exception {
		Description description = new Description();
		description.setLabel("Plugin Test");
		description.setSummary("Plugin Test");

        ManagedObjectReference serviceRef = createServiceRef();

        VimServiceLocator _locator = new VimServiceLocator();
        _locator.setMaintainSession(true);
        service = _locator.getVimPort(new URL(vCenterServerURL));

        serviceContext = service.retrieveServiceContent(serviceRef);

        if (serviceContext.getSessionManager() != null) {

            service.login(serviceContext.getSessionManager(), "administrator", password, null);

			try {
			ManagedObjectReference extMgrMof = serviceContext.getExtensionManager();

			service.unregisterExtension(extMgrMof, pluginKey);
			} finally {
				service.logout(serviceContext.getSessionManager());
			}
		}
	}

    /**
     * Type and value are both "ServiceInstance", the fixed name of the API's root object.
     */
    private ManagedObjectReference createServiceRef() throws Exception {
        ManagedObjectReference ret = new ManagedObjectReference();

        ret.setType("ServiceInstance");
        ret.set_value("ServiceInstance");
        return ret;
    }

    private ManagedObjectReference createAuthManagerRef() throws Exception {
        ManagedObjectReference ret = new ManagedObjectReference();

        ret.setType("AuthorizationManager");
        ret.set_value("AuthorizationManager");
        return ret;
    }
}
