/* Stand-in for the array management protocol client library: reference to an array object (SnapshotRef). */
package devmgr.versioned.symbol;

public class SnapshotRef extends AbstractVolRef {
    public SnapshotRef() { }

    public SnapshotRef(byte[] token) { super(token); }
}
