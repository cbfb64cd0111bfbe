/* Stand-in for the array management protocol client library: reference to an array object (VolumeGroupRef). */
package devmgr.versioned.symbol;

public class VolumeGroupRef extends SYMbolRef {
    public VolumeGroupRef() { }

    public VolumeGroupRef(byte[] token) { super(token); }
}
