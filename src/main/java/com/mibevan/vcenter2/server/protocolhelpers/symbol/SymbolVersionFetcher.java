package com.mibevan.vcenter2.server.protocolhelpers.symbol;

import com.mibevan.vcenter2.common.exceptions.DataConnectionException;
import com.mibevan.vcenter2.common.exceptions.SanModelException;

import devmgr.versioned.symbol.ObjectBundle;
import devmgr.versioned.symbol.SYMbolAPIClientV1;
import devmgr.versioned.symbol.UnicodeTranslator;

import java.util.Arrays;
import java.util.List;

/**
 * Reads an array's firmware version and label. The label field holds the result of the last fetch
 * that got as far as reading it.
 */
public class SymbolVersionFetcher
{
  String name;  // Array label, set by fetchVersion.

  // Grabs the firmware version from the array at the given addresses.
  // Output is the firmware version bytes - e.g., 7.50.x.y  you get back 7,50,x,y
  public byte[] fetchVersion(List<String> ips) throws SanModelException
  {
    String[] x = new String[ips.size()];
    ips.toArray(x);
    return fetchVersion(x,true);
  }

  public byte[] fetchVersion(String[] ips) throws SanModelException
  {
    return fetchVersion(ips,true);
  }

  // When maskDev is set, only the lower 4 bits of the first version byte are kept.
  public byte[] fetchVersion(String[] ips, boolean maskDev) throws SanModelException
  {
    try
    {
      ManagementPath[] paths = ManagementPath.parseAddresses(ips, true);
      SymClientFactory factory = new SymClientFactory(paths);
      SYMbolAPIClientV1 rawClient = factory.connect();

      if(rawClient == null)
      {
        throw new DataConnectionException("Failed to contact array at " + paths[0].getIPAddress().getHostAddress() + " to get version.");
      }

      try
      {
        // Manually retrieve the object graph to read its version info.
        ObjectBundle graph;
        try
        {
          rawClient.setTimeout(10);
          graph = rawClient.getObjectGraph();
        }
        catch(Exception e)
        { // Try the other controller...
          // A failure on the first controller gets one retry on the other controller. A second
          // failure is wrapped below.
          factory.close(rawClient);
          rawClient = factory.connectToOtherController(rawClient);
          rawClient.setTimeout(10);
          graph = rawClient.getObjectGraph();
        }
        byte[] label = graph.getSa().getSaData().getStorageArrayLabel().getValue();
        name = UnicodeTranslator.getString(label);
        byte[] ret = graph.getSa().getSaData().getFwVersion();
        if(maskDev)
        {
          int x = 0x0F;           // Keep only the bottom 4 bits.
          x &= ret[0];
          ret[0] = (byte) x;
        }

        return ret;
      }
      finally
      {
        if(rawClient != null)
          factory.close(rawClient);   // A nice clean quit...
      }
    }
    catch(DataConnectionException ex)
    {
      // Rethrown as is so it is not wrapped a second time.
      throw ex;
    }
    catch(Exception ex)
    {
      throw new DataConnectionException(ex);
    }
  }

  /**
   * This is a prefix match. Fetched 7,50,3,1 matches the entry 7,50, and an entry longer than the
   * fetched version is skipped. An empty list gives false, and an empty entry matches any version.
   */
  public static boolean isVersionInList(byte[] fetchedVersion, List<byte[]> supportList)
  {
    boolean ret = false;

    for(byte[] test : supportList)
    {
      if(test.length > fetchedVersion.length)
        continue;

      byte[] x = Arrays.copyOf(fetchedVersion, test.length);
      ret = Arrays.equals(x,test);
      if(ret)
        break;
    }

    return ret;
  }

  public String getName()
  {
    return name;
  }
}
