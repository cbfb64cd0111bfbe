/* Stand-in for the array management protocol client library: reference to an array object (GbicRef). */
package devmgr.versioned.symbol;

public class GbicRef extends SYMbolRef {
    public GbicRef() { }

    public GbicRef(byte[] token) { super(token); }
}
