/*
 * Stand-in for the console's SOAP client (vim25 data object): a role given to a principal on an entity.
 */
package com.vmware.vim25;

public class Permission {
    private String principal;
    private int roleId;

    public String getPrincipal() { return principal; }
    public void setPrincipal(String principal) { this.principal = principal; }

    public int getRoleId() { return roleId; }
    public void setRoleId(int roleId) { this.roleId = roleId; }
}
