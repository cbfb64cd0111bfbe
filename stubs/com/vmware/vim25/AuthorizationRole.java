/*
 * Stand-in for the console's SOAP client (vim25 data object): a role and its privileges.
 */
package com.vmware.vim25;

public class AuthorizationRole {
    private int roleId;
    private String name;
    private String[] privilege;

    public int getRoleId() { return roleId; }
    public void setRoleId(int roleId) { this.roleId = roleId; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String[] getPrivilege() { return privilege; }
    public void setPrivilege(String[] privilege) { this.privilege = privilege; }
}
