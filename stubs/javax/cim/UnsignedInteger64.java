// Stand-in for the JSR 48 CIM client API (javax.cim): the CIM uint64 type.
package javax.cim;

import java.math.BigInteger;

/**
 * Unlike the JSR 48 class, this stub has no bigIntegerValue, so a value above the long range can
 * be read in full only through toString.
 */
public class UnsignedInteger64 extends Number implements Comparable<UnsignedInteger64> {
    private static final long serialVersionUID = 1L;
    private static final BigInteger MAX = BigInteger.ONE.shiftLeft(64).subtract(BigInteger.ONE);
    private final BigInteger value;

    public UnsignedInteger64(BigInteger value) {
        if (value.signum() < 0 || value.compareTo(MAX) > 0) {
            throw new NumberFormatException("uint64 out of range: " + value);
        }
        this.value = value;
    }

    public UnsignedInteger64(String value) {
        this(new BigInteger(value));
    }

    @Override
    public int intValue() {
        return value.intValue();
    }

    @Override
    public long longValue() {
        return value.longValue();
    }

    @Override
    public float floatValue() {
        return value.floatValue();
    }

    @Override
    public double doubleValue() {
        return value.doubleValue();
    }

    @Override
    public int compareTo(UnsignedInteger64 o) {
        return value.compareTo(o.value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UnsignedInteger64 && ((UnsignedInteger64) o).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
