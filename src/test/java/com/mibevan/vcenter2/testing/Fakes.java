/*
 * Builds fake Servlet API objects for tests as JDK dynamic proxies. Each proxy's handler looks up
 * the called method by name in a map of answers and falls back to a default when the name is
 * absent. The three factories only fill that map. A request's session is built first and passed
 * in, and getSession returns that session whatever its argument.
 */
package com.mibevan.vcenter2.testing;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Servlet API objects for tests, as java.lang.reflect.Proxy instances answering by method name.
 */
public final class Fakes {

    private Fakes() {
    }

    /** Methods not in answers return null, 0 or false. */
    public static <T> T fake(Class<T> type, Map<String, Function<Object[], Object>> answers) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, m, args) -> {
            // Overloads share one answer, since only the name is matched, and args is null for a
            // call without arguments.
            Function<Object[], Object> answer = answers.get(m.getName());
            if (answer != null) {
                return answer.apply(args);
            }
            Class<?> r = m.getReturnType();
            if (r == boolean.class) {
                return Boolean.FALSE;
            }
            // The Object casts keep each branch boxed as its own type; without them the ternary
            // would promote 0 to a long and unbox the null.
            return r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : null;
        }));
    }

    /** The configuration of a servlet whose context has the given real path. */
    public static ServletConfig servletConfig(String realPath) {
        // Every path resolves to realPath, whatever the argument.
        ServletContext context = fake(ServletContext.class, Map.of("getRealPath", a -> realPath));
        return fake(ServletConfig.class, Map.of("getServletContext", a -> context));
    }

    public static HttpSession session() {
        Map<String, Object> attributes = new HashMap<>();
        Map<String, Function<Object[], Object>> answers = new HashMap<>();
        // Every fake session has this same id.
        answers.put("getId", a -> "test-session");
        answers.put("getAttribute", a -> attributes.get(a[0]));
        answers.put("getAttributeNames", a -> Collections.enumeration(attributes.keySet()));
        // The value that put returns is dropped by the proxy, because setAttribute is void.
        answers.put("setAttribute", a -> attributes.put((String) a[0], a[1]));
        answers.put("removeAttribute", a -> attributes.remove(a[0]));
        return fake(HttpSession.class, answers);
    }

    /** A request on http://localhost:8082/vcenter2 with the given parameters and headers. */
    public static HttpServletRequest request(HttpSession session, Map<String, String> parameters,
            Map<String, String> headers) {
        Map<String, Function<Object[], Object>> answers = new HashMap<>();
        answers.put("getParameter", a -> parameters.get(a[0]));
        // Header names must match case exactly, unlike the servlet API's case-insensitive lookup.
        answers.put("getHeader", a -> headers.get(a[0]));
        answers.put("getSession", a -> session);
        answers.put("getContextPath", a -> "/vcenter2");
        answers.put("getServerPort", a -> 8082);
        answers.put("getLocalPort", a -> 8082);
        answers.put("getLocalAddr", a -> "127.0.0.1");
        return fake(HttpServletRequest.class, answers);
    }
}
