/* Stand-in for the array management protocol client library: plain data holder (HostPort). */
package devmgr.versioned.symbol;

public class HostPort {
    private HostPortRef hostPortRef;
    private HostRef hostRef;
    private HostPortName hostPortName;
    private SCSIInitiatorPortId portId;
    private UserAssignedLabel label;

    public HostPortRef getHostPortRef() { return hostPortRef; }

    public void setHostPortRef(HostPortRef hostPortRef) { this.hostPortRef = hostPortRef; }

    public HostRef getHostRef() { return hostRef; }

    public void setHostRef(HostRef hostRef) { this.hostRef = hostRef; }

    public HostPortName getHostPortName() { return hostPortName; }

    public void setHostPortName(HostPortName hostPortName) { this.hostPortName = hostPortName; }

    public SCSIInitiatorPortId getPortId() { return portId; }

    public void setPortId(SCSIInitiatorPortId portId) { this.portId = portId; }

    public UserAssignedLabel getLabel() { return label; }

    public void setLabel(UserAssignedLabel label) { this.label = label; }
}
