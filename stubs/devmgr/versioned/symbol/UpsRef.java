/* Stand-in for the array management protocol client library: reference to an array object (UpsRef). */
package devmgr.versioned.symbol;

public class UpsRef extends SYMbolRef {
    public UpsRef() { }

    public UpsRef(byte[] token) { super(token); }
}
