// Stand-in for the JSR 48 CIM client API (javax.cim): the path of a CIM class or instance (host,
// namespace, class name, keys). Its text form, namespace:Class.Key="value",Key2="value" (with
// //host:port/ in front when a host is set), reads back through the String constructor.
package javax.cim;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class CIMObjectPath {
    private static final Pattern PATH_TEXT =
            Pattern.compile("^([A-Za-z][\\w+.-]*:)?(//[^/]*/)?[^:\"=.]*:[A-Za-z_]\\w*\\.[A-Za-z_]\\w*=.*", Pattern.DOTALL);

    /**
     * toString stores and prints the scheme, but this stub has no getScheme to read it back,
     * unlike the JSR 48 class.
     */
    private final String scheme;
    private final String host;
    private final String port;
    private final String namespace;
    private final String objectName;
    private final CIMProperty<?>[] keys;

    public CIMObjectPath(String scheme, String host, String port, String namespace, String objectName,
            CIMProperty<?>[] keys) {
        this.scheme = scheme;
        this.host = host;
        this.port = port;
        this.namespace = namespace;
        this.objectName = objectName;
        this.keys = keys == null ? new CIMProperty<?>[0] : keys.clone();
    }

    public CIMObjectPath(String host, String namespace, String objectName, CIMProperty<?>[] keys) {
        this(null, host, null, namespace, objectName, keys);
    }

    public CIMObjectPath(String objectName, String namespace, CIMProperty<?>[] keys) {
        this(null, null, null, namespace, objectName, keys);
    }

    public CIMObjectPath(String objectName, String namespace) {
        this(null, null, null, namespace, objectName, null);
    }

    /** Parses the text form that toString gives. */
    public CIMObjectPath(String objectPath) {
        String rest = objectPath.trim();
        String sch = null, hst = null, prt = null;
        int slashes = rest.indexOf("//");
        if (slashes >= 0 && slashes < rest.indexOf(':') + 2 && rest.substring(0, slashes).matches("([A-Za-z][\\w+.-]*:)?")) {
            sch = slashes > 0 ? rest.substring(0, slashes - 1) : null;
            int end = rest.indexOf('/', slashes + 2);
            String hostPort = end < 0 ? rest.substring(slashes + 2) : rest.substring(slashes + 2, end);
            rest = end < 0 ? "" : rest.substring(end + 1);
            int c = hostPort.lastIndexOf(':');
            if (c > 0 && hostPort.indexOf(']') < c) {
                prt = hostPort.substring(c + 1);
                hostPort = hostPort.substring(0, c);
            }
            hst = hostPort;
        }
        int eq = rest.indexOf('=');
        String head = eq < 0 ? rest : rest.substring(0, eq);
        int colon = head.lastIndexOf(':');
        int dot = head.indexOf('.', colon + 1);
        this.scheme = sch;
        this.host = hst;
        this.port = prt;
        this.namespace = colon < 0 ? null : head.substring(0, colon);
        this.objectName = head.substring(colon + 1, dot < 0 ? head.length() : dot);
        this.keys = dot < 0 ? new CIMProperty<?>[0] : parseKeys(rest.substring(dot + 1));
    }

    private static CIMProperty<?>[] parseKeys(String s) {
        List<CIMProperty<?>> ret = new ArrayList<CIMProperty<?>>();
        int i = 0;
        while (i < s.length()) {
            int eq = s.indexOf('=', i);
            if (eq < 0) {
                throw new IllegalArgumentException("Bad object path keys: " + s);
            }
            String name = s.substring(i, eq).trim();
            i = eq + 1;
            if (i < s.length() && s.charAt(i) == '"') {
                StringBuilder b = new StringBuilder();
                i++;
                while (i < s.length() && s.charAt(i) != '"') {
                    char c = s.charAt(i++);
                    if (c == '\\' && i < s.length()) {
                        c = s.charAt(i++);
                    }
                    b.append(c);
                }
                i++; // closing quote
                String text = b.toString();
                if (PATH_TEXT.matcher(text).matches()) {
                    CIMObjectPath ref = new CIMObjectPath(text);
                    ret.add(new CIMProperty<CIMObjectPath>(name, new CIMDataType(ref.getObjectName()), ref, true, false, null));
                } else {
                    ret.add(new CIMProperty<String>(name, CIMDataType.STRING_T, text, true, false, null));
                }
            } else {
                int comma = s.indexOf(',', i);
                String text = (comma < 0 ? s.substring(i) : s.substring(i, comma)).trim();
                i = comma < 0 ? s.length() : comma;
                ret.add(new CIMProperty<String>(name, CIMDataType.STRING_T, text, true, false, null));
            }
            while (i < s.length() && (s.charAt(i) == ',' || s.charAt(i) == ' ')) {
                i++;
            }
        }
        return ret.toArray(new CIMProperty<?>[0]);
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getObjectName() {
        return objectName;
    }

    public CIMProperty<?>[] getKeys() {
        return keys.clone();
    }

    /** The key of that name, the case of the name ignored; null if there is none. */
    public CIMProperty<?> getKey(String name) {
        for (CIMProperty<?> k : keys) {
            if (k.getName().equalsIgnoreCase(name)) {
                return k;
            }
        }
        return null;
    }

    private static String keyValueText(Object v) {
        if (v instanceof Number || v instanceof Boolean) {
            return v.toString();
        }
        String s = String.valueOf(v);
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        if (host != null) {
            b.append(scheme != null ? scheme + ":" : "").append("//").append(host);
            b.append(port != null ? ":" + port : "").append('/');
        }
        if (namespace != null) {
            b.append(namespace).append(':');
        }
        if (objectName != null) {
            b.append(objectName);
        }
        for (int i = 0; i < keys.length; i++) {
            b.append(i == 0 ? '.' : ',').append(keys[i].getName()).append('=').append(keyValueText(keys[i].getValue()));
        }
        return b.toString();
    }

    /** The text form with the case of namespace, class and key names folded and keys in name order. */
    private String normalForm() {
        String[] k = new String[keys.length];
        for (int i = 0; i < k.length; i++) {
            Object v = keys[i].getValue();
            k[i] = keys[i].getName().toLowerCase(Locale.ROOT) + "="
                    + (v instanceof CIMObjectPath ? ((CIMObjectPath) v).normalForm() : String.valueOf(v));
        }
        Arrays.sort(k);
        return String.valueOf(namespace).toLowerCase(Locale.ROOT) + ":" + String.valueOf(objectName).toLowerCase(Locale.ROOT)
                + Arrays.toString(k);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CIMObjectPath && normalForm().equals(((CIMObjectPath) o).normalForm());
    }

    @Override
    public int hashCode() {
        return normalForm().hashCode();
    }
}
