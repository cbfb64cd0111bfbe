/* Stand-in for the array management protocol client library: reference to an array object (EsmRef). */
package devmgr.versioned.symbol;

public class EsmRef extends SYMbolRef {
    public EsmRef() { }

    public EsmRef(byte[] token) { super(token); }
}
