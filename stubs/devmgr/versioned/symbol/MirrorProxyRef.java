/* Stand-in for the array management protocol client library: reference to an array object (MirrorProxyRef). */
package devmgr.versioned.symbol;

public class MirrorProxyRef extends SYMbolRef {
    public MirrorProxyRef() { }

    public MirrorProxyRef(byte[] token) { super(token); }
}
