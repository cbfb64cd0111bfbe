// Stand-in for the JSR 48 CIM client API (javax.cim): a qualifier of a class or property.
package javax.cim;

public class CIMQualifier<E> {
    private final String name;
    private final E value;

    public CIMQualifier(String name, E value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public E getValue() {
        return value;
    }
}
