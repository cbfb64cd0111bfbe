// Stand-in for the JSR 48 CIM client API (javax.cim): a class definition (name, superclass,
// properties, qualifiers).
package javax.cim;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the JSR 48 class, this stub carries no method definitions: its constructor takes no
 * methods and it has no getMethods.
 */
public class CIMClass {
    private final CIMObjectPath path;
    private final String superClass;
    private final CIMQualifier<?>[] qualifiers;
    private final CIMClassProperty<?>[] properties;

    public CIMClass(CIMObjectPath path, String superClass, CIMQualifier<?>[] qualifiers,
            CIMClassProperty<?>[] properties) {
        this.path = path;
        this.superClass = superClass;
        this.qualifiers = qualifiers == null ? new CIMQualifier<?>[0] : qualifiers;
        this.properties = properties == null ? new CIMClassProperty<?>[0] : properties;
    }

    public String getName() {
        return path.getObjectName();
    }

    public String getSuperClassName() {
        return superClass;
    }

    public CIMObjectPath getObjectPath() {
        return path;
    }

    public CIMClassProperty<?>[] getProperties() {
        return properties.clone();
    }

    public CIMClassProperty<?>[] getKeys() {
        List<CIMClassProperty<?>> keys = new ArrayList<CIMClassProperty<?>>();
        for (CIMClassProperty<?> p : properties) {
            if (p.isKey()) {
                keys.add(p);
            }
        }
        return keys.toArray(new CIMClassProperty<?>[0]);
    }

    public CIMQualifier<?>[] getQualifiers() {
        return qualifiers.clone();
    }
}
