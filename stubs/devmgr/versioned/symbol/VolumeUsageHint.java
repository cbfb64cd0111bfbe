/* Stand-in for the array management protocol client library: plain data holder (VolumeUsageHint). */
package devmgr.versioned.symbol;

public class VolumeUsageHint {
    private VolumeUsageHintType usageHint;
    private int segmentSize;
    private int readAhead;

    public VolumeUsageHintType getUsageHint() { return usageHint; }

    public void setUsageHint(VolumeUsageHintType usageHint) { this.usageHint = usageHint; }

    public int getSegmentSize() { return segmentSize; }

    public void setSegmentSize(int segmentSize) { this.segmentSize = segmentSize; }

    public int getReadAhead() { return readAhead; }

    public void setReadAhead(int readAhead) { this.readAhead = readAhead; }
}
