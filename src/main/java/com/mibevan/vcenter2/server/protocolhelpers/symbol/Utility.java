/*
 * Static helpers for a console-driven array client. They authenticate a client with an array
 * password, build a remote-array authenticator, format and compare byte arrays, locate the tray
 * and drawer of a drive, and prompt on standard input to select drives, read a password and build
 * a volume-creation descriptor. The prompting methods each wrap System.in in a new reader, and
 * they end the process with System.exit(1) on read errors or bad numbers instead of throwing.
 * getDriveRefs describes each drive through findTray and getDrawer, which relies on
 * getDrawerLocation, and getVolumeDescriptor lists controllers through bytesToString.
 */
package com.mibevan.vcenter2.server.protocolhelpers.symbol;

import com.mibevan.vcenter2.common.model.RemoteArrayData;
import com.mibevan.vcenter2.server.ByteUtils;

import devmgr.versioned.jrpc.RPCError;
import devmgr.versioned.symbol.ChangeQueryDescriptor;
import devmgr.versioned.symbol.Controller;
import devmgr.versioned.symbol.Drive;
import devmgr.versioned.symbol.DriveRef;
import devmgr.versioned.symbol.DriveRefList;
import devmgr.versioned.symbol.Location;
import devmgr.versioned.symbol.ObjectBundle;
import devmgr.versioned.symbol.ProcedureTimeout;
import devmgr.versioned.symbol.SAIdentifier;
import devmgr.versioned.symbol.SYMbolAPIClientV1;
import devmgr.versioned.symbol.SYMbolAuthGenerator;
import devmgr.versioned.symbol.SYMbolRVMAuthGen;
import devmgr.versioned.symbol.Tray;
import devmgr.versioned.symbol.TrayRef;
import devmgr.versioned.symbol.UnicodeTranslator;
import devmgr.versioned.symbol.UserAssignedLabel;
import devmgr.versioned.symbol.VolumeCandidate;
import devmgr.versioned.symbol.VolumeCreationDescriptor;
import devmgr.versioned.symbol.VolumeUsageHint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Vector;

public class Utility
{
  /**
   * Sets the array password on a given SYMbolAPIClientV1 object.
   */
  public static void setClientPassword(String password, SYMbolAPIClientV1 client)
    throws RPCError, IOException
  {
    // The query is built with -1 as both last-known values and a max wait of 0, and is used below
    // only to read the array's current configuration generation for the auth generator.
    ChangeQueryDescriptor chgQuery = new ChangeQueryDescriptor();
    chgQuery.getLastKnown().setConfigGeneration(-1L);
    chgQuery.getLastKnown().setLastCriticalMelSeqNumber(-1L);
    chgQuery.setMaxWait(0);
    // The client timeout is reset before each RPC, with a different procedure index for getSAData
    // (index 43) and for getChangeState (index 48).
    client.setTimeout(new ProcedureTimeout().getProcTimeout(43));
    // The generator is keyed on the client's local address and the array id; its config generation
    // and password must be filled in before it is installed on the client.
    SYMbolAuthGenerator authGenerator = new SYMbolAuthGenerator(client.getLocalAddress(), client.getSAData().getSaId());
    client.setTimeout(new ProcedureTimeout().getProcTimeout(48));
    authGenerator.setConfigGeneration(client.getChangeState(chgQuery).getConfigGeneration());
    authGenerator.setPassword(password);
    client.setAuthGenerator(authGenerator);
    // Clients created by SymClientFactory also set their owning factory's changed flag; other
    // client types are only given the generator.
    if (client instanceof SymClientFactory.ManagedSymApiClient)
      ((SymClientFactory.ManagedSymApiClient) client).getFactory().changed = true;
  }

  public static byte[] setRemoteArrayPassword(String targetVolWwn, RemoteArrayData remData)
    throws RPCError, IOException
  {
    SAIdentifier saId = new SAIdentifier();
    // Both the remote array WWN and the target volume WWN arrive as hex strings and are converted
    // to raw bytes before encoding.
    saId.setWorldWideName(ByteUtils.hexStringToByteArray(remData.getWwn()));
    return SYMbolRVMAuthGen.encodeRemoteAuthenticator(saId, remData.getPassword(), remData.getCfgGen(), ByteUtils.hexStringToByteArray(targetVolWwn));
  }

  public static void showInfo(String info)
  {
    Date now = new Date();
    System.out.println(now.toString()+" *** "+info);
  }

  /**
   * Compares two byte arrays.  Value is returned to indicate if the byte arrays are the same.
   */
  public static boolean rawCompare(byte[] array1, byte[] array2)
  {
    // Checking the length first keeps the loop from indexing past array2; equal-length arrays are
    // then compared byte by byte, and two empty arrays compare equal.
    if (array1.length != array2.length)
    {
      return false;
    }

    for (int i = 0; i < array1.length; i++)
    {
      if (array1[i] != array2[i]) return false;
    }
    return true;
  } // end rawCompare()

  /**
   * Converts a struct of bytes to a string, representing bytes in hex separated by periods.
   */
  public static String bytesToString(byte[] data)
  {
    // Example: bytes {0x07, 0x32, -1} give "07.32.ff", because each byte goes through toHex with
    // width 2; an empty array gives "".
    StringBuffer sbuf = new StringBuffer();
    for (int i=0; i < data.length; i++)
    {
      if (i > 0)
      {
        sbuf.append('.');
      }
      sbuf.append(toHex(data[i], 2));
    }
    return sbuf.toString();
  } // end bytesToString()

  //
  // Private internal helper function
  //
  private static String toHex(int value, int width)
  {
    // Bytes are sign-extended when passed in, so only the last width hex digits are kept. Example:
    // 5 with width 2 pads to "05", and -1 becomes "ffffffff", so i starts at 6 and the result is
    // "ff".
    StringBuffer buf = new StringBuffer();
    int i;
    String rep = Integer.toHexString(value);
    while (buf.length() + rep.length() < width)
    {
      buf.append('0');
    }
    if (rep.length() > width)
    {
      i = rep.length() - width;
    }
    else
    {
      i = 0;
    }
    while (buf.length() < width)
    {
      buf.append(rep.charAt(i++));
    }
    return buf.toString();
  } // end toHex()

  /**
   * Finds the tray with token matching a given token reference.
   */
  public static Tray findTray(ObjectBundle bundle, TrayRef trayRef)
  {
    // Trays are matched by comparing raw ref tokens byte for byte; the first match is returned, or
    // null when none matches, so callers must handle null.
    byte[] refValue = trayRef.getRefToken();

    Tray[] trays = bundle.getTray();

    for (int t=0; t<trays.length; t++)
    {
      if (rawCompare(trays[t].getTrayRef().getRefToken(), refValue))
      {
        return trays[t];
      }
    }

    return null;
  }// end findTray()

  /**
   * Translates an array of SYMBOL chars to String
   */
  public static String getString(byte[] bytes)
  {
    StringBuffer retVal = new StringBuffer();

    int length = bytes.length;
    for (int i=0; i<length; i++)
    {
      // Each byte is cast straight to a char with no character-set decoding, so a negative byte
      // becomes a char in the U+FF80 to U+FFFF range.
      retVal.append( (char) bytes[i]);
    }

    return retVal.toString();
  }// end getString()

  public static int getDrawerLocation(Tray tray, Location location)
  {
    int position=-1;
    int drive_slot = location.getSlot();

    if (tray.getType().getValue() == 0x10)  // Drawer-based tray: 12 slots per drawer
    {
      // Slots are numbered from 1 and the division is integer division. Example: slot 12 gives
      // (11/12)+1 = 1, and slot 13 gives (12/12)+1 = 2. Trays of any other type keep -1.
      position=(int)(Math.floor((drive_slot - 1) / 12) + 1);
    }

    return position;
  } // End of getDrawerLocation()

  /**
   * Displays available drives that have the specified physical drive type and drive media type.
   * The user is prompted as to which ones are to be used.
   * @param bundle the object graph of the array
   * @param driveTypeChoice physical drive type
   * @param driveMediaTypeChoice drive media type
   * @return      A DriveRefList object containing references to the selected drives
   */
  public static DriveRefList getDriveRefs(ObjectBundle bundle, int driveTypeChoice, int driveMediaTypeChoice)
  {
    DriveRef[] driveRefs = null;
    DriveRefList list = null;
    Vector driveRefVector = new Vector();
    String input = null;
    Drive[] drives;

    drives = bundle.getDrive();

    // Only drives that are available and match both the physical type and the media type are
    // offered, and only an answer of "y" in either case adds the drive.
    BufferedReader keyboard = new BufferedReader(new InputStreamReader(System.in));
    for (int i=0; i<drives.length; i++)
    {
      if (drives[i].getAvailable() &&
      (drives[i].getPhyDriveType().getValue() == driveTypeChoice) &&
      (drives[i].getDriveMediaType().getValue() == driveMediaTypeChoice))
      {
        Location location = drives[i].getPhysicalLocation();
        Tray tray = findTray(bundle, location.getTrayRef());
        if (tray != null)
        {
          System.out.println("Drive in tray " + tray.getTrayId() + getDrawer(tray, location) + ", slot " + location.getSlot());
        }
        else
        {
          System.out.println("Drive at unknown location.");
        }

        System.out.print("Use this one?  ");
        try
        {
          // At end of input readLine returns null, so equalsIgnoreCase throws; the catch below
          // then ends the process.
          input = keyboard.readLine();
          if (input.equalsIgnoreCase("y"))
          {
            driveRefVector.addElement(drives[i].getDriveRef());
          }
        }
        catch (Exception ex)
        {
          System.out.println("Exception caught:  " + ex.toString());
          System.exit(1);
        }
      }
    } //end loop through array of drives

    // convert vector to array of DriveRefs
    driveRefs = new DriveRef[driveRefVector.size()];
    // If no drive was accepted, the returned list holds an empty array rather than null.
    driveRefVector.copyInto(driveRefs);

    list = new DriveRefList();
    list.setDriveRef(driveRefs);
    return list;
  } // end getDriveRefs()

  private static String getDrawer(Tray tray, Location location)
  {
    String drawer = "";
    int position = getDrawerLocation(tray, location);
    // A result of -1 means the tray is not drawer-based, so nothing is added to the drive's
    // location line.
    if (position != -1)
    {
      drawer = ", drawer " + Integer.toString(position);
    }

    return drawer;
  } // end getDrawer()

  /*
   * Get array Password
   */
  public static String getArrayPassword ()
  {
    BufferedReader keyboard = null;
    String Password = null;

    try
    {
      keyboard = new BufferedReader(new InputStreamReader(System.in));
      System.out.print("Enter the current password for array:  ");
      // At end of input readLine returns null, and that null is returned as the password.
      Password = keyboard.readLine();
    }
    catch (IOException ex)
    {
      System.out.println("Caught exception attempting to read from standard input:");
      ex.printStackTrace();
      System.exit(1);
    }
    return Password;
  } //end getArrayPassword()


  public static VolumeCreationDescriptor getVolumeDescriptor(VolumeCandidate candidate, ObjectBundle bundle)
  {
    BufferedReader keyboard = new BufferedReader(new InputStreamReader(System.in));
    Controller[] controllers = null;
    String input = null;
    boolean nomapping = true;
    boolean writezeros = true;
    VolumeUsageHint[] hints = bundle.getSa().getUsageHints();
    VolumeCreationDescriptor descriptor = new VolumeCreationDescriptor();
    UserAssignedLabel volGroupLabel = null;

    descriptor.setCandidate(candidate);

    try
    {
      // The lower bound of 10485760 bytes is 10 MiB (10 x 1048576).
      System.out.println("Enter capacity in bytes between "+10485760+" and " + candidate.getUsableSize());
      input = keyboard.readLine();
      // Non-numeric input throws NumberFormatException, which is caught below and ends the
      // process.
      long capacity = new Long(input).longValue();

      // Any value outside the range, including one equal to the usable size, falls back to the
      // full usable size. Example: 5 MiB becomes candidate.getUsableSize().
      if(capacity < 10485760 || capacity>=candidate.getUsableSize())
      {
        capacity = candidate.getUsableSize();
      }
      descriptor.setCapacity(capacity);
      System.out.print("Enter the volume label:  ");
      input = keyboard.readLine();
      UserAssignedLabel label = new UserAssignedLabel();
      label.setValue(UnicodeTranslator.getBytes(input));
      descriptor.setLabel(label);
      // Some candidate selection types also need a volume group label
      if(candidate.getCandidateSelectionType().getValue() == 3 ||
         candidate.getCandidateSelectionType().getValue() == 2)
      {
        System.out.print("Enter the volume Group label:  ");
        input = keyboard.readLine();
        volGroupLabel = new UserAssignedLabel();
        volGroupLabel.setValue(UnicodeTranslator.getBytes(input));
        descriptor.setVolumeGroupLabel(volGroupLabel);
      }

      controllers = bundle.getController();

      for (int j=0; j<controllers.length; j++)
      {
        System.out.println(j + "  " + bytesToString(controllers[j].getControllerRef().getRefToken()));
      }

      System.out.print("Enter index of controller to use:  ");
      input = keyboard.readLine();
      // Non-numeric input throws NumberFormatException and ends the process; a number outside the
      // listed indexes is caught by the range check below.
      int controller = new Integer(input).intValue();

      if (controller < 0 || controller >= controllers.length)
      {
        System.out.println("Controller selected is outside of range 0 to "+(controllers.length-1));
        System.exit(1);
      }

      descriptor.setManager(controllers[controller].getControllerRef());

      System.out.println("What is the intended usage?");
      System.out.println("   [0] File system");
      System.out.println("   [1] Multimedia");
      System.out.println("   [2] Database");
      input = keyboard.readLine();
      int fileusage = new Integer(input).intValue();

      // Map the menu choice to the usage hint value
      switch(fileusage)
      {
        // Menu choices 0, 1 and 2 map to hint values 3, 1 and 2, and any other number maps to 2,
        // the same as Database.
        case 0:
          fileusage = 3;
          break;
        case 1:
          fileusage = 1;
          break;
        case 2:
          fileusage = 2;
          break;
        default:
          fileusage = 2;
          break;
      }

      // The first usage hint whose value matches sets both the segment size and the read-ahead; if
      // none matches, the descriptor keeps its own defaults for both.
      for(int i=0; i<hints.length; i++)
      {
        if(fileusage == hints[i].getUsageHint().getValue())
        {
          descriptor.setSegmentSize(hints[i].getSegmentSize());
          descriptor.setReadAhead(hints[i].getReadAhead());
          break;
        }
      }

      System.out.print("Format?  (Y/N): ");
      input = keyboard.readLine();
      // Only "n" in either case turns zero-writing off; any other answer, including an empty line,
      // leaves it on.
      if (input.equalsIgnoreCase("n"))
      {
        writezeros = false;
      }

      descriptor.setWriteZeros(writezeros);

      // Default is no mapping (nomapping==true).
      System.out.print("Use mapping (default is n)?  (Y/N): ");
      input = keyboard.readLine();
      // Only "y" in either case enables mapping; any other answer keeps nomapping true.
      if (input.equalsIgnoreCase("y"))
      {
        nomapping = false;
      }

      descriptor.setNoMapping(nomapping);
    }
    catch (IOException ex)
    {
      System.out.println("Error reading from standard input:");
      ex.printStackTrace();
      System.exit(1);
    }
    catch (NumberFormatException ex)
    {
      System.out.println("Not a valid number:  " + input);
      System.exit(1);
    }

    // The descriptor is only returned when no exit path ran, so callers get one with capacity,
    // label, manager and the format and mapping flags set.
    return descriptor;
  } // end getVolumeDescriptor()
}//end class
