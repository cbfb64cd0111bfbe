/* Stand-in for the array management protocol client library: plain data holder (VolumeDeletionDescriptor). */
package devmgr.versioned.symbol;

public class VolumeDeletionDescriptor {
    private VolumeRef volumeRef;
    private boolean deleteGroupOnLastVolDeletion;

    public VolumeRef getVolumeRef() { return volumeRef; }

    public void setVolumeRef(VolumeRef volumeRef) { this.volumeRef = volumeRef; }

    public boolean getDeleteGroupOnLastVolDeletion() { return deleteGroupOnLastVolDeletion; }

    public void setDeleteGroupOnLastVolDeletion(boolean deleteGroupOnLastVolDeletion) { this.deleteGroupOnLastVolDeletion = deleteGroupOnLastVolDeletion; }
}
