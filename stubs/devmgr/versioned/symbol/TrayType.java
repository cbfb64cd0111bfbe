/* Stand-in for the array management protocol client library: numeric code (TrayType). */
package devmgr.versioned.symbol;

public class TrayType extends EnumValue {
    public TrayType() { }

    public TrayType(int value) { super(value); }
}
