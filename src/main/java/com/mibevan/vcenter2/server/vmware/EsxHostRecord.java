package com.mibevan.vcenter2.server.vmware;

import com.mibevan.vcenter2.common.model.HbaPort;
import com.mibevan.vcenter2.datastoreToLun.client.PathRecord;
import com.vmware.vim25.ManagedObjectReference;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This Esx Host Record holds information about the HBA ports on an
 * ESX host for a given vCenter. 
 *
 */
public class EsxHostRecord implements Serializable {
   private String hostName;
   private String version;
   private ManagedObjectReference mor;   // The managed Object reference for this Esx host
   /**
    * Both maps hold the same HbaPort objects, and addHbaPort keeps them in step.
    */
   private HashMap<String, HbaPort> esxHbaMapByDevName;   // The HBA port data for a given HBA, like "vmhba1", may have several paths
   private HashMap<String, HbaPort> esxHbaMapByAddress;   // The scond map is indexed by wwpn/iqn, etc.... 
   
   private HashMap<String, HbaPort> lunToArrayHbaMap;  // Given a path name, the array's HBA port information
   private HashMap<String, ArrayList<PathRecord>> lunNaaToPathsMap;  // Given a LUN's NAA, return all the paths to the esx host
   
   /**
    * Constructor for the record that holds information about the HBA's and paths to LUNs
    * @param mor The managed object reference to the HostSystem
    *
    */
   public EsxHostRecord(ManagedObjectReference mor) {
      setMor(mor);
      esxHbaMapByDevName = new HashMap<>();
      esxHbaMapByAddress = new HashMap<>();
      lunToArrayHbaMap = new HashMap<>();
      lunNaaToPathsMap = new HashMap<>();
   }

   public void setName(String name) {
         setHostName(name);
      }
   public String getName() {
         return getHostName();
      }
   /**
    * Requires a version with a '.' followed by at least one character. Only that one character is
    * compared, so "3.5.0" gives true and "4.0" gives false.
    */
   public boolean isVersion35() {
      // Determine version
       int firstPeriod = getVersion().indexOf('.');
       String majorVer = getVersion().substring(0,firstPeriod);
       String minorVer = getVersion().substring(firstPeriod + 1, firstPeriod + 2);
       boolean answer = false;
       if (majorVer.equals("3") && minorVer.equals("5")) {
               answer = true;
       }
       return answer;
   }

   /**
    * Same parsing as isVersion35: "4.0.1" gives true and "4.1" gives false.
    */
   public boolean isVersion40() {
      // Determine version
       int firstPeriod = getVersion().indexOf('.');
       String majorVer = getVersion().substring(0,firstPeriod);
       String minorVer = getVersion().substring(firstPeriod + 1, firstPeriod + 2);
       boolean answer = false;
       if (majorVer.equals("4") && minorVer.equals("0")) {
               answer = true;
       }
       return answer;
   }
   public void setVersion(String v){
      version = v;
   }
   public String getVersion(){
      return version;
   }

   public String toString(){
      String str = "Name:" + getHostName() +
                   "  Version:" + getVersion() + "\n" +
                   "  ESX HBAs (" + esxHbaMapByAddress.size() + "):\n";
      // Lists ports from the address map, so ports sharing one address appear once.
      for (HbaPort esx : esxHbaMapByAddress.values()) {
         str += "\t" + esx.toString() + "\n";
      }
      str += "  Lun to Array HBA Mappings (" + getLunToArrayHbaMap().size() + "):\n";
      for (HbaPort array : getLunToArrayHbaMap().values()) {
         str += "\t" + array.toString() + "\n";
      }
      
      return str;
   }

   /**
    * @param mor the mor to set
    */
   public void setMor(ManagedObjectReference mor) {
      this.mor = mor;
   }
   /**
    * @return the mor
    */
   public ManagedObjectReference getMor() {
      return mor;
   }
   /**
    * @param hostName the hostName to set
    */
   public void setHostName(String hostName) {
      this.hostName = hostName;
   }
   /**
    * @return the hostName
    */
   public String getHostName() {
      return hostName;
   }
   /**
    * Get the host's hba port data via their address ID
    * @param hbaAddress The HBA's AddressID, either wwnn or iqn of the host
    * @return HbaData with the HBA port info
    */
   public HbaPort getHbaPortByAddress(String hbaAddress) {
      return esxHbaMapByAddress.get(hbaAddress);
   }
   /**
    * Get the host's hba port data via their device name
    * @param name The HBA's device name, like "vmhbaXX"
    * @return HbaData with the HBA port info
    */
   public HbaPort getHbaPortByDevName(String name) {
      return esxHbaMapByDevName.get(name);
   }

   /**
    * Adds the HBA port to the EsxHost's memory 
    * @param devName The HBA name, like "vmhbaXX", "iqnXXX", etc...
    * @param hbaPort The HBA Port data, like port wwid, port name, etc...
    * 
    */
   public void addHbaPort(String devName, HbaPort hbaPort) {
      // A repeated key replaces the earlier entry in that map. Two ports with one address stay
      // separate by name, but only the later one is kept by address.
      esxHbaMapByDevName.put(devName, hbaPort);
      esxHbaMapByAddress.put(hbaPort.getAddressId(), hbaPort);
   }
   
   /**
    * Get the host's HBA ports
    * @return a list of HbaPort
    */
   public List<HbaPort> getHbaPorts() {
      // A new list each call, so editing it leaves the record's maps unchanged; the ports
      // themselves are shared.
      return new ArrayList<>(esxHbaMapByAddress.values());
   }

  /**
    * @param lunToArrayHbaMap the LUN to Array HBA map to set
    */
   public void setLunToArrayHbaMap(HashMap<String, HbaPort> lunToArrayHbaMap) {
      this.lunToArrayHbaMap = lunToArrayHbaMap;
   }
   /**
    * @return the LUN to Array HBA map
    */
   public HashMap<String, HbaPort> getLunToArrayHbaMap() {
      // Returns the live map; EsxHostHelper adds entries through it directly.
      return lunToArrayHbaMap;
   }

   /**
    * @param lunNaaToPathsMap the LUN NAA to paths map to set
    */
   public void setLunNaaToPathsMap(HashMap<String, ArrayList<PathRecord>> lunNaaToPathsMap) {
      this.lunNaaToPathsMap = lunNaaToPathsMap;
   }
   /**
    * @return the Array of PathRecords
    */
   public HashMap<String, ArrayList<PathRecord>> getLunNaaToPathsMap() {
      // Returns the live map; lists are added to and filled in place by EsxHostHelper.
      return lunNaaToPathsMap;
   }
}
