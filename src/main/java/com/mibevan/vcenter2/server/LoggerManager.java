/*
 * Sets up two java.util.logging loggers: a debug log, and a user activity log written as CSV
 * files. It also bundles the user log files into a dated zip archive on a schedule. init builds
 * one shared instance. Its constructor reads the properties and opens the debug log first, so
 * later steps can report to it, then opens the user log, registers itself as a platform MBean and
 * starts a daemon timer. Each timer tick takes the static userLogLock, closes the user log
 * handlers, zips and deletes the finished CSV files, then reopens the user log. getUserLog and
 * finalize take the same lock, so they never run while a zip is under way.
 */
package com.mibevan.vcenter2.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.Date;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.management.MBeanServer;
import javax.management.ObjectName;

public class LoggerManager implements LoggerManagerMBean {

    /**
     * Set only by init; getInstance throws while it is still null.
     */
    private static LoggerManager instance = null;

    /**
     * In a FileHandler pattern, %u is replaced by a unique number when a name is already taken and
     * %g by the rotation generation, so with count 5 the generations run from 0 to 4.
     */
    private static final String DEFAULT_USER_LOG = "vcenter2-log%u.%g.csv";
    private static final String DEFAULT_DEBUG_LOG = "vcenter2debug-%u.log";
    /**
     * Placed after the date in zip names, giving names of the form yyyyMMdd_vcenter2-log.N.zip.
     */
    private static final String USER_LOG_ZIP = "vcenter2-log.";
    /**
     * Written into empty user log files; during zipping, a file whose readable bytes equal this
     * header's byte length counts as holding no records and is deleted.
     */
    private static final String USER_LOG_HEADER = "Date, Time, Operation, System, Message, Result\n";
    private Logger debugLog;
    private Logger userLog;
    private Properties props;
    private Timer timer;
    /**
     * Static and fair, so it is shared by every instance, including one replaced by a later init,
     * and waiting threads acquire it in arrival order.
     */
    private static Semaphore userLogLock = new Semaphore(1, true);
    /**
     * Read from usage.autoupload; when true, each timer tick passes the new zip path to
     * transmitUserLogs.
     */
    boolean autoUploadUsageLogs = false;

    private LoggerManager(Properties props) throws SecurityException, IOException {
        this.props = props;
        this.autoUploadUsageLogs = Boolean.parseBoolean(props.getProperty("usage.autoupload", "false"));
        // Must run before createUserLog, because the user log's fallback path reports through
        // debugLog.
        this.debugLog = createDebugLog();
        this.userLog = createUserLog();
        this.initMBean();
        this.startZipTimer();
    }

    /**
     * Unregisters any earlier bean under the same fixed name first, so a later init replaces the
     * bean instead of failing on a duplicate; every JMX error, including unregistering a name not
     * yet present, is ignored.
     */
    private void initMBean() {
        try {
            MBeanServer server = ManagementFactory.getPlatformMBeanServer();
            ObjectName name = new ObjectName("com.mibevan.vcenter:type=LogManager");
            try {
                server.unregisterMBean(name);
            } catch (Throwable t) {
            }
            server.registerMBean(this, name);
        } catch (Throwable ex) {
        }
    }

    /**
     * The user log handlers are closed only while holding userLogLock, so closing waits for any
     * zip run to finish; the debug log handlers are closed without the lock.
     */
    @Override
    protected void finalize() {
        Handler[] handlers = null;
        boolean locked = false;
        try {
            userLogLock.acquire();
            locked = true;
            if (userLog != null) {
                handlers = userLog.getHandlers();
                for (int i = 0; i < handlers.length; i++) {
                    handlers[i].flush();
                    handlers[i].close();
                }
            }
        } catch (InterruptedException ie) {
            debugLog.warning("Get user log lock failure: " + ie.getMessage());
        } finally {
            if (locked) {
                userLogLock.release();
            }
        }
        if (debugLog != null) {
            handlers = debugLog.getHandlers();
            for (int i = 0; i < handlers.length; i++) {
                handlers[i].flush();
                handlers[i].close();
            }
        }
    }

    @Override
    public void sendUsageLogs() {

        throw new UnsupportedOperationException("Not supported yet.");
    }

    private void transmitUserLogs(String zipFile) {
    }

    /**
     * Opens a rotating, appending CSV handler in vcenter.userlog.path and falls back once to
     * user.home; if that also fails, the IOException propagates. The named logger is shared
     * JVM-wide, so its old handlers are closed and removed first, which keeps the call made after
     * each zip from stacking handlers.
     */
    private Logger createUserLog() throws IOException {
        String userHome = System.getProperty("user.home", ".");
        String userPath = props.getProperty("vcenter.userlog.path", userHome);
        String usedPath = userPath;
        int size = readIntProperty(props, "vcenter.userlog.limit", "25");
        int count = readIntProperty(props, "vcenter.userlog.count", "5");
        // The limit is in megabytes: the default 25 gives 26,214,400 bytes per file before
        // rotation.
        size = size * 1024 * 1024;
        String s = userPath + File.separator + DEFAULT_USER_LOG;
        FileHandler userHandler = null;
        try {
            userHandler = new FileHandler(s, size, count, true);
        } catch (IOException ioe) {
            debugLog.warning("Create user log in " + userPath + " failed: " + ioe.getMessage());
            s = userHome + File.separator + DEFAULT_USER_LOG;
            usedPath = userHome;
            debugLog.info("Create user log in " + userHome);
            userHandler = new FileHandler(s, size, count, true);
        }
        userLog = Logger.getLogger("com.mibevan.vcenter2.userlog");
        for (Handler h : userLog.getHandlers()) {
            h.close();
            userLog.removeHandler(h);
        }
        userLog.addHandler(userHandler);
        // Runs after the handler has opened its file, so an empty, newly created generation file
        // receives the CSV header line.
        addUserLogHeader(usedPath);
        userHandler.setFormatter(new LogFormatter());
        return userLog;
    }

    /**
     * Reads its directory from the same vcenter.userlog.path property as the user log. The handler
     * does not append, so existing debug files are truncated on each start, and a failure in the
     * configured directory falls back silently to user.home.
     */
    private Logger createDebugLog() throws IOException {
        String userHome = System.getProperty("user.home", ".");
        String debugPath = props.getProperty("vcenter.userlog.path", userHome);
        int size = readIntProperty(props, "vcenter.debuglog.limit", "25");
        int count = readIntProperty(props, "vcenter.debuglog.count", "5");
        size = size * 1024 * 1024;
        String s = debugPath + File.separator + DEFAULT_DEBUG_LOG;
        FileHandler debugHandler = null;
        try {
            debugHandler = new FileHandler(s, size, count);
        } catch (IOException ioe) {
            s = userHome + File.separator + DEFAULT_DEBUG_LOG;
            debugHandler = new FileHandler(s, size, count);
        }
        debugLog = Logger.getLogger("com.mibevan.vcenter2.debuglog");
        for (Handler h : debugLog.getHandlers()) {
            h.close();
            debugLog.removeHandler(h);
        }
        debugLog.addHandler(debugHandler);

        return debugLog;
    }

    private void startZipTimer() {
        // The default of 1440 minutes makes the first zip run one day after start and then daily.
        int delay = readIntProperty(props, "vcenter.userlog.timer", "1440");
        // Widened to long before multiplying so large minute counts do not wrap; 1440 gives
        // 86,400,000 ms.
        long timeDelay = (long) delay * 60 * 1000; // period is in minutes

        // A daemon timer thread, so it does not keep the JVM alive; init cancels it when replacing
        // the instance.
        timer = new Timer(true);
        
        timer.schedule(new TimerTask() {
            public void run() 
            {
                String file = zipUserLogs();
                if (autoUploadUsageLogs){
                    transmitUserLogs(file);
                }
            }
        }, timeDelay, timeDelay);
    }

    /**
     * Returns the chosen zip path, which may not exist if every log file was empty or header-only;
     * returns null after an IOException or an interrupt.
     */
    private String zipUserLogs() {
        String createdZipFile = null;
        boolean locked = false;
        try {
            userLogLock.acquire();
            locked = true;
            // Closing the handlers first pushes buffered records to disk and releases the files,
            // so they can be read and deleted.
            if (userLog != null) {
                Handler[] handlers = userLog.getHandlers();
                for (int i = 0; i < handlers.length; i++) {
                    handlers[i].flush();
                    handlers[i].close();
                }
            }
            Date date = new Date();
            int num = 0; // used when multiple files are created in one day...increments.
            // Four-digit year, two-digit month and two-digit day run together.
            String dateStr = String.format("%tY%tm%td", date, date, date);
            
            String userHome = System.getProperty("user.home", ".");
            String userPath = props.getProperty("vcenter.userlog.path", userHome);
            String zipFile = userPath + File.separator + dateStr + "_" + USER_LOG_ZIP + num + ".zip";
            File tmpZipFile = new File(zipFile);
            // Pick the first number for this date whose zip file does not exist yet
            while (tmpZipFile.exists()) {
                num++;
                zipFile = userPath + File.separator + dateStr + "_" + USER_LOG_ZIP + num + ".zip";
                tmpZipFile = new File(zipFile);
            }
            File homeDir = new File(userPath);
            // Accepts rotated user log names whose %u and %g are single digits; other files in the
            // directory are left alone.
            String[] sourceFiles = homeDir.list(new FilenameFilter() {

                @Override
                public boolean accept(File d, String name) {
                    return name.matches("vcenter2-log[0-9].[0-9].csv");
                }
            });
            if (sourceFiles != null && sourceFiles.length > 0) {
                FileOutputStream fout = null;
                ZipOutputStream zout = null;
                FileInputStream fin = null;
                try {
                for (int i = 0; i < sourceFiles.length; i++) {
                    String sourceFilePath = userPath + File.separator + sourceFiles[i];
                    fin = new FileInputStream(sourceFilePath);
                    File sourceFile = new File(sourceFilePath);
                    // Files that are empty, or whose readable bytes equal the header length, hold
                    // no records and are deleted without being zipped.
                    if (sourceFile.length() == 0 || fin.available() == USER_LOG_HEADER.getBytes().length) { 
                        fin.close(); // free any open file locks
                        sourceFile.delete();
                    } else {
                        // The zip is created on the first file that has content, so a run with
                        // nothing to keep writes no archive.
                        if (fout == null || zout == null) {
                            fout = new FileOutputStream(zipFile);
                            zout = new ZipOutputStream(fout);
                        }

                        ZipEntry logEntry = new ZipEntry(sourceFiles[i]);

                        zout.putNextEntry(logEntry);

                        byte[] buffer = new byte[1024];

                        // Copies in 1 KB chunks until read returns -1 at end of file.
                        for (int length; (length = fin.read(buffer)) > 0;) {
                            zout.write(buffer, 0, length);
                        }

                        zout.closeEntry();
                                                // free any open file locks
                        fin.close(); 

                        // once the old file has been zipped up, delete it
                        sourceFile.delete();
                    }
                }
                } finally {
                    // Nested finally, so the output file is still closed when closing the zip
                    // stream throws.
                    try {
                        if (fin != null) {
                            fin.close();
                        }
                        if (zout != null) {
                            zout.close();
                        }
                    } finally {
                        if (fout != null) {
                            fout.close();
                        }
                    }
                }
            }

            // The handlers were closed above, so the user log must be reopened; this starts fresh
            // generation files and writes their header.
            userLog = createUserLog();
            createdZipFile = zipFile;

        } catch (IOException ioe) {
            debugLog.warning("Zip user logs failed: " + ioe.getMessage());
            // The user log is reopened even after a failed zip, because its handlers may already
            // be closed.
            try {
                userLog = createUserLog();
            } catch (IOException e) {
                debugLog.warning("Create user log failed: " + e.getMessage());
            }
        } catch (InterruptedException ie) {
            debugLog.warning("Zip user log lock failure: " + ie.getMessage());
        } finally {
            if (locked) {
                userLogLock.release();
            }
        }
        return createdZipFile;
    }

    /**
     * A missing or non-numeric value falls back to defaultValue; for example "abc" gives 25 for a
     * default of "25". defaultValue must itself parse as an int.
     */
    private int readIntProperty(Properties props, String prop, String defaultValue) {
        String s = props.getProperty(prop, defaultValue);
        int ret;
        try {
            ret = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            ret = Integer.parseInt(defaultValue);
        }
        return ret;
    }

    /**
     * The new instance is fully built before the old timer is cancelled, so a constructor failure
     * leaves the previous instance and its timer in place.
     */
    public static synchronized void init(Properties props) throws SecurityException, IOException {
        LoggerManager previous = instance;
        instance = new LoggerManager(props);
        if (previous != null) {
            previous.timer.cancel();
        }
    }

    public static LoggerManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Must Call init first on LoggerManager");
        }
        return instance;
    }

    public Logger getDebugLog() {
        return debugLog;
    }

    /**
     * Acquiring and at once releasing the lock makes callers wait until any zip run in progress
     * has reopened the log; if interrupted, it logs a warning and returns the current field
     * anyway.
     */
    public synchronized Logger getUserLog() {
        boolean locked = false;
        try {
            userLogLock.acquire();
            locked = true;
        } catch (InterruptedException ie) {
            debugLog.warning("Get user log lock failure: " + ie.getMessage());
        } finally {
            if (locked) {
                userLogLock.release();
            }
        }
        return userLog;
    }

    /**
     * Writes the header into every matching file in path that has zero length; files already
     * holding data are left unchanged, and a write failure is only logged.
     */
    private void addUserLogHeader(final String path) {
        File homeDir = new File(path);
        String[] sourceFiles = homeDir.list(new FilenameFilter() {

            @Override
            public boolean accept(File d, String name) {
                return name.matches("vcenter2-log[0-9].[0-9].csv");
            }
        });
        for (int i = 0; i < sourceFiles.length; i++) {
            File tempFile = new File(path + File.separator + sourceFiles[i]);
            if(tempFile.length() == 0) {
                try {
                    FileOutputStream fo = new FileOutputStream(tempFile);
                    try {
                        fo.write(USER_LOG_HEADER.getBytes());
                    } finally {
                        fo.close();
                    }
                } catch (Exception e) {
                    debugLog.warning("Failed to add user log header. " + e.getLocalizedMessage());
                }
            }
        }
        
    }
}
