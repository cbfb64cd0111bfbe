// Stand-in for the JSR 48 CIM client API (javax.cim): a named, typed method parameter.
package javax.cim;

public class CIMArgument<E> {
    private final String name;
    private final CIMDataType type;
    private final E value;

    public CIMArgument(String name, CIMDataType type, E value) {
        this.name = name;
        this.type = type;
        this.value = value;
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

    @Override
    public String toString() {
        return name + " = \"" + CIMProperty.valueText(value) + "\"";
    }
}
