/* Stand-in for the array management protocol client library: plain data holder (VolumeLabelUpdateDescriptor). */
package devmgr.versioned.symbol;

public class VolumeLabelUpdateDescriptor {
    private AbstractVolRef volumeRef;
    private UserAssignedLabel label;

    public AbstractVolRef getVolumeRef() { return volumeRef; }

    public void setVolumeRef(AbstractVolRef volumeRef) { this.volumeRef = volumeRef; }

    public UserAssignedLabel getLabel() { return label; }

    public void setLabel(UserAssignedLabel label) { this.label = label; }
}
