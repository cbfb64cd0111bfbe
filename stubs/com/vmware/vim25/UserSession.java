/*
 * Stand-in for the console's SOAP client (vim25 data object): a signed-in session.
 */
package com.vmware.vim25;

public class UserSession {
    private String key;
    private String userName;

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }

    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
}
