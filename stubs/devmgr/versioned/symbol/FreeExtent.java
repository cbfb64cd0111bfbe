/* Stand-in for the array management protocol client library: plain data holder (FreeExtent). */
package devmgr.versioned.symbol;

public class FreeExtent {
    private FreeExtentRef freeExtentRef;
    private VolumeGroupRef volumeGroupRef;
    private long rawCapacity;

    public FreeExtentRef getFreeExtentRef() { return freeExtentRef; }

    public void setFreeExtentRef(FreeExtentRef freeExtentRef) { this.freeExtentRef = freeExtentRef; }

    public VolumeGroupRef getVolumeGroupRef() { return volumeGroupRef; }

    public void setVolumeGroupRef(VolumeGroupRef volumeGroupRef) { this.volumeGroupRef = volumeGroupRef; }

    public long getRawCapacity() { return rawCapacity; }

    public void setRawCapacity(long rawCapacity) { this.rawCapacity = rawCapacity; }
}
