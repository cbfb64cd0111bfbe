/*
 * Stand-in for the console's SOAP client (vim25 data object): an iSCSI target.
 */
package com.vmware.vim25;

public class HostInternetScsiTargetTransport extends HostTargetTransport {
    private String iScsiName;

    public String getIScsiName() { return iScsiName; }
    public void setIScsiName(String iScsiName) { this.iScsiName = iScsiName; }
}
