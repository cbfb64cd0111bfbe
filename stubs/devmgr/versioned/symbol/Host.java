/* Stand-in for the array management protocol client library: plain data holder (Host). */
package devmgr.versioned.symbol;

public class Host {
    private HostRef hostRef;
    private ClusterRef clusterRef;
    private UserAssignedLabel label;
    private int hostTypeIndex;

    public HostRef getHostRef() { return hostRef; }

    public void setHostRef(HostRef hostRef) { this.hostRef = hostRef; }

    public ClusterRef getClusterRef() { return clusterRef; }

    public void setClusterRef(ClusterRef clusterRef) { this.clusterRef = clusterRef; }

    public UserAssignedLabel getLabel() { return label; }

    public void setLabel(UserAssignedLabel label) { this.label = label; }

    public int getHostTypeIndex() { return hostTypeIndex; }

    public void setHostTypeIndex(int hostTypeIndex) { this.hostTypeIndex = hostTypeIndex; }
}
