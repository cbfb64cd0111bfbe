/*
 * Stand-in for the console's SOAP client (vim25 data object): a privilege an extension defines.
 */
package com.vmware.vim25;

public class ExtensionPrivilegeInfo {
    private String privID;
    private String privGroupName;

    public String getPrivID() { return privID; }
    public void setPrivID(String privID) { this.privID = privID; }

    public String getPrivGroupName() { return privGroupName; }
    public void setPrivGroupName(String privGroupName) { this.privGroupName = privGroupName; }
}
