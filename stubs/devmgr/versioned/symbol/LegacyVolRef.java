/* Stand-in for the array management protocol client library: reference to an array object (LegacyVolRef). */
package devmgr.versioned.symbol;

public class LegacyVolRef extends AbstractVolRef {
    public LegacyVolRef() { }

    public LegacyVolRef(byte[] token) { super(token); }
}
