/* Stand-in for the array management protocol client library: plain data holder (InitiatorChangeableProperties). */
package devmgr.versioned.symbol;

public class InitiatorChangeableProperties {
    private AuthenticationBundle[] configuredAuthMethods;
    private HostRef[] hostRef;
    private UserAssignedLabel[] label;
    private ScsiNodeName[] nodeName;

    public AuthenticationBundle[] getConfiguredAuthMethods() { return configuredAuthMethods; }

    public void setConfiguredAuthMethods(AuthenticationBundle[] configuredAuthMethods) { this.configuredAuthMethods = configuredAuthMethods; }

    public HostRef[] getHostRef() { return hostRef; }

    public void setHostRef(HostRef[] hostRef) { this.hostRef = hostRef; }

    public UserAssignedLabel[] getLabel() { return label; }

    public void setLabel(UserAssignedLabel[] label) { this.label = label; }

    public ScsiNodeName[] getNodeName() { return nodeName; }

    public void setNodeName(ScsiNodeName[] nodeName) { this.nodeName = nodeName; }
}
