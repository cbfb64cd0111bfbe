/* Stand-in for the array management protocol client library: plain data holder (SnapshotVolume). */
package devmgr.versioned.symbol;

public class SnapshotVolume {
    private SnapshotRef snapshotRef;
    private AbstractVolRef baseVolume;
    private VolumeRef repositoryVolume;
    private UserAssignedLabel label;
    private byte[] worldWideName;
    private SnapshotStatus status;
    private RepositoryFullPolicy repFullPolicy;
    private boolean repositoryFull;

    public SnapshotRef getSnapshotRef() { return snapshotRef; }

    public void setSnapshotRef(SnapshotRef snapshotRef) { this.snapshotRef = snapshotRef; }

    public AbstractVolRef getBaseVolume() { return baseVolume; }

    public void setBaseVolume(AbstractVolRef baseVolume) { this.baseVolume = baseVolume; }

    public VolumeRef getRepositoryVolume() { return repositoryVolume; }

    public void setRepositoryVolume(VolumeRef repositoryVolume) { this.repositoryVolume = repositoryVolume; }

    public UserAssignedLabel getLabel() { return label; }

    public void setLabel(UserAssignedLabel label) { this.label = label; }

    public byte[] getWorldWideName() { return worldWideName; }

    public void setWorldWideName(byte[] worldWideName) { this.worldWideName = worldWideName; }

    public SnapshotStatus getStatus() { return status; }

    public void setStatus(SnapshotStatus status) { this.status = status; }

    public RepositoryFullPolicy getRepFullPolicy() { return repFullPolicy; }

    public void setRepFullPolicy(RepositoryFullPolicy repFullPolicy) { this.repFullPolicy = repFullPolicy; }

    public boolean getRepositoryFull() { return repositoryFull; }

    public void setRepositoryFull(boolean repositoryFull) { this.repositoryFull = repositoryFull; }
}
