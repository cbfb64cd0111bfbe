/* Stand-in for the array management protocol client library: plain data holder (VolumeGroupLabelUpdateDescriptor). */
package devmgr.versioned.symbol;

public class VolumeGroupLabelUpdateDescriptor {
    private VolumeGroupRef volumeGroupRef;
    private UserAssignedLabel label;

    public VolumeGroupRef getVolumeGroupRef() { return volumeGroupRef; }

    public void setVolumeGroupRef(VolumeGroupRef volumeGroupRef) { this.volumeGroupRef = volumeGroupRef; }

    public UserAssignedLabel getLabel() { return label; }

    public void setLabel(UserAssignedLabel label) { this.label = label; }
}
