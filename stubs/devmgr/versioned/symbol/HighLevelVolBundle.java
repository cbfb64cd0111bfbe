/* Stand-in for the array management protocol client library: plain data holder (HighLevelVolBundle). */
package devmgr.versioned.symbol;

public class HighLevelVolBundle {
    private SnapshotVolume[] snapshotVol;
    private MetadataVolume[] metadataVol;
    private VolumeCopy[] volumeCopy;
    private MirrorProxyVolume[] mirrorVol;

    public SnapshotVolume[] getSnapshotVol() { return snapshotVol; }

    public void setSnapshotVol(SnapshotVolume[] snapshotVol) { this.snapshotVol = snapshotVol; }

    public MetadataVolume[] getMetadataVol() { return metadataVol; }

    public void setMetadataVol(MetadataVolume[] metadataVol) { this.metadataVol = metadataVol; }

    public VolumeCopy[] getVolumeCopy() { return volumeCopy; }

    public void setVolumeCopy(VolumeCopy[] volumeCopy) { this.volumeCopy = volumeCopy; }

    public MirrorProxyVolume[] getMirrorVol() { return mirrorVol; }

    public void setMirrorVol(MirrorProxyVolume[] mirrorVol) { this.mirrorVol = mirrorVol; }
}
