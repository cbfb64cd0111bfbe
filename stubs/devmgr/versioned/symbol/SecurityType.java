/* Stand-in for the array management protocol client library: numeric code (SecurityType). */
package devmgr.versioned.symbol;

public class SecurityType extends EnumValue {
    public SecurityType() { }

    public SecurityType(int value) { super(value); }
}
