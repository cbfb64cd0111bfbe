/* Stand-in for the array management protocol client library: numeric code (MirrorProxyWriteMode). */
package devmgr.versioned.symbol;

public class MirrorProxyWriteMode extends EnumValue {
    public MirrorProxyWriteMode() { }

    public MirrorProxyWriteMode(int value) { super(value); }
}
