/*
 * Stand-in for the console's SOAP client (vim25 data object): an iSCSI adapter.
 */
package com.vmware.vim25;

public class HostInternetScsiHba extends HostHostBusAdapter {
    private String iScsiName;

    public String getIScsiName() { return iScsiName; }
    public void setIScsiName(String iScsiName) { this.iScsiName = iScsiName; }
}
