/* Stand-in for the array management protocol client library: reference to an array object (SfpRef). */
package devmgr.versioned.symbol;

public class SfpRef extends SYMbolRef {
    public SfpRef() { }

    public SfpRef(byte[] token) { super(token); }
}
