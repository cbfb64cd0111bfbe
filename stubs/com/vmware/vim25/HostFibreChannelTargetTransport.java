/*
 * Stand-in for the console's SOAP client (vim25 data object): a Fibre Channel target.
 */
package com.vmware.vim25;

public class HostFibreChannelTargetTransport extends HostTargetTransport {
    private long nodeWorldWideName;
    private long portWorldWideName;

    public long getNodeWorldWideName() { return nodeWorldWideName; }
    public void setNodeWorldWideName(long nodeWorldWideName) { this.nodeWorldWideName = nodeWorldWideName; }

    public long getPortWorldWideName() { return portWorldWideName; }
    public void setPortWorldWideName(long portWorldWideName) { this.portWorldWideName = portWorldWideName; }
}
