/* Stand-in for the array management protocol client library: plain data holder (MetadataVolume). */
package devmgr.versioned.symbol;

public class MetadataVolume {
    private VolumeRef associatedVolume;

    public VolumeRef getAssociatedVolume() { return associatedVolume; }

    public void setAssociatedVolume(VolumeRef associatedVolume) { this.associatedVolume = associatedVolume; }
}
