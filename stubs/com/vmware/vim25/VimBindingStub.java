/*
 * Stand-in for the console's SOAP client (vim25): the port. Each call runs in process against the
 * inventory of the service URL's host, as the user of the session named by the
 * vmware_soap_session cookie (set with _setProperty("Cookie", ...), or kept from login()).
 */
package com.vmware.vim25;

import java.util.HashMap;
import java.util.Map;

public class VimBindingStub implements VimPortType {
    private static final String SESSION_COOKIE = "vmware_soap_session";

    private final Inventory inventory;
    private final boolean maintainSession;
    private final Map<String, Object> properties = new HashMap<>();

    VimBindingStub(Inventory inventory, boolean maintainSession) {
        this.inventory = inventory;
        this.maintainSession = maintainSession;
    }

    public void _setProperty(String name, Object value) {
        properties.put(name, value);
    }

    /** The signed-in session named by the Cookie property; a fault if there is none. */
    private UserSession session() throws RuntimeFault {
        Object cookie = properties.get("Cookie");
        if (cookie != null) {
            for (String part : cookie.toString().split(";")) {
                String[] nameValue = part.trim().split("=", 2);
                if (nameValue.length == 2 && nameValue[0].equals(SESSION_COOKIE)) {
                    UserSession session = inventory.session(nameValue[1].replace("\"", ""));
                    if (session != null) {
                        return session;
                    }
                }
            }
        }
        throw new RuntimeFault("NotAuthenticated: the session is not authenticated");
    }

    public ServiceContent retrieveServiceContent(ManagedObjectReference _this) throws RuntimeFault {
        return (ServiceContent) inventory.properties(_this, "ServiceInstance").get("content");
    }

    public ObjectContent[] retrieveProperties(ManagedObjectReference _this, PropertyFilterSpec[] specSet)
            throws InvalidProperty, RuntimeFault {
        inventory.properties(_this, "PropertyCollector");
        return inventory.retrieve(specSet, session());
    }

    /**
     * The locale is ignored here; vSphere applies it to the new session.
     */
    public UserSession login(ManagedObjectReference _this, String userName, String password, String locale)
            throws RuntimeFault {
        inventory.properties(_this, "SessionManager");
        UserSession session = inventory.login(userName, password);
        if (maintainSession) {
            properties.put("Cookie", SESSION_COOKIE + "=\"" + session.getKey() + "\"");
        }
        return session;
    }

    public void logout(ManagedObjectReference _this) throws RuntimeFault {
        inventory.properties(_this, "SessionManager");
        inventory.logout(session().getKey());
        properties.remove("Cookie");
    }

    public void updateAuthorizationRole(ManagedObjectReference _this, int roleId, String newName, String[] privIds)
            throws RuntimeFault {
        // Only a signed-in session is checked; unlike vSphere, no privilege of the caller is
        // checked here or in the two extension calls below.
        session();
        inventory.updateRole(_this, roleId, newName, privIds);
    }

    public void registerExtension(ManagedObjectReference _this, Extension extension) throws RuntimeFault {
        session();
        inventory.registerExtension(_this, extension);
    }

    public void unregisterExtension(ManagedObjectReference _this, String extensionKey) throws RuntimeFault {
        session();
        inventory.unregisterExtension(_this, extensionKey);
    }
}
