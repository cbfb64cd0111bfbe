/*
 * Stand-in for the console's SOAP client (vim25 data object): the multipath LUNs of an ESX host.
 */
package com.vmware.vim25;

public class HostMultipathInfo {
    private HostMultipathInfoLogicalUnit[] lun;

    public HostMultipathInfoLogicalUnit[] getLun() { return lun; }
    public void setLun(HostMultipathInfoLogicalUnit[] lun) { this.lun = lun; }
}
