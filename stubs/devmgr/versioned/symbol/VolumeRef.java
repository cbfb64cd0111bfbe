/* Stand-in for the array management protocol client library: reference to an array object (VolumeRef). */
package devmgr.versioned.symbol;

public class VolumeRef extends AbstractVolRef {
    public VolumeRef() { }

    public VolumeRef(byte[] token) { super(token); }
}
