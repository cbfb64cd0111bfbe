/* Stand-in for the array management protocol client library: reference to an array object (VolumeCopyRef). */
package devmgr.versioned.symbol;

public class VolumeCopyRef extends SYMbolRef {
    public VolumeCopyRef() { }

    public VolumeCopyRef(byte[] token) { super(token); }
}
