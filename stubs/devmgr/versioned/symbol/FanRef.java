/* Stand-in for the array management protocol client library: reference to an array object (FanRef). */
package devmgr.versioned.symbol;

public class FanRef extends SYMbolRef {
    public FanRef() { }

    public FanRef(byte[] token) { super(token); }
}
