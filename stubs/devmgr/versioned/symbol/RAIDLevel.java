/* Stand-in for the array management protocol client library: numeric code (RAIDLevel). */
package devmgr.versioned.symbol;

public class RAIDLevel extends EnumValue {
    public RAIDLevel() { }

    public RAIDLevel(int value) { super(value); }
}
