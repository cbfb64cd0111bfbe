package com.mibevan.vcenter2.server.servlets;

import com.mibevan.vcenter2.common.vmware.VCenterContext;
import com.mibevan.vcenter2.security.client.User;
import com.mibevan.vcenter2.security.server.SecurityServerSide;
import com.mibevan.vcenter2.server.LogEntry;
import com.mibevan.vcenter2.server.LoggerManager;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

public class DispatchServlet extends javax.servlet.http.HttpServlet {

   private Map<String, String> urlMap = new HashMap<String, String>();

   public DispatchServlet() {
      super();
      urlMap.put("arrayhome", "arrayhome.html");
      urlMap.put("arrayhome2", "arrayhome2.html");
      urlMap.put("DatastoreToLun", "DatastoreToLun.html");
      urlMap.put("EsxHostConfig", "EsxHostConfig.html");
   }
   
   protected void doGet(javax.servlet.http.HttpServletRequest req, javax.servlet.http.HttpServletResponse resp)
         throws javax.servlet.ServletException, java.io.IOException {
      // Authenticate and determine what page should be displayed.
      // The authentication is completed before we add information to the audit log.
      // The actual page to display is determined by the request parameter "page",
      // which is converted to the corresponding html page.
      // If no page is present or the page specified does not match any pages we serve up
      // errorpage.html. Unauthenticated users get the unauthorized access message.

      boolean isSupported = true;
      String userAgent = req.getHeader("User-Agent");
      if (userAgent != null)
         isSupported = userAgent.indexOf("MSIE 6.") < 0;

      String pageToUse;
      if (isSupported) {
         String page = req.getParameter("page");
         if (page != null)
            pageToUse = urlMap.get(page);
         else
            pageToUse = "errorpage.html";
         if (pageToUse == null)
            pageToUse = "errorpage.html";
      } else
         pageToUse = "UnsupportedAgent.html";

      // always attempt to re-authenticate if user == null then they are not authenticated
      User user = fetchUserInfo(req);
      boolean noaccess = true;
      if (user != null) {
         noaccess = (user.getUserRole() == User.UserRole.noaccess);
         if (!noaccess) {
            req.getSession(true).setAttribute("vcenteruser", user);
         }
      }

      boolean success = true;

      if (noaccess) {
         req.getSession(true).removeAttribute("vcenteruser");
         pageToUse = "noauth.html";
         success = false;
      }

      resp.addHeader("Pragma", "no-cache");
      resp.addHeader("Cache-Control", "no-cache");
      resp.addHeader("Cache-Control", "no-store");
      resp.addHeader("Cache-Control", "must-revalidate");
      resp.addHeader("Expires", "Wed, 19 March 2003 18:00:00 GMT");
      
      String forwardPage = "/" + pageToUse;
      LoggerManager.getInstance().getUserLog().log(new LogEntry("View", "", pageToUse, "page view", success));
      getServletConfig().getServletContext().getRequestDispatcher(forwardPage).forward(req, resp);
   }

   /**
    * Gather the user information for the currently logged in vSphere user.
    *
    * @param req The servlet request.
    * @return Returns the user has authenticated in the vCenter and is a recognized user, null otherwise.
    */
   private User fetchUserInfo(javax.servlet.http.HttpServletRequest req) {
      String vCenterSessionId = req.getParameter("sessionId");
      String vCenterServiceURL = req.getParameter("serviceUrl");
      String vCenterMoref = req.getParameter("moref");

      VCenterContext vContext = new VCenterContext(vCenterSessionId, vCenterServiceURL, vCenterMoref);

      User ret;
      try
      {
         // Setup the security manager and get the user
         SecurityServerSide serverSide = new SecurityServerSide(vContext);
         ret = serverSide.getCurrentUser(vContext);
      }
      catch (Exception e)
      {
         // got an exception so we leave user as null
         ret = null;
      }

      return ret;
   }

   @Override
   public void init(ServletConfig config) throws ServletException {
      super.init(config);
   }

}
