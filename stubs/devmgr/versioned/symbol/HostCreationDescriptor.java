/* Stand-in for the array management protocol client library: plain data holder (HostCreationDescriptor). */
package devmgr.versioned.symbol;

public class HostCreationDescriptor {
    private ClusterRef clusterRef;
    private UserAssignedLabel label;
    private HostChangeableProperties settings;

    public ClusterRef getClusterRef() { return clusterRef; }

    public void setClusterRef(ClusterRef clusterRef) { this.clusterRef = clusterRef; }

    public UserAssignedLabel getLabel() { return label; }

    public void setLabel(UserAssignedLabel label) { this.label = label; }

    public HostChangeableProperties getSettings() { return settings; }

    public void setSettings(HostChangeableProperties settings) { this.settings = settings; }
}
