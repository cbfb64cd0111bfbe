/*
 * Drives DispatchServlet.doGet with fake requests and a fake servlet context whose request
 * dispatchers record each forwarded path. Each test then checks the page that was chosen and the
 * user the servlet left in the session. A test reuses one session object across its calls, so a
 * later call sees what an earlier one stored there.
 */
package com.mibevan.vcenter2.server.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mibevan.vcenter2.security.client.User;
import com.mibevan.vcenter2.server.LoggerManager;
import com.mibevan.vcenter2.testing.Fakes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The page DispatchServlet forwards to, as the console's client calls it (sessions of the console
 * stand-in's inventory).
 */
public class DispatchServletTest {
    @ClassRule
    public static TemporaryFolder logs = new TemporaryFolder();

    private static final List<String> forwards = new ArrayList<>();
    private static DispatchServlet servlet;

    @BeforeClass
    public static void start() throws Exception {
        Properties props = new Properties();
        // User logs go into the class's temporary folder.
        props.put("vcenter.userlog.path", logs.getRoot().getPath());
        LoggerManager.init(props);
        // The argument a[0] of getRequestDispatcher is captured by the inner forward fake, so each
        // forward call appends the path that was asked for.
        ServletContext context = Fakes.fake(ServletContext.class, Map.of("getRequestDispatcher",
                a -> Fakes.fake(RequestDispatcher.class, Map.of("forward", f -> forwards.add((String) a[0])))));
        servlet = new DispatchServlet();
        servlet.init(Fakes.fake(ServletConfig.class, Map.of("getServletContext", a -> context)));
    }

    private static String forward(HttpSession session, String page, String sessionId, String agent) throws Exception {
        Map<String, String> parameters = new HashMap<>();
        // No page parameter is sent when page is null, which is how the missing-page case is
        // tested.
        if (page != null) {
            parameters.put("page", page);
        }
        parameters.put("sessionId", sessionId);
        parameters.put("serviceUrl", "https://dispatch.test/sdk");
        parameters.put("moref", "Folder:group-d1");
        // The list is cleared on each call so that forwards.get(0) is this call's path. A doGet
        // that never forwarded would throw IndexOutOfBoundsException there.
        forwards.clear();
        // The User-Agent header is sent only when an agent is given.
        servlet.doGet(Fakes.request(session, parameters, agent == null ? Map.of() : Map.of("User-Agent", agent)),
                Fakes.fake(HttpServletResponse.class, Map.of()));
        return forwards.get(0);
    }

    private static User.UserRole roleIn(HttpSession session) {
        // Reads the User that the servlet stores under "vcenteruser".
        return ((User) session.getAttribute("vcenteruser")).getUserRole();
    }

    @Test
    public void pageAndSessionUserFollowTheConsoleRole() throws Exception {
        HttpSession session = Fakes.session();
        assertEquals("/arrayhome.html", forward(session, "arrayhome", "admin-session-0001", "Mozilla/5.0"));
        assertEquals(User.UserRole.admin, roleIn(session));
        assertEquals("/EsxHostConfig.html", forward(session, "EsxHostConfig", "viewer-session-0001", null));
        assertEquals(User.UserRole.readonly, roleIn(session));
        // An unknown session id leads to noauth.html and removes the user that the earlier calls
        // stored.
        assertEquals("/noauth.html", forward(session, "arrayhome", "no-such-session", null));
        assertNull(session.getAttribute("vcenteruser"));
    }

    @Test
    public void missingOrUnknownPageAndOldBrowser() throws Exception {
        HttpSession session = Fakes.session();
        assertEquals("/errorpage.html", forward(session, null, "admin-session-0001", null));
        assertEquals("/errorpage.html", forward(session, "nosuchpage", "admin-session-0001", null));
        // An MSIE 6 agent is turned away even with a valid page and an admin session.
        assertEquals("/UnsupportedAgent.html", forward(session, "arrayhome", "admin-session-0001",
                "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1)"));
    }
}
