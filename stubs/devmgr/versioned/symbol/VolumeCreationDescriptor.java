/* Stand-in for the array management protocol client library: plain data holder (VolumeCreationDescriptor). */
package devmgr.versioned.symbol;

public class VolumeCreationDescriptor {
    private VolumeCandidate candidate;
    private long capacity;
    private UserAssignedLabel label;
    private UserAssignedLabel volumeGroupLabel;
    private ControllerRef manager;
    private boolean noMapping;
    private int readAhead;
    private int segmentSize;
    private boolean writeZeros;

    public VolumeCandidate getCandidate() { return candidate; }

    public void setCandidate(VolumeCandidate candidate) { this.candidate = candidate; }

    public long getCapacity() { return capacity; }

    public void setCapacity(long capacity) { this.capacity = capacity; }

    public UserAssignedLabel getLabel() { return label; }

    public void setLabel(UserAssignedLabel label) { this.label = label; }

    public UserAssignedLabel getVolumeGroupLabel() { return volumeGroupLabel; }

    public void setVolumeGroupLabel(UserAssignedLabel volumeGroupLabel) { this.volumeGroupLabel = volumeGroupLabel; }

    public ControllerRef getManager() { return manager; }

    public void setManager(ControllerRef manager) { this.manager = manager; }

    public boolean getNoMapping() { return noMapping; }

    public void setNoMapping(boolean noMapping) { this.noMapping = noMapping; }

    public int getReadAhead() { return readAhead; }

    public void setReadAhead(int readAhead) { this.readAhead = readAhead; }

    public int getSegmentSize() { return segmentSize; }

    public void setSegmentSize(int segmentSize) { this.segmentSize = segmentSize; }

    public boolean getWriteZeros() { return writeZeros; }

    public void setWriteZeros(boolean writeZeros) { this.writeZeros = writeZeros; }
}
