/* Stand-in for the array management protocol client library: plain data holder (Cluster). */
package devmgr.versioned.symbol;

public class Cluster {
    private ClusterRef clusterRef;
    private UserAssignedLabel label;

    public ClusterRef getClusterRef() { return clusterRef; }

    public void setClusterRef(ClusterRef clusterRef) { this.clusterRef = clusterRef; }

    public UserAssignedLabel getLabel() { return label; }

    public void setLabel(UserAssignedLabel label) { this.label = label; }
}
