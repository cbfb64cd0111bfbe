// Stand-in for the JSR 48 CIM client API (javax.cim): the CIM uint32 type.
package javax.cim;

public class UnsignedInteger32 extends Number implements Comparable<UnsignedInteger32> {
    private static final long serialVersionUID = 1L;
    private final long value;

    public UnsignedInteger32(long value) {
        if (value < 0 || value > 0xFFFFFFFFL) {
            throw new NumberFormatException("uint32 out of range: " + value);
        }
        this.value = value;
    }

    public UnsignedInteger32(String value) {
        this(Long.parseLong(value));
    }

    @Override
    public int intValue() {
        return (int) value;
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
    public int compareTo(UnsignedInteger32 o) {
        return Long.compare(value, o.value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UnsignedInteger32 && ((UnsignedInteger32) o).value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
