/* Stand-in for the array management protocol client library: plain data holder (SnapshotParamsUpdateDescriptor). */
package devmgr.versioned.symbol;

public class SnapshotParamsUpdateDescriptor {
    private RepositoryFullPolicy repFullPolicy;
    private SnapshotRef snapRef;

    public RepositoryFullPolicy getRepFullPolicy() { return repFullPolicy; }

    public void setRepFullPolicy(RepositoryFullPolicy repFullPolicy) { this.repFullPolicy = repFullPolicy; }

    public SnapshotRef getSnapRef() { return snapRef; }

    public void setSnapRef(SnapshotRef snapRef) { this.snapRef = snapRef; }
}
