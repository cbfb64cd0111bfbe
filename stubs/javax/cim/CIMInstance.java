// Stand-in for the JSR 48 CIM client API (javax.cim): an instance, its path and its properties.
// Property look-up ignores the case of the name and also finds the keys of the path.
package javax.cim;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CIMInstance {
    private final CIMObjectPath path;
    private final CIMProperty<?>[] properties;

    public CIMInstance(CIMObjectPath path, CIMProperty<?>[] properties) {
        this.path = path;
        this.properties = properties == null ? new CIMProperty<?>[0] : properties.clone();
    }

    public CIMObjectPath getObjectPath() {
        return path;
    }

    public String getClassName() {
        return path.getObjectName();
    }

    public CIMProperty<?>[] getProperties() {
        return properties.clone();
    }

    /** The keys of the path, or else the properties marked as keys. */
    public CIMProperty<?>[] getKeys() {
        CIMProperty<?>[] pathKeys = path.getKeys();
        if (pathKeys.length > 0) {
            return pathKeys;
        }
        List<CIMProperty<?>> ret = new ArrayList<CIMProperty<?>>();
        for (CIMProperty<?> p : properties) {
            if (p != null && p.isKey()) {
                ret.add(p);
            }
        }
        return ret.toArray(new CIMProperty<?>[0]);
    }

    /** The property of that name (case ignored), else the path key of that name, else null. */
    @SuppressWarnings("rawtypes")
    public CIMProperty getProperty(String name) {
        for (CIMProperty<?> p : properties) {
            if (p != null && p.getName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return path.getKey(name);
    }

    public Object getPropertyValue(String name) {
        CIMProperty<?> p = getProperty(name);
        return p == null ? null : p.getValue();
    }

    /** A copy with the given properties put in place of those of the same name (or added); nulls are skipped. */
    public CIMInstance deriveInstance(CIMProperty<?>[] props) {
        List<CIMProperty<?>> ret = new ArrayList<CIMProperty<?>>(Arrays.asList(properties));
        for (CIMProperty<?> p : props) {
            if (p == null) {
                continue;
            }
            boolean replaced = false;
            for (int i = 0; i < ret.size(); i++) {
                if (ret.get(i).getName().equalsIgnoreCase(p.getName())) {
                    ret.set(i, p);
                    replaced = true;
                }
            }
            if (!replaced) {
                ret.add(p);
            }
        }
        return new CIMInstance(path, ret.toArray(new CIMProperty<?>[0]));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CIMInstance && path.equals(((CIMInstance) o).path)
                && new java.util.HashSet<CIMProperty<?>>(Arrays.asList(properties))
                        .equals(new java.util.HashSet<CIMProperty<?>>(Arrays.asList(((CIMInstance) o).properties)));
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("instance of ").append(getClassName()).append(" {");
        for (CIMProperty<?> p : properties) {
            b.append(' ').append(p).append(';');
        }
        return b.append(" }").toString();
    }
}
