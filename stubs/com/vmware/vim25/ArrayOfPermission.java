/*
 * Stand-in for the console's SOAP client (vim25 data object): the value of an entity's permission property.
 */
package com.vmware.vim25;

public class ArrayOfPermission {
    private Permission[] permission;

    public Permission[] getPermission() { return permission; }
    public void setPermission(Permission[] permission) { this.permission = permission; }
}
