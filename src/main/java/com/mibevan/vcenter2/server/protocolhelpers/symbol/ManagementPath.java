package com.mibevan.vcenter2.server.protocolhelpers.symbol;

import devmgr.versioned.symbol.AccessibleController;
import devmgr.versioned.symbol.ControllerDescriptor;
import devmgr.versioned.symbol.ControllerRef;
import devmgr.versioned.symbol.DiscoveryResponse;
import devmgr.versioned.symbol.SAIdentifier;
import devmgr.versioned.symbol.SYMbolAPIClientV1;

import java.net.InetAddress;
import java.util.Vector;

/**
 * This represents a path to the SYMbol server.
 */
public class ManagementPath
{
    private InetAddress m_IPAddress;
    private ControllerDescriptor m_ControllerDescriptor;
    
    /**
     * Each path gets its own descriptor pairing the array id and controller ref found by
     * discovery.
     */
    public ManagementPath(InetAddress ipAddr, SAIdentifier arrayID, ControllerRef contRef)
    {
        m_IPAddress    = ipAddr;
        m_ControllerDescriptor = new ControllerDescriptor();
        m_ControllerDescriptor.setSaId(arrayID);
        m_ControllerDescriptor.setControllerRef(contRef);
    }
    
    /** 
     * Get the IP address for this management path
     * @return  InetAddress rep of IP address.
     */
    public InetAddress getIPAddress()
    {
        return m_IPAddress;
    }
    
    /**
     * Get the controller descriptor for this path.
     * 
     * @return  Controller descriptor
     */
    public ControllerDescriptor getControllerDescriptor()
    {
        return m_ControllerDescriptor;
    }
    
    /**
     * Perform discovery to find any arrays accessible via this pathway.
     * 
     * @param addresses  The set of addresses to attempt discovery via.
     * @return  Array of management paths.
     */
    public static ManagementPath[] discover(InetAddress[] addresses)
    {
        // Addresses that fail to connect or discover are logged and skipped, so the result may be
        // empty. Paths come out in address order, then in controller order.
        InetAddress ipAddr;
        SYMbolAPIClientV1 client = null;
        DiscoveryResponse response;
        AccessibleController[] allControllers;
        Vector paths = new Vector();
        ManagementPath[] result;
        
        for (int i = 0; i < addresses.length; i++)
        {
            try
            {
                ipAddr = addresses[i];
                // Reset before constructing, so that if the constructor throws, the finally block
                // does not close the previous address's client a second time.
                client = null;
                // Discovery always uses port 2463 on the given address.
                client = new SYMbolAPIClientV1(ipAddr, 2463, true);
                response = client.discoverControllers();

                // Add AccessibleControllers from this discovery

                allControllers = response.getControllers();
                for(int c = 0; c < allControllers.length; c++)
                {
                    ControllerRef contRef = allControllers[c].getThisController();
                    SAIdentifier  arrayId = allControllers[c].getSaId();
                    paths.addElement(new ManagementPath(ipAddr, arrayId, contRef));
                }
            }
            catch (Exception ex)
            {
                System.out.println("Could not open address " + addresses[i].getHostName());
                // continue on
            }
            finally
            {
                if (client != null)
                {
                    // Close failures are ignored so the remaining addresses are still tried.
                    try { client.close(); } catch (Exception ex) { }
                }
            }
        }
        
        result = new ManagementPath[paths.size()];
        paths.copyInto(result);
        return result;
    }
    
    /**
     * Filter a given set of management paths such that we keep only paths for
     * one array.  Paths for the FIRST array seen will be kept.
     * 
     * @param paths  The set of management paths to filter.
     * @return  The filtered set.
     */
    public static ManagementPath[] filterPaths(ManagementPath[] paths)
    {
        byte[] wwnToKeep = null;
        Vector keepList = new Vector();
        ManagementPath[] result;
        ControllerDescriptor desc;
        
        for (int i = 0; i < paths.length; i++)
        {
            desc = paths[i].getControllerDescriptor();
            // The first path fixes the WWN to keep, and every later path is compared against it.
            // An empty input returns an empty array.
            if (i == 0) wwnToKeep = desc.getSaId().getWorldWideName();
            if (Utility.rawCompare(wwnToKeep, desc.getSaId().getWorldWideName()))
            {
                // keep
                keepList.addElement(paths[i]);
            }
        }
        
        result = new ManagementPath[keepList.size()];
        keepList.copyInto(result);
        return result;
    }
    
    /**
     * Take a set of string IP address and do discovery on them.
     * 
     * @param addrs     The set of addresses to open
     * @param filter    If true, only include mgmt paths for FIRST array seen - otherwise include all arrays accessible
     * @return  The set of accessible arrays.
     */
    public static ManagementPath[] parseAddresses(String[] addrs, boolean filter)
    {
        Vector addrList = new Vector();
        for (int i = 0; i < addrs.length; i++)
        {
            try
            {
                // Names that do not resolve are logged and dropped, and the rest still go to
                // discovery.
                addrList.addElement(InetAddress.getByName(addrs[i]));
            }
            catch (Exception ex)
            {
                System.out.println("Can't process " + addrs[i] + ": " + ex.toString());
            }
        }
        
        InetAddress[] addresses = new InetAddress[addrList.size()];
        addrList.copyInto(addresses);
        ManagementPath[] paths = discover(addresses);
        // Which array survives filtering depends on address order and on the order of controllers
        // discovered at each address.
        if (filter) paths = filterPaths(paths);
        
        return paths;
    }
}
