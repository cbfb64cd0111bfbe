/*
 * Stand-in for the console's SOAP client (vim25 data object): an ESX host's adapters and multipath LUNs.
 */
package com.vmware.vim25;

public class HostStorageDeviceInfo {
    private HostHostBusAdapter[] hostBusAdapter;
    private HostMultipathInfo multipathInfo;

    public HostHostBusAdapter[] getHostBusAdapter() { return hostBusAdapter; }
    public void setHostBusAdapter(HostHostBusAdapter[] hostBusAdapter) { this.hostBusAdapter = hostBusAdapter; }

    public HostMultipathInfo getMultipathInfo() { return multipathInfo; }
    public void setMultipathInfo(HostMultipathInfo multipathInfo) { this.multipathInfo = multipathInfo; }
}
