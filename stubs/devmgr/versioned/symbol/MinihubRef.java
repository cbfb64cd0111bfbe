/* Stand-in for the array management protocol client library: reference to an array object (MinihubRef). */
package devmgr.versioned.symbol;

public class MinihubRef extends SYMbolRef {
    public MinihubRef() { }

    public MinihubRef(byte[] token) { super(token); }
}
