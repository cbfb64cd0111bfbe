/* Stand-in for the array management protocol client library: plain data holder (Volume). */
package devmgr.versioned.symbol;

public class Volume {
    private VolumeRef volumeRef;
    private VolumeGroupRef volumeGroupRef;
    private UserAssignedLabel label;
    private byte[] worldWideName;
    private long capacity;
    private RAIDLevel raidLevel;
    private VolumeStatus status;
    private boolean offline;
    private int blkSize;
    private int segmentSize;
    private ControllerRef currentManager;

    public VolumeRef getVolumeRef() { return volumeRef; }

    public void setVolumeRef(VolumeRef volumeRef) { this.volumeRef = volumeRef; }

    public VolumeGroupRef getVolumeGroupRef() { return volumeGroupRef; }

    public void setVolumeGroupRef(VolumeGroupRef volumeGroupRef) { this.volumeGroupRef = volumeGroupRef; }

    public UserAssignedLabel getLabel() { return label; }

    public void setLabel(UserAssignedLabel label) { this.label = label; }

    public byte[] getWorldWideName() { return worldWideName; }

    public void setWorldWideName(byte[] worldWideName) { this.worldWideName = worldWideName; }

    public long getCapacity() { return capacity; }

    public void setCapacity(long capacity) { this.capacity = capacity; }

    public RAIDLevel getRaidLevel() { return raidLevel; }

    public void setRaidLevel(RAIDLevel raidLevel) { this.raidLevel = raidLevel; }

    public VolumeStatus getStatus() { return status; }

    public void setStatus(VolumeStatus status) { this.status = status; }

    public boolean getOffline() { return offline; }

    public void setOffline(boolean offline) { this.offline = offline; }

    public int getBlkSize() { return blkSize; }

    public void setBlkSize(int blkSize) { this.blkSize = blkSize; }

    public int getSegmentSize() { return segmentSize; }

    public void setSegmentSize(int segmentSize) { this.segmentSize = segmentSize; }

    public ControllerRef getCurrentManager() { return currentManager; }

    public void setCurrentManager(ControllerRef currentManager) { this.currentManager = currentManager; }
}
