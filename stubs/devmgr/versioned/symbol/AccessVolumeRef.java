/* Stand-in for the array management protocol client library: reference to an array object (AccessVolumeRef). */
package devmgr.versioned.symbol;

public class AccessVolumeRef extends SYMbolRef {
    public AccessVolumeRef() { }

    public AccessVolumeRef(byte[] token) { super(token); }
}
