/*
 * Prepares the plug-in when the servlet starts and tears it down when it stops. init picks a root
 * directory: the "jetty.home" system property, or else the grandparent of the web application's
 * real path. It loads CIMOM.properties from the user's home directory or, failing that, from that
 * root. It then fills in defaults and initializes LoggerManager, VCenterSecurityManager and
 * StorageDeviceManager, in that order. destroy undoes only StorageDeviceManager. Any failure
 * during init is rethrown as a ServletException.
 */
package com.mibevan.vcenter2.server.servlets;

import com.mibevan.vcenter2.server.LoggerManager;
import com.mibevan.vcenter2.server.StorageDeviceManager;
import com.mibevan.vcenter2.server.VCenterSecurityManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

/**
 * The InitServlet loads the configuration properties and initializes the logging,
 * security and storage device managers.
 */
@SuppressWarnings("serial")
public class InitServlet extends javax.servlet.http.HttpServlet {
   /**
    * {@inheritDoc}
    */
   @Override
   public void destroy() {
      StorageDeviceManager.deinit();
      super.destroy();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void init() throws ServletException {
      System.out.println("Init vCenter 2.0 storage plug-in");

      try {
         Properties props = new Properties();
         String realPath = getServletContext().getRealPath("");
         File f = new File(realPath);
         // Two levels up from the web application directory, e.g. /opt/jetty/webapps/vcenter gives
         // /opt/jetty. A path with no parent makes getParentFile return null, and the resulting
         // exception reaches the outer catch.
         String contextParent = f.getParentFile().getParent();
         System.out.println("CONTEXT PARENT " + contextParent);
         String jettyRoot = System.getProperty("jetty.home", contextParent);
         System.out.println("JETTY HOME " + jettyRoot);
         new File(jettyRoot, "etc");
         System.out.println("VCENTER Using Jetty Root " + jettyRoot);

         // Look for the properties file in the user's home directory first, then in the Jetty root.
         try {
            String homeDir = System.getProperty("user.home");
            File file = new File(homeDir, "CIMOM.properties");
            // A file in the home directory takes precedence, and the root is checked only when it
            // is absent.
            if (!file.exists()) {
               file = new File(jettyRoot, "CIMOM.properties");
            }
            // If neither file exists, props stays empty and only the defaults below are set.
            if (file.exists()) {
               System.out.println("Loading properties from " + file.getAbsolutePath());
               FileInputStream fis = new FileInputStream(file);
               try {
                  props.load(fis);
               } finally {
                  fis.close();
               }
            }
         } catch (Throwable t) {
            // continue without the properties file
         }

         // The log path is defaulted only when a "logs" directory really exists under the root;
         // otherwise the property stays unset.
         if (props.getProperty("vcenter.userlog.path") == null) {
            File logFileDir = new File(jettyRoot, "logs");
            if (logFileDir.exists() && logFileDir.isDirectory())
               props.put("vcenter.userlog.path", logFileDir.getAbsolutePath());
         }

         if (props.getProperty("vcenter.arraydata.dir") == null) {
            props.put("vcenter.arraydata.dir", jettyRoot);
         }

         LoggerManager.init(props);
         VCenterSecurityManager.init(props);
         // LoggerManager is initialized first because its debug log is handed to the storage
         // device manager here.
         StorageDeviceManager.init(props, LoggerManager.getInstance().getDebugLog());
      } catch (Throwable e) {
         System.out
               .println("vCenter Server did not initialize\nException:" + e + "\n");
         e.printStackTrace();
         // A ServletException from init keeps the container from putting this servlet into
         // service.
         throw new ServletException(e);
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void init(ServletConfig config) throws ServletException {
      super.init(config);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String getServletInfo() {
      return "Short description";
   }
}
