// Stand-in for the JSR 48 CIM client API (javax.cim): the CIM uint16 type.
package javax.cim;

public class UnsignedInteger16 extends Number implements Comparable<UnsignedInteger16> {
    private static final long serialVersionUID = 1L;
    private final int value;

    public UnsignedInteger16(int value) {
        if (value < 0 || value > 0xFFFF) {
            throw new NumberFormatException("uint16 out of range: " + value);
        }
        this.value = value;
    }

    public UnsignedInteger16(String value) {
        this(Integer.parseInt(value));
    }

    @Override
    public int intValue() {
        return value;
    }

    @Override
    public long longValue() {
        return value;
    }

    @Override
    public float floatValue() {
        return value;
    }

    @Override
    public double doubleValue() {
        return value;
    }

    @Override
    public int compareTo(UnsignedInteger16 o) {
        return Integer.compare(value, o.value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UnsignedInteger16 && ((UnsignedInteger16) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
