/* Stand-in for the array management protocol client library: plain data holder (LUNMappingCreationDescriptor). */
package devmgr.versioned.symbol;

public class LUNMappingCreationDescriptor {
    private int lun;
    private SYMbolRef mapRef;
    private VolumeRef volumeRef;

    public int getLun() { return lun; }

    public void setLun(int lun) { this.lun = lun; }

    public SYMbolRef getMapRef() { return mapRef; }

    public void setMapRef(SYMbolRef mapRef) { this.mapRef = mapRef; }

    public VolumeRef getVolumeRef() { return volumeRef; }

    public void setVolumeRef(VolumeRef volumeRef) { this.volumeRef = volumeRef; }
}
