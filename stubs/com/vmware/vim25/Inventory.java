/*
 * Stand-in for the console (not a class of its SOAP client): the console's inventory, one per
 * service host in this process, read from inventory.xml beside this class on first use. It holds
 * the users (password, session key), the managed objects with their properties, and answers the
 * property collector by walking the objects and traversals it is given. Logins, role updates and
 * extension (un)registrations change it for the life of the process.
 */
package com.vmware.vim25;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class Inventory {
    private static final Map<String, Inventory> BY_HOST = new ConcurrentHashMap<>();

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, UserSession> sessions = new HashMap<>();
    private final Map<ManagedObjectReference, Map<String, Object>> objects = new LinkedHashMap<>();

    static Inventory forHost(String host) {
        return BY_HOST.computeIfAbsent(host.toLowerCase(), h -> new Inventory());
    }

    private Inventory() {
        try (InputStream in = Inventory.class.getResourceAsStream("inventory.xml")) {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            for (Element e : children(root)) {
                if (e.getTagName().equals("user")) {
                    passwords.put(e.getAttribute("userName"), e.getAttribute("password"));
                    if (e.hasAttribute("key")) {
                        newSession(e.getAttribute("key"), e.getAttribute("userName"));
                    }
                } else {
                    Map<String, Object> props = new LinkedHashMap<>();
                    for (Element p : children(e)) {
                        props.put(p.getTagName(), value(p, String.class));
                    }
                    objects.put(ref(e.getAttribute("type") + ":" + e.getAttribute("id")), props);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the console inventory", e);
        }
    }

    // ---- sessions -------------------------------------------------------------------------------

    synchronized UserSession session(String key) {
        // Sessions, including keys preset in inventory.xml, last until logout or process exit;
        // unlike vSphere, which ends idle sessions, none expire here.
        return sessions.get(key);
    }

    synchronized UserSession login(String userName, String password) throws RuntimeFault {
        if (password == null || !password.equals(passwords.get(userName))) {
            // vSphere raises InvalidLogin as its own fault type; this stub, here and for
            // ManagedObjectNotFound, NotFound and AlreadyExists below, raises a plain RuntimeFault
            // whose message starts with the fault's name.
            throw new RuntimeFault("InvalidLogin: cannot complete login due to an incorrect user name or password");
        }
        return newSession(UUID.randomUUID().toString(), userName);
    }

    synchronized void logout(String key) {
        sessions.remove(key);
    }

    private UserSession newSession(String key, String userName) {
        UserSession session = new UserSession();
        session.setKey(key);
        session.setUserName(userName);
        sessions.put(key, session);
        return session;
    }

    // ---- objects --------------------------------------------------------------------------------

    /** The properties of an object of the given type; a fault if there is no such object. */
    synchronized Map<String, Object> properties(ManagedObjectReference mor, String type) throws RuntimeFault {
        Map<String, Object> props = mor == null ? null : objects.get(mor);
        if (props == null || !mor.getType().equals(type)) {
            throw new RuntimeFault("ManagedObjectNotFound: " + mor);
        }
        return props;
    }

    synchronized void updateRole(ManagedObjectReference authorizationManager, int roleId, String newName,
            String[] privIds) throws RuntimeFault {
        ArrayOfAuthorizationRole roles = (ArrayOfAuthorizationRole) properties(authorizationManager,
                "AuthorizationManager").get("roleList");
        for (AuthorizationRole role : roles.getAuthorizationRole()) {
            if (role.getRoleId() == roleId) {
                role.setName(newName);
                role.setPrivilege(privIds.clone());
                return;
            }
        }
        throw new RuntimeFault("NotFound: role " + roleId);
    }

    synchronized void registerExtension(ManagedObjectReference extensionManager, Extension extension)
            throws RuntimeFault {
        List<Extension> list = extensions(extensionManager);
        for (Extension e : list) {
            if (e.getKey().equals(extension.getKey())) {
                throw new RuntimeFault("AlreadyExists: extension " + extension.getKey());
            }
        }
        list.add(extension);
        setExtensions(extensionManager, list);
    }

    synchronized void unregisterExtension(ManagedObjectReference extensionManager, String key) throws RuntimeFault {
        List<Extension> list = extensions(extensionManager);
        if (!list.removeIf(e -> e.getKey().equals(key))) {
            throw new RuntimeFault("NotFound: extension " + key);
        }
        setExtensions(extensionManager, list);
    }

    private List<Extension> extensions(ManagedObjectReference extensionManager) throws RuntimeFault {
        ArrayOfExtension list = (ArrayOfExtension) properties(extensionManager, "ExtensionManager").get("extensionList");
        return list == null || list.getExtension() == null ? new ArrayList<>()
                : new ArrayList<>(Arrays.asList(list.getExtension()));
    }

    private void setExtensions(ManagedObjectReference extensionManager, List<Extension> list) {
        ArrayOfExtension value = new ArrayOfExtension();
        value.setExtension(list.toArray(new Extension[0]));
        objects.get(extensionManager).put("extensionList", value);
    }

    // ---- property collector ---------------------------------------------------------------------

    synchronized ObjectContent[] retrieve(PropertyFilterSpec[] specSet, UserSession caller)
            throws InvalidProperty, RuntimeFault {
        Map<ManagedObjectReference, ObjectContent> found = new LinkedHashMap<>();
        for (PropertyFilterSpec spec : specSet) {
            for (ObjectSpec start : spec.getObjectSet()) {
                visit(start.getObj(), !Boolean.TRUE.equals(start.getSkip()), start.getSelectSet(), spec, caller, found);
            }
        }
        return found.values().toArray(new ObjectContent[0]);
    }

    /** Reports the object, then follows the traversals that start from its type. */
    private void visit(ManagedObjectReference obj, boolean report, SelectionSpec[] selectSet, PropertyFilterSpec spec,
            UserSession caller, Map<ManagedObjectReference, ObjectContent> found) throws InvalidProperty, RuntimeFault {
        Map<String, Object> props = properties(obj, obj.getType());
        if (report) {
            report(obj, props, spec, caller, found);
        }
        for (SelectionSpec s : selectSet == null ? new SelectionSpec[0] : selectSet) {
            // Only TraversalSpec entries whose type equals the object's type are followed; a bare
            // SelectionSpec, which vSphere resolves by name to a TraversalSpec of the same filter
            // so that walks can recurse, is skipped, so a walk stops at the levels spelled out.
            if (!(s instanceof TraversalSpec) || !obj.getType().equals(((TraversalSpec) s).getType())) {
                continue;
            }
            TraversalSpec t = (TraversalSpec) s;
            Object next = props.get(t.getPath());
            ManagedObjectReference[] refs = next instanceof ManagedObjectReference
                    ? new ManagedObjectReference[] { (ManagedObjectReference) next }
                    : next instanceof ArrayOfManagedObjectReference
                            ? ((ArrayOfManagedObjectReference) next).getManagedObjectReference()
                            : new ManagedObjectReference[0];
            for (ManagedObjectReference r : refs) {
                visit(r, !Boolean.TRUE.equals(t.getSkip()), t.getSelectSet(), spec, caller, found);
            }
        }
    }

    private void report(ManagedObjectReference obj, Map<String, Object> props, PropertyFilterSpec spec,
            UserSession caller, Map<ManagedObjectReference, ObjectContent> found) throws InvalidProperty {
        for (PropertySpec ps : spec.getPropSet()) {
            // Matches the PropertySpec type exactly, whereas vSphere also applies a spec to
            // subtypes of its type, such as ManagedEntity to a Folder.
            if (!obj.getType().equals(ps.getType())) {
                continue;
            }
            ObjectContent content = found.computeIfAbsent(obj, o -> {
                ObjectContent c = new ObjectContent();
                c.setObj(o);
                c.setPropSet(new DynamicProperty[0]);
                return c;
            });
            List<DynamicProperty> values = new ArrayList<>(Arrays.asList(content.getPropSet()));
            String[] paths = Boolean.TRUE.equals(ps.getAll()) ? props.keySet().toArray(new String[0]) : ps.getPathSet();
            for (String path : paths == null ? new String[0] : paths) {
                Object val = property(obj, props, path, caller);
                if (val != null && values.stream().noneMatch(v -> v.getName().equals(path))) {
                    DynamicProperty p = new DynamicProperty();
                    p.setName(path);
                    p.setVal(val);
                    values.add(p);
                }
            }
            content.setPropSet(values.toArray(new DynamicProperty[0]));
        }
    }

    /** Reads a property path: the first name is a property of the object, the rest walk its getters. */
    private static Object property(ManagedObjectReference obj, Map<String, Object> props, String path,
            UserSession caller) throws InvalidProperty {
        String[] names = path.split("\\.");
        Object val;
        if (obj.getType().equals("SessionManager") && names[0].equals("currentSession")) {
            val = caller;
        } else if (props.containsKey(names[0])) {
            val = props.get(names[0]);
        } else {
            throw new InvalidProperty(path);
        }
        for (int i = 1; i < names.length && val != null; i++) {
            try {
                val = val.getClass().getMethod("get" + capitalized(names[i])).invoke(val);
            } catch (ReflectiveOperationException e) {
                throw new InvalidProperty(path);
            }
        }
        return val;
    }

    // ---- reading inventory.xml -------------------------------------------------------------------

    /**
     * The value of an element: of the class its "type" attribute names (else the declared class);
     * a data object gets its attributes and child elements as properties, anything else is read
     * from the element's text.
     */
    private static Object value(Element e, Class<?> declared) throws ReflectiveOperationException {
        Class<?> c = e.hasAttribute("type") ? Class.forName("com.vmware.vim25." + e.getAttribute("type")) : declared;
        if (!c.getPackageName().equals("com.vmware.vim25") || c.isEnum() || c == ManagedObjectReference.class) {
            return convert(e.getTextContent().trim(), c);
        }
        Object bean = c.getDeclaredConstructor().newInstance();
        for (int i = 0; i < e.getAttributes().getLength(); i++) {
            Node a = e.getAttributes().item(i);
            if (!a.getNodeName().equals("type")) {
                Method m = setter(c, a.getNodeName());
                m.invoke(bean, convert(a.getNodeValue(), m.getParameterTypes()[0]));
            }
        }
        Map<String, List<Element>> byName = new LinkedHashMap<>();
        for (Element child : children(e)) {
            byName.computeIfAbsent(child.getTagName(), n -> new ArrayList<>()).add(child);
        }
        for (Map.Entry<String, List<Element>> entry : byName.entrySet()) {
            Method m = setter(c, entry.getKey());
            Class<?> p = m.getParameterTypes()[0];
            if (p.isArray()) {
                Object array = Array.newInstance(p.getComponentType(), entry.getValue().size());
                for (int i = 0; i < entry.getValue().size(); i++) {
                    Array.set(array, i, value(entry.getValue().get(i), p.getComponentType()));
                }
                m.invoke(bean, array);
            } else {
                m.invoke(bean, value(entry.getValue().get(0), p));
            }
        }
        return bean;
    }

    /** Text to a value: numbers may be hex with 0x, references are Type:value, lists are comma separated. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Object convert(String s, Class<?> c) {
        if (c.isArray()) {
            String[] parts = s.isEmpty() ? new String[0] : s.split(",");
            Object array = Array.newInstance(c.getComponentType(), parts.length);
            for (int i = 0; i < parts.length; i++) {
                Array.set(array, i, convert(parts[i].trim(), c.getComponentType()));
            }
            return array;
        }
        if (c == int.class || c == Integer.class) {
            return Integer.valueOf(s);
        }
        if (c == long.class || c == Long.class) {
            return s.startsWith("0x") ? Long.parseUnsignedLong(s.substring(2), 16) : Long.parseLong(s);
        }
        if (c == boolean.class || c == Boolean.class) {
            return Boolean.valueOf(s);
        }
        if (c.isEnum()) {
            return Enum.valueOf((Class<Enum>) c, s);
        }
        return c == ManagedObjectReference.class ? ref(s) : s;
    }

    private static ManagedObjectReference ref(String typeAndValue) {
        ManagedObjectReference mor = new ManagedObjectReference();
        mor.setType(typeAndValue.substring(0, typeAndValue.indexOf(':')));
        mor.set_value(typeAndValue.substring(typeAndValue.indexOf(':') + 1));
        return mor;
    }

    private static Method setter(Class<?> c, String property) throws NoSuchMethodException {
        for (Method m : c.getMethods()) {
            if (m.getName().equals("set" + capitalized(property)) && m.getParameterCount() == 1) {
                return m;
            }
        }
        throw new NoSuchMethodException(c.getSimpleName() + "." + property);
    }

    private static String capitalized(String name) {
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    private static List<Element> children(Element e) {
        List<Element> list = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }
}
