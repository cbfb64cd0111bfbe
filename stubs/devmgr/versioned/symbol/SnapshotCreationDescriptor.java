/* Stand-in for the array management protocol client library: plain data holder (SnapshotCreationDescriptor). */
package devmgr.versioned.symbol;

public class SnapshotCreationDescriptor {
    private AbstractVolRef baseVolume;
    private VolumeCandidate candidate;
    private boolean noMapping;
    private RepositoryFullPolicy repFullPolicy;
    private long repositoryCapacity;
    private UserAssignedLabel repositoryLabel;
    private UserAssignedLabel snapshotLabel;

    public AbstractVolRef getBaseVolume() { return baseVolume; }

    public void setBaseVolume(AbstractVolRef baseVolume) { this.baseVolume = baseVolume; }

    public VolumeCandidate getCandidate() { return candidate; }

    public void setCandidate(VolumeCandidate candidate) { this.candidate = candidate; }

    public boolean getNoMapping() { return noMapping; }

    public void setNoMapping(boolean noMapping) { this.noMapping = noMapping; }

    public RepositoryFullPolicy getRepFullPolicy() { return repFullPolicy; }

    public void setRepFullPolicy(RepositoryFullPolicy repFullPolicy) { this.repFullPolicy = repFullPolicy; }

    public long getRepositoryCapacity() { return repositoryCapacity; }

    public void setRepositoryCapacity(long repositoryCapacity) { this.repositoryCapacity = repositoryCapacity; }

    public UserAssignedLabel getRepositoryLabel() { return repositoryLabel; }

    public void setRepositoryLabel(UserAssignedLabel repositoryLabel) { this.repositoryLabel = repositoryLabel; }

    public UserAssignedLabel getSnapshotLabel() { return snapshotLabel; }

    public void setSnapshotLabel(UserAssignedLabel snapshotLabel) { this.snapshotLabel = snapshotLabel; }
}
