/* Stand-in for the array management protocol client library: reference to an array object (HostPortRef). */
package devmgr.versioned.symbol;

public class HostPortRef extends SYMbolRef {
    public HostPortRef() { }

    public HostPortRef(byte[] token) { super(token); }
}
