/*
 * Runs RegTest.addPrivilege with its URL and password taken from system properties, then checks
 * that the operator's session now resolves to the admin role.
 */
package com.mibevan.appaware.cli;

import static org.junit.Assert.assertEquals;

import com.mibevan.vcenter2.common.vmware.VCenterContext;
import com.mibevan.vcenter2.security.client.User;
import com.mibevan.vcenter2.security.server.SecurityServerSide;

import org.junit.Test;

public class RegTestTest {

    @Test
    public void addPrivilegeGivesTheOperatorRoleReadWrite() throws Exception {
        System.setProperty("regtest.url", "https://regtest.test/sdk/vim");
        System.setProperty("regtest.password", "Admin#2010");
        try {
            new RegTest().addPrivilege();
        } finally {
            // The properties are cleared in finally so later tests in the JVM never see them.
            System.clearProperty("regtest.url");
            System.clearProperty("regtest.password");
        }
        // role 1023410378 had no StorageAdmin privilege: its user had no access before
        VCenterContext ctx = new VCenterContext("operator-session-0001", "https://regtest.test/sdk", null);
        assertEquals(User.UserRole.admin, new SecurityServerSide(ctx).getCurrentUser(ctx).getUserRole());
    }
}
