/* Stand-in for the array management protocol client library: plain data holder (LUNMapping). */
package devmgr.versioned.symbol;

public class LUNMapping {
    private LUNMappingRef lunMappingRef;
    private SYMbolRef mapRef;
    private VolumeRef volumeRef;
    private int lun;

    public LUNMappingRef getLunMappingRef() { return lunMappingRef; }

    public void setLunMappingRef(LUNMappingRef lunMappingRef) { this.lunMappingRef = lunMappingRef; }

    public SYMbolRef getMapRef() { return mapRef; }

    public void setMapRef(SYMbolRef mapRef) { this.mapRef = mapRef; }

    public VolumeRef getVolumeRef() { return volumeRef; }

    public void setVolumeRef(VolumeRef volumeRef) { this.volumeRef = volumeRef; }

    public int getLun() { return lun; }

    public void setLun(int lun) { this.lun = lun; }
}
