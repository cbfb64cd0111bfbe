/* Stand-in for the array management protocol client library: plain data holder (VolumeGroupCreationDescriptor). */
package devmgr.versioned.symbol;

public class VolumeGroupCreationDescriptor {
    private VolumeCandidate candidate;
    private UserAssignedLabel label;

    public VolumeCandidate getCandidate() { return candidate; }

    public void setCandidate(VolumeCandidate candidate) { this.candidate = candidate; }

    public UserAssignedLabel getLabel() { return label; }

    public void setLabel(UserAssignedLabel label) { this.label = label; }
}
