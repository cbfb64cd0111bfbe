/*
 * Stand-in for the console's SOAP client (vim25 data object): product name and version.
 */
package com.vmware.vim25;

public class AboutInfo {
    private String version;

    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
}
