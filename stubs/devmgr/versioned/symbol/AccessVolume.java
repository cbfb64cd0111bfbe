/* Stand-in for the array management protocol client library: plain data holder (AccessVolume). */
package devmgr.versioned.symbol;

public class AccessVolume {
    private AccessVolumeRef accessVolumeRef;

    public AccessVolumeRef getAccessVolumeRef() { return accessVolumeRef; }

    public void setAccessVolumeRef(AccessVolumeRef accessVolumeRef) { this.accessVolumeRef = accessVolumeRef; }
}
