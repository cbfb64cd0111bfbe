/* Stand-in for the array management protocol client library: base of the numeric codes, equal by value. */
package devmgr.versioned.symbol;

public class EnumValue {
    private int value;

    public EnumValue() { }

    public EnumValue(int value) { this.value = value; }

    public int getValue() { return value; }

    public void setValue(int value) { this.value = value; }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((EnumValue) o).value == value;
    }

    @Override
    public int hashCode() { return value; }

    @Override
    public String toString() { return Integer.toString(value); }
}
