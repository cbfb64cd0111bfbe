/* Stand-in for the array management protocol client library: reference to an array object (HostRef). */
package devmgr.versioned.symbol;

public class HostRef extends SYMbolRef {
    public HostRef() { }

    public HostRef(byte[] token) { super(token); }
}
