package com.mibevan.vcenter2.security.server;

import static org.junit.Assert.assertEquals;

import com.mibevan.vcenter2.common.vmware.VCenterContext;
import com.mibevan.vcenter2.security.client.User;

import org.junit.Test;

/**
 * Role derivation from the console's roles and root-folder permissions (console stand-in inventory:
 * stubs/com/vmware/vim25/inventory.xml).
 */
public class SecurityServerSideTest {

    private static User userOf(String host, String sessionId) throws Exception {
        VCenterContext ctx = new VCenterContext(sessionId, "https://" + host + "/sdk", null);
        return new SecurityServerSide(ctx).getCurrentUser(ctx);
    }

    @Test
    public void privilegesGiveAdminReadonlyOrNoaccess() throws Exception {
        User admin = userOf("roles.test", "admin-session-0001");
        assertEquals("administrator", admin.getUserName());
        assertEquals(User.UserRole.admin, admin.getUserRole());
        assertEquals(User.UserRole.readonly, userOf("roles.test", "viewer-session-0001").getUserRole());
        // a role without StorageAdmin privileges, and a user with no permission at all
        assertEquals(User.UserRole.noaccess, userOf("roles.test", "operator-session-0001").getUserRole());
        assertEquals(User.UserRole.noaccess, userOf("roles.test", "guest-session-0001").getUserRole());
        // a session the console does not know: the user stays anonymous
        User unknown = userOf("roles.test", "no-such-session");
        assertEquals("anon", unknown.getUserName());
        assertEquals(User.UserRole.noaccess, unknown.getUserRole());
    }

    @Test
    public void onlyRootFolderPermissionsOfTheExactPrincipalCount() throws Exception {
        // dcadmin is Admin on the datacenter, and the root folder has Admin for "EXAMPLE\dcadmin"
        assertEquals(User.UserRole.noaccess, userOf("roles.test", "dcadmin-session-0001").getUserRole());
    }
}
