/* Stand-in for the array management protocol client library: plain data holder (HostChangeableProperties). */
package devmgr.versioned.symbol;

public class HostChangeableProperties {
    private ClusterRef[] clusterRef;
    private int[] hostTypeIndex;
    private UserAssignedLabel[] label;

    public ClusterRef[] getClusterRef() { return clusterRef; }

    public void setClusterRef(ClusterRef[] clusterRef) { this.clusterRef = clusterRef; }

    public int[] getHostTypeIndex() { return hostTypeIndex; }

    public void setHostTypeIndex(int[] hostTypeIndex) { this.hostTypeIndex = hostTypeIndex; }

    public UserAssignedLabel[] getLabel() { return label; }

    public void setLabel(UserAssignedLabel[] label) { this.label = label; }
}
