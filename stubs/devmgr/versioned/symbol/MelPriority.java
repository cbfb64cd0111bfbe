/* Stand-in for the array management protocol client library: numeric code (MelPriority). */
package devmgr.versioned.symbol;

public class MelPriority extends EnumValue {
    public MelPriority() { }

    public MelPriority(int value) { super(value); }
}
