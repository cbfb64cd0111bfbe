// Stand-in for the JSR 48 CIM client API (javax.cim): a named, typed CIM value (property or key).
package javax.cim;

import java.util.Arrays;

public class CIMProperty<E> {
    private final String name;
    private final CIMDataType type;
    private final E value;
    private final boolean key;

    public CIMProperty(String name, CIMDataType type, E value) {
        this(name, type, value, false, false, null);
    }

    public CIMProperty(String name, CIMDataType type, E value, boolean key, boolean propagated,
            String originClass) {
        this.name = name;
        this.type = type;
        this.value = value;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public CIMDataType getDataType() {
        return type;
    }

    public E getValue() {
        return value;
    }

    public boolean isKey() {
        return key;
    }

    /** The text form of a value: arrays as {a,b}, anything else by its toString. */
    static String valueText(Object v) {
        if (v == null) {
            return "null";
        }
        if (v instanceof Object[]) {
            StringBuilder b = new StringBuilder("{");
            Object[] a = (Object[]) v;
            for (int i = 0; i < a.length; i++) {
                b.append(i > 0 ? "," : "").append(valueText(a[i]));
            }
            return b.append('}').toString();
        }
        return v.toString();
    }

    /** name = "value" (the value always between double quotes). */
    @Override
    public String toString() {
        return name + " = \"" + valueText(value) + "\"";
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CIMProperty)) {
            return false;
        }
        CIMProperty<?> p = (CIMProperty<?>) o;
        return name.equalsIgnoreCase(p.name) && Arrays.deepEquals(new Object[] {value}, new Object[] {p.value});
    }

    @Override
    public int hashCode() {
        return name.toLowerCase().hashCode() * 31 + Arrays.deepHashCode(new Object[] {value});
    }
}
