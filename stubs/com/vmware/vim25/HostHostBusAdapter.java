/*
 * Stand-in for the console's SOAP client (vim25 data object): a host bus adapter of an ESX host.
 */
package com.vmware.vim25;

public class HostHostBusAdapter {
    private String device;
    private String model;

    public String getDevice() { return device; }
    public void setDevice(String device) { this.device = device; }

    public String getModel() { return model; }
    public void setModel(String model) { this.model = model; }
}
