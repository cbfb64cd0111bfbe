/*
 * Opens SYMbol RPC connections to a storage array controller from a list of management paths.
 * connect walks the paths in array order, creates a ManagedSymApiClient for each and binds it to
 * that path's controller. It keeps the first client whose bind returns 0 or 1, closing each failed
 * client before moving on. The winning client records its path, which connectToOtherController
 * reads to bind a second client through a path with a different controller ref token. Callers own
 * the returned clients and release them with close.
 */
package com.mibevan.vcenter2.server.protocolhelpers.symbol;

import devmgr.versioned.jrpc.RPCError;
import devmgr.versioned.symbol.ReturnCode;
import devmgr.versioned.symbol.SYMbolAPIClientV1;

import java.io.IOException;
import java.net.InetAddress;

/**
 * This class is a factory to create ManagedSymApiClient. It will get the list of paths
 * from the client, and it will try to connect to the array.
 *
 **/
public class SymClientFactory {
    public static final int REBOOT_TIMEOUT_1 = 900;
    public static final int REBOOT_TIMEOUT_2 = 900;
    /**
     * Activate Staged Firmware Timeout.
     */
    public static final int ACTIVATE_STAGED_FW_TIMEOUT = 480;
    
    /**
     * Shared by connect and connectToOtherController. The array is stored as given, not copied, so
     * later changes to the caller's array change which paths are tried.
     */
    private ManagementPath[] m_PathList;
    /**
     * Starts false; when true, each attempt is announced through Utility.showInfo, and each
     * failure prints a message and a stack trace.
     */
    private boolean m_VerboseMode = false;
    /**
     * Set when a connection of this factory logs in to the array (Utility.setClientPassword), as
     * every call that changes the array does (and a few reads), so that a cached object graph is
     * fetched again.
     */
    volatile boolean changed;

    /**
     * Constructor
     */
    public SymClientFactory(ManagementPath[] paths) {
        this.m_PathList = paths;
    }
    
    /**
     * Constructor
     */
    public SymClientFactory(ManagementPath path) {
        this.m_PathList = new ManagementPath[1];
        this.m_PathList[0] = path;
    }

    /**
     * Tries the paths in order until a connection to a controller is bound.
     *
     */
    public SYMbolAPIClientV1 connect()
    {
        ManagedSymApiClient rawClient = null;
        ManagementPath thePath =null;
        // The rawClient == null test ends the loop right after the first successful bind, so
        // thePath still names the path that worked. An empty list skips the loop entirely, and
        // connect returns null.
        for (int p = 0; p < m_PathList.length && rawClient == null; p++) {
            thePath = m_PathList[p];
            try {
                if (m_VerboseMode) Utility.showInfo("Connecting to " + thePath.getIPAddress().toString());
                rawClient = new ManagedSymApiClient(this,thePath.getIPAddress(),
                                                    2463,
                                                    true);

                if (m_VerboseMode)  Utility.showInfo("Attempting to bind to controller...");
                // Any result other than 1 or 0 is turned into an exception, so the catch below
                // handles bind failures and connection errors the same way.
                ReturnCode rc = rawClient.bindToController(thePath.getControllerDescriptor());
                if ((rc.getValue() != 1)
                    &&  (rc.getValue() != 0))
                    throw new Exception("bindToController failed");
            } catch (Exception ex) {
                 // A client that opened but failed to bind is closed and reset to null; this
                 // releases it and also lets the loop go on to the next path.
                 if (rawClient != null)
                    close(rawClient);
                 rawClient = null;

                if (m_VerboseMode) {
                  System.out.println(getClass().getName()+": "+"Unable to connect to controller at "+
                            thePath.getIPAddress().toString()+"; ");
                  ex.printStackTrace();
                }
            }
        }
        if(rawClient != null){
            rawClient.setSelectedPath(thePath);
        }
        if (rawClient != null) {
            try {
                // The 70 timeout is applied only to the chosen client; if setting it fails, the
                // message is printed and the client is still returned.
                rawClient.setTimeout(70);
            } catch(java.io.IOException ex) {
                System.out.println("Unable to set timeout");
            }
        }
        return rawClient;
    }

    public SYMbolAPIClientV1 connectToOtherController(SYMbolAPIClientV1 orgClient)
    {
        // Only clients made by this factory carry a selected path, so any other client type is
        // rejected before the search.
        if(!(orgClient instanceof ManagedSymApiClient)){
            //not the correct client type to work with
            throw new IllegalStateException("Not using a managed connection");
        }
        ManagedSymApiClient managedOrgClient = (ManagedSymApiClient)orgClient;
        //get path of the original controller
        ManagementPath selectedPath = managedOrgClient.getSelectedPath();
        
        ManagementPath altPath = null;

        ManagedSymApiClient rawClient = null;

        for (int i = 0; i < m_PathList.length; i++) {
            //Loop through all the paths to find one that does not match the
            //original controller
            altPath = m_PathList[i];
            // Compares raw controller ref tokens, so a path counts as the alternate only when its
            // controller differs from the one the original client is bound to; the first such path
            // is taken.
            if(!Utility.rawCompare(altPath.getControllerDescriptor()
            .getControllerRef().getRefToken(), selectedPath.getControllerDescriptor()
            .getControllerRef().getRefToken())){
                //Found the alternate controller
                break;
            }
        }
        // altPath stays null only when the path list is empty, which leads to the error message in
        // the else branch and a null result.
        if(altPath != null) {
            try {
                if (m_VerboseMode) Utility.showInfo("Connecting to " + altPath.getIPAddress().toString());
                rawClient = new ManagedSymApiClient(this,altPath.getIPAddress(),
                        2463,
                        true);

                if (m_VerboseMode)  Utility.showInfo("Attempting to bind to controller...");
                ReturnCode rc = rawClient.bindToController(altPath.getControllerDescriptor());
                if ((rc.getValue() != 1)
                        &&  (rc.getValue() != 0))
                    throw new Exception("bindToController failed");
            } catch (Exception ex) {
                if (rawClient != null)
                    close(rawClient);
                rawClient = null;

                if (m_VerboseMode) {
                    System.out.println(getClass().getName()+": "+"Unable to connect to controller at "+
                            altPath.getIPAddress().toString()+"; ");
                    ex.printStackTrace();
                }
            }
        } else {
            System.out.println("Error connecting to alternate controller.");
        }
        if (rawClient != null) {
            rawClient.setSelectedPath(altPath);
        }
        return rawClient;
    }

    /**
     * Closes the client and swallows any exception; a null argument does nothing.
     */
    public void close(SYMbolAPIClientV1 rawClient)
    {
        try {
            if (rawClient != null) {
                rawClient.close();
                rawClient = null;
            }
        } catch(Exception ex) {
            rawClient = null;
        } finally{
            rawClient = null;
        }
    }

    /**
     * Each instance remembers the path it was bound through, set by connect or
     * connectToOtherController, and that path is what lets the factory find the other controller.
     */
    public class ManagedSymApiClient extends SYMbolAPIClientV1 {
        private ManagementPath selectedPath = null;
        
        SymClientFactory factory;
        public ManagedSymApiClient(SymClientFactory symFactory,InetAddress address,int port,boolean flag)
        throws RPCError, IOException
        {
            super(address,port,flag);
            factory = symFactory;
        }

        /**
         * Closes the connection when the object is finalized, so a client dropped without a call
         * to close is still closed at that point.
         */
        protected void finalize() throws Throwable {
            close();
            super.finalize();
        }
        public void close() throws java.io.IOException
        {
            super.close();
        }
        
        public SymClientFactory getFactory() {
            return factory;
        }

        public void setFactory(SymClientFactory factory) {
            this.factory = factory;
        }
        
        public ManagementPath getSelectedPath() {
            return selectedPath;
        }

        public void setSelectedPath(ManagementPath path) {
            this.selectedPath = path;
        }

    }

    /**
     * Opens a new connection on every call; the caller must close each one it gets.
     */
    public SYMbolAPIClientV1 getRawClient() {
        return this.connect();
    }
}
