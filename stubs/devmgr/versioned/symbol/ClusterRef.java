/* Stand-in for the array management protocol client library: reference to an array object (ClusterRef). */
package devmgr.versioned.symbol;

public class ClusterRef extends SYMbolRef {
    public ClusterRef() { }

    public ClusterRef(byte[] token) { super(token); }
}
