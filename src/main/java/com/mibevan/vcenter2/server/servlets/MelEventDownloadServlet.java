/*
 * Streams the event log of one storage array as a CSV download. The "array" parameter selects the
 * device through StorageDeviceManager, and its HardwareManagementService supplies the events. The
 * "critical", "unique" and "num" parameters choose which of three queries runs and how many events
 * it returns. A header row is written first, then one row per event, with free-text fields escaped
 * by quote. The output stream is flushed and closed on every path through the try block.
 */
package com.mibevan.vcenter2.server.servlets;

import com.mibevan.vcenter2.common.exceptions.SanModelException;
import com.mibevan.vcenter2.common.model.MelEvent;
import com.mibevan.vcenter2.server.HardwareManagementService;
import com.mibevan.vcenter2.server.StorageDevice;
import com.mibevan.vcenter2.server.StorageDeviceManager;

import java.text.DateFormat;
import java.util.List;

import javax.servlet.ServletOutputStream;

public class MelEventDownloadServlet extends javax.servlet.http.HttpServlet {
   DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM);
   DateFormat timeFormatter = DateFormat.getTimeInstance(DateFormat.MEDIUM);
   DateFormat dateTimeFormatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);

   private Object lock;

   /**
    * Wraps a value in double quotes and doubles any embedded quotes, e.g. a"b becomes "a""b". A
    * null value becomes "null" in quotes.
    */
   private static String quote(Object value) {
      return "\"" + String.valueOf(value).replace("\"", "\"\"") + "\"";
   }

   protected void doGet(javax.servlet.http.HttpServletRequest req, javax.servlet.http.HttpServletResponse resp)
         throws javax.servlet.ServletException, java.io.IOException {
      resp.setContentType("application/csv");
      resp.setHeader("Content-disposition", "attachment; filename=Events.csv");

      boolean critical = false;
      boolean unique = false;
      // At most 64 events are requested unless "num" overrides it.
      int numberToGet = 64;

      String arrayId = req.getParameter("array");
      String value = req.getParameter("critical");

      if (value != null)
         critical = Boolean.parseBoolean(value);

      value = req.getParameter("unique");

      if (value != null)
         unique = Boolean.parseBoolean(value);

      value = req.getParameter("num");

      // A non-numeric value throws NumberFormatException before the output stream is obtained.
      if (value != null)
         numberToGet = Integer.parseInt(value);

      ServletOutputStream outputStream = resp.getOutputStream();
      try {
         List<MelEvent> eventList;
         StorageDeviceManager mgr = StorageDeviceManager.getInstance();
         StorageDevice device = mgr.getDevice(arrayId);
         HardwareManagementService hms = device.getService(HardwareManagementService.class);

         // "critical" wins over "unique", and unique is passed into the critical query. So
         // critical=true&unique=true calls getCriticalMelEvents(-1L, n, true).
         if (critical)
            eventList = hms.getCriticalMelEvents(-1L, numberToGet, unique);
         else if (unique)
            eventList = hms.getUniqueMelEvents(-1L, numberToGet);
         else
            eventList = hms.getMelEvents(-1L, numberToGet);

         outputStream.println("Sequence Num, Timestamp, Priority, Event Category, Component Type, Location, Description, Source Controller");

         for (MelEvent me : eventList) {
            outputStream.print(me.getSequenceNumber() + ",");
            String timeStamp;
            // DateFormat is not thread-safe, and one servlet instance serves concurrent requests,
            // so access is serialized on the shared formatter.
            synchronized (dateTimeFormatter) {
               timeStamp = dateTimeFormatter.format(me.getTimeStamp());
            }
            // The timestamp is quoted because the medium format can contain commas in many
            // locales.
            outputStream.print("\"" + timeStamp + "\",");
            outputStream.print(me.getPriority() + ",");
            outputStream.print(me.getEventCategory() + ",");
            outputStream.print(quote(me.getComponentType()) + ",");
            outputStream.print(quote(me.getLocation()) + ",");
            outputStream.print(quote(me.getDescription()) + ",");
            outputStream.print(quote(me.getSourceController()));
            outputStream.println();
         }
      } catch (SanModelException ex) {
         resp.sendError(javax.servlet.http.HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Unable to retrieve events");
         return;
      } finally {
         // This finally block runs even after the return in the catch block.
         outputStream.flush();
         outputStream.close();
      }
   }
}
