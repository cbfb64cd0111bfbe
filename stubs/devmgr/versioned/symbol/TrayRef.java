/* Stand-in for the array management protocol client library: reference to an array object (TrayRef). */
package devmgr.versioned.symbol;

public class TrayRef extends SYMbolRef {
    public TrayRef() { }

    public TrayRef(byte[] token) { super(token); }
}
