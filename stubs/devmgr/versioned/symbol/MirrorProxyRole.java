/* Stand-in for the array management protocol client library: numeric code (MirrorProxyRole). */
package devmgr.versioned.symbol;

public class MirrorProxyRole extends EnumValue {
    public MirrorProxyRole() { }

    public MirrorProxyRole(int value) { super(value); }
}
