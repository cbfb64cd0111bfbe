/* Stand-in for the array management protocol client library: reference to an array object (LUNMappingRef). */
package devmgr.versioned.symbol;

public class LUNMappingRef extends SYMbolRef {
    public LUNMappingRef() { }

    public LUNMappingRef(byte[] token) { super(token); }
}
