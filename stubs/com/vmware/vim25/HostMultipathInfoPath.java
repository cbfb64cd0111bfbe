/*
 * Stand-in for the console's SOAP client (vim25 data object): one path to a LUN.
 */
package com.vmware.vim25;

/**
 * Lacks the key, adapter and lun properties of the vim25 class.
 */
public class HostMultipathInfoPath {
    private String name;
    private String state;
    private String pathState;
    private Boolean isWorkingPath;
    private HostTargetTransport transport;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getState() { return state; }
    public void setState(String state) { this.state = state; }

    public String getPathState() { return pathState; }
    public void setPathState(String pathState) { this.pathState = pathState; }

    public Boolean getIsWorkingPath() { return isWorkingPath; }
    public void setIsWorkingPath(Boolean isWorkingPath) { this.isWorkingPath = isWorkingPath; }

    public HostTargetTransport getTransport() { return transport; }
    public void setTransport(HostTargetTransport transport) { this.transport = transport; }
}
