/* Stand-in for the array management protocol client library: reference to an array object (FreeExtentRef). */
package devmgr.versioned.symbol;

public class FreeExtentRef extends SYMbolRef {
    public FreeExtentRef() { }

    public FreeExtentRef(byte[] token) { super(token); }
}
