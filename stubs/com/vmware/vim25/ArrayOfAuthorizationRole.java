/*
 * Stand-in for the console's SOAP client (vim25 data object): the value of the authorization manager's roleList.
 */
package com.vmware.vim25;

public class ArrayOfAuthorizationRole {
    private AuthorizationRole[] authorizationRole;

    public AuthorizationRole[] getAuthorizationRole() { return authorizationRole; }
    public void setAuthorizationRole(AuthorizationRole[] authorizationRole) { this.authorizationRole = authorizationRole; }
}
