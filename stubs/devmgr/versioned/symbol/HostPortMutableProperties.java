/* Stand-in for the array management protocol client library: plain data holder (HostPortMutableProperties). */
package devmgr.versioned.symbol;

public class HostPortMutableProperties {
    private HostRef[] hostRef;
    private UserAssignedLabel[] label;
    private SCSIInitiatorPortId[] portId;

    public HostRef[] getHostRef() { return hostRef; }

    public void setHostRef(HostRef[] hostRef) { this.hostRef = hostRef; }

    public UserAssignedLabel[] getLabel() { return label; }

    public void setLabel(UserAssignedLabel[] label) { this.label = label; }

    public SCSIInitiatorPortId[] getPortId() { return portId; }

    public void setPortId(SCSIInitiatorPortId[] portId) { this.portId = portId; }
}
