// Stand-in for the JSR 48 CIM client API (javax.cim): a property of a class definition.
package javax.cim;

public class CIMClassProperty<E> extends CIMProperty<E> {
    private final CIMQualifier<?>[] qualifiers;

    public CIMClassProperty(String name, CIMDataType type, E value, CIMQualifier<?>[] qualifiers, boolean key,
            boolean propagated, String originClass) {
        super(name, type, value, key, propagated, originClass);
        this.qualifiers = qualifiers == null ? new CIMQualifier<?>[0] : qualifiers;
    }

    public CIMQualifier<?>[] getQualifiers() {
        return qualifiers.clone();
    }
}
