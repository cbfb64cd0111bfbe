/* Stand-in for the array management protocol client library: plain data holder (StoragePoolBundle). */
package devmgr.versioned.symbol;

public class StoragePoolBundle {
    private Cluster[] cluster;
    private Host[] host;
    private HostPort[] hostPort;
    private LUNMapping[] lunMapping;

    public Cluster[] getCluster() { return cluster; }

    public void setCluster(Cluster[] cluster) { this.cluster = cluster; }

    public Host[] getHost() { return host; }

    public void setHost(Host[] host) { this.host = host; }

    public HostPort[] getHostPort() { return hostPort; }

    public void setHostPort(HostPort[] hostPort) { this.hostPort = hostPort; }

    public LUNMapping[] getLunMapping() { return lunMapping; }

    public void setLunMapping(LUNMapping[] lunMapping) { this.lunMapping = lunMapping; }
}
