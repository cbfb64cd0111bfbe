/*
 * Serves the array home page's remote calls. Each array call first checks the session for a
 * signed-in user, or for an admin when it changes an array. It then looks up the StorageDevice for
 * the given array id in the StorageDeviceManager singleton, takes the hardware, volume, host, LUN
 * or copy-services service it needs, and delegates to it. Changing calls record success and the
 * error text, then write a user log entry in a finally block whatever the outcome. They pass
 * SanModelException through unchanged and wrap any other Throwable in UnknownSanObjectException.
 * At servlet init the instance also registers itself on the platform MBean server and parses the
 * HTTP and SSL ports from the Jetty configuration files into fields that the port getters return.
 */
package com.mibevan.vcenter2.arrayhome.server;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.mibevan.vcenter2.arrayhome.client.ArrayHomePageService;
import com.mibevan.vcenter2.arrayhome.common.ArrayDetails;
import com.mibevan.vcenter2.arrayhome.common.ArrayInfo;
import com.mibevan.vcenter2.arrayhome.common.CreateVolCopyReq;
import com.mibevan.vcenter2.arrayhome.common.HostAndMappedObjectInfo;
import com.mibevan.vcenter2.arrayhome.common.HostMappingScreenData;
import com.mibevan.vcenter2.arrayhome.common.LunMappingInfo;
import com.mibevan.vcenter2.arrayhome.common.PremiumFeatureType;
import com.mibevan.vcenter2.arrayhome.common.RemoteMirrorCandData;
import com.mibevan.vcenter2.arrayhome.common.RemoteMirrorCandListData;
import com.mibevan.vcenter2.arrayhome.common.RemoteMirrorTabData;
import com.mibevan.vcenter2.arrayhome.common.StoragePoolChildData;
import com.mibevan.vcenter2.arrayhome.common.VolCopyTabData;
import com.mibevan.vcenter2.arrayhome.common.VolumeCopyCandData;
import com.mibevan.vcenter2.arrayhome.common.VolumeCopyCandListData;
import com.mibevan.vcenter2.common.events.ModelEvent;
import com.mibevan.vcenter2.common.exceptions.SanModelException;
import com.mibevan.vcenter2.common.exceptions.UnknownSanObjectException;
import com.mibevan.vcenter2.common.model.AccessVolume;
import com.mibevan.vcenter2.common.model.ArrayMetaData;
import com.mibevan.vcenter2.common.model.CreateNewHostRequest;
import com.mibevan.vcenter2.common.model.DiskDrive;
import com.mibevan.vcenter2.common.model.DriveType;
import com.mibevan.vcenter2.common.model.FreeExtent;
import com.mibevan.vcenter2.common.model.Host;
import com.mibevan.vcenter2.common.model.HostGroup;
import com.mibevan.vcenter2.common.model.JobProgress;
import com.mibevan.vcenter2.common.model.LunMapping;
import com.mibevan.vcenter2.common.model.ManagedObject;
import com.mibevan.vcenter2.common.model.MappableObject;
import com.mibevan.vcenter2.common.model.MelEvent;
import com.mibevan.vcenter2.common.model.RaidLevel;
import com.mibevan.vcenter2.common.model.RemoteArrayData;
import com.mibevan.vcenter2.common.model.RemoteMirrorCandidate;
import com.mibevan.vcenter2.common.model.RemoteMirrorPair;
import com.mibevan.vcenter2.common.model.SnapShotStatus;
import com.mibevan.vcenter2.common.model.Snapshot;
import com.mibevan.vcenter2.common.model.StoragePool;
import com.mibevan.vcenter2.common.model.StorageSystemStatus;
import com.mibevan.vcenter2.common.model.Volume;
import com.mibevan.vcenter2.common.model.VolumeCopyCandidate;
import com.mibevan.vcenter2.common.model.VolumeCopyPair;
import com.mibevan.vcenter2.security.client.User;
import com.mibevan.vcenter2.server.CopyServicesService;
import com.mibevan.vcenter2.server.HardwareManagementService;
import com.mibevan.vcenter2.server.HostManagementService;
import com.mibevan.vcenter2.server.LogEntry;
import com.mibevan.vcenter2.server.LoggerManager;
import com.mibevan.vcenter2.server.LunManagementService;
import com.mibevan.vcenter2.server.StorageDevice;
import com.mibevan.vcenter2.server.StorageDeviceManager;
import com.mibevan.vcenter2.server.VCenterResourceBundle;
import com.mibevan.vcenter2.server.VolumeManagmentService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

/**
 * The server side implementation of the RPC service.
 */
public class ArrayHomePageServiceImpl extends RemoteServiceServlet implements ArrayHomePageService, ArrayHomePageServiceImplMBean {

  /**
   * Supplies the localized nouns (keys such as "array", "volume", "volumeGroup", "snapshot",
   * "volumeCopy", "remoteVolumeMirror", "storageArray") that prefix the object name in every user
   * log entry.
   */
  private final ResourceBundle resource = VCenterResourceBundle.getBundle();
  
  /**
   * Runs once when the container starts the servlet. Port parsing happens here, so
   * getUnsecuredPortNum and getSslPortNum report -1 only until init has run or when the files
   * could not be parsed.
   */
  @Override
  public void init() throws ServletException {
      // The base init must run first, because loadPortInfo below resolves paths through
      // getServletContext.
      super.init();
      initMBean();
      loadPortInfo();
  }

  /**
   * Registers this servlet as a management bean under a fixed name, so the operations of the
   * management interface it implements (port reload, file check, port getters) can be invoked from
   * a JMX console. Any failure is only printed, so servlet startup never fails because of it.
   */
  private void initMBean() {
    try {
      MBeanServer platformMBeanServer = ManagementFactory.getPlatformMBeanServer();

      ObjectName name = new ObjectName("com.mibevan.vcenter:type=ArrayHomePageService");

      //Replace any previous registration under the same name
      try {
          // A previous registration under the same name, for example from an earlier deployment in
          // the same JVM, would make registerMBean throw InstanceAlreadyExistsException.
          // Unregistering first avoids that, and the InstanceNotFoundException thrown when nothing
          // is registered is ignored.
          platformMBeanServer.unregisterMBean(name);
      } catch(Throwable ignore) {}

      platformMBeanServer.registerMBean(this, name);
    } catch (Throwable ex) {
        System.out.println("MBean reg failed for ArrayHomePage");
    }
  }
  
  /**
   * Read-only drive list for one array. The id must name a device known to the manager, and the
   * list comes straight from that device's hardware service.
   */
  @Override
  public List<DiskDrive> getDrives(String arrayId) throws SanModelException {
      doValidUserCheck();
      StorageDeviceManager mgr = StorageDeviceManager.getInstance();
      StorageDevice device = mgr.getDevice(arrayId);
      HardwareManagementService service = device.getService(HardwareManagementService.class);
      
      return service.getDrives();
  }

  /**
   * Admin status comes only from the User object stored under the "vcenteruser" session attribute.
   * No attribute means false. getSession() creates a new empty session when the request has none,
   * so a request with no session simply yields false.
   */
  @Override
  public boolean isAdmin() {
      HttpServletRequest req = getThreadLocalRequest();
      Object sessionUser = req.getSession().getAttribute("vcenteruser");
      boolean ret = false;
      if (sessionUser != null) {
          User user = (User)sessionUser;
          ret = user.isAdmin();          
      }
      return ret;
  }
  
  /**
   * A user counts as valid whenever the "vcenteruser" attribute is present; the admin flag is not
   * looked at. Every read method gates on this through doValidUserCheck.
   */
  public boolean isValidUser() {
    HttpServletRequest req = getThreadLocalRequest();
    Object user = req.getSession().getAttribute("vcenteruser");
    return user != null;
  }
  
  /**
   * Blocks the request thread for 3 seconds. It is called after host, host group and LUN mapping
   * changes, and between snapshot polls, so the array has time to apply a change before the call
   * re-reads state or returns. An interrupt ends the wait early and restores the thread's
   * interrupt flag.
   */
  private void catchupSleep() {
      try {
          Thread.sleep(3000);
      } catch(InterruptedException ex) {
          Thread.currentThread().interrupt();
      }
  }
  
  /**
   * Throws the project's own SecurityException, not java.lang.SecurityException, so it travels to
   * the client as a checked RPC failure. Every mutating method calls this before touching a
   * device.
   */
  private void doAdminCheck() throws com.mibevan.vcenter2.common.exceptions.SecurityException {
    boolean admin = isAdmin();
    if (!admin) {
      throw new com.mibevan.vcenter2.common.exceptions.SecurityException();
    }
  }
  /**
   * Same gate as doAdminCheck but only requires a session user. The message tells the client to
   * restart when the session has expired.
   */
  private void doValidUserCheck() throws com.mibevan.vcenter2.common.exceptions.SecurityException {
    boolean validUser = isValidUser();
    if (!validUser) {
      throw new com.mibevan.vcenter2.common.exceptions.SecurityException("Invalid User Account or an expired session.  Please restart the vSphere Client.");
    }
  }

  /**
   * Writes one entry to the user log, resolving the array's display name from its hardware
   * service. When the device is unknown, or the lookup throws, the raw id is logged instead, so a
   * failing lookup never stops the entry from being written. A null msg becomes "", so callers can
   * pass a Throwable's message directly.
   */
  private void makeUserLogEntry(String action, String arrayId, String obName, String msg, boolean success) {
          //Make a user log entry
          String arrayName = "";
          try {
              StorageDevice device = StorageDeviceManager.getInstance().getDevice(arrayId);
              if (device == null) {
                  arrayName = arrayId;
              } else {
                  HardwareManagementService service = device.getService(HardwareManagementService.class);
                  arrayName = service.getName();
              }
          } catch(Exception e) {
              arrayName = arrayId;
          }
          if (msg == null) msg = "";
          LoggerManager.getInstance().getUserLog().log(new LogEntry(action, arrayName, obName, msg, success));
  }  
  
  /**
   * Get infos for all the arrays
   */
  @Override
  public ArrayInfo[] getArrayInfos() throws SanModelException {
    // Builds one ArrayInfo per registered device. Online devices are re-queried live for features,
    // name and status, while offline ones get a status and a fallback name. Because this contacts
    // every online array, callers such as createRemoteMirroring pay that cost too.
    doValidUserCheck();
    StorageDeviceManager mgr = StorageDeviceManager.getInstance();    
    
    Collection<StorageDevice> devices = mgr.listDevice();    
    // The result array is sized from the collection before iterating, and i advances once per
    // device, so each slot is filled exactly once.
    ArrayInfo[] ret = new ArrayInfo[devices.size()];
    
    int i = 0;
    for(StorageDevice device: devices) {
      
      // Starts from the stored metadata, so the result still carries ids, URLs and the stored
      // credentials even when the live query below fails.
      ArrayInfo basicInfo = new ArrayInfo(device.getInfo());
      ret[i] = basicInfo;
      if(device.isOnline()) {
          try {
            //Reload the features list from the array
              HardwareManagementService service = device.getService(HardwareManagementService.class);
              // Features come from the array itself, and any feature in the manager's suppressed
              // set is dropped. For example, supported {A, B, C} with suppressed {B} yields {A,
              // C}.
              List<PremiumFeatureType> supportedFeatures = service.getSupportedFeatures();

              Set<PremiumFeatureType> supressedFeatures = mgr.getSuppressedFeatures();
              //Filter by suppressed featured
              for(PremiumFeatureType x: supportedFeatures) {
                if (!supressedFeatures.contains(x)) {
                  ret[i].addFeature(x);
                }
              }
              ret[i].setName(service.getName());
              ret[i].setStatus(service.getStatus());
              ret[i].setOnline(true);
          } catch(Throwable t) {
              // Any failure while querying marks the device itself offline, not just this result.
              // Later calls therefore see the device as offline until something sets it online
              // again.
              device.setOnline(false);
              ret[i].setStatus(StorageSystemStatus.offline);
          }          
      } else {
          // Offline devices are reported as notsupported when the device is known but unsupported,
          // and as offline otherwise.
          if (device.isKnownButNotSupported()) {
              ret[i].setStatus(StorageSystemStatus.notsupported);
          } else {
              ret[i].setStatus(StorageSystemStatus.offline);              
          }
          // Falls back to a label built from the first configured URL. A device with no name and
          // URLs [u1, u2] is shown as "Unknown (u1)", and with no URLs as "Unknown (<unknown>)".
          String url = device.getInfo().getUrls().size() > 0 ? device.getInfo().getUrls().get(0) : "<unknown>";
          String s = device.getName() == null ? "Unknown ("+url+")" : device.getName();
          ret[i].setName(s);
      }
      i++;
    }
    
    // Sorts by name with a case-sensitive String.compareTo, treating null as "". Names sort by
    // character code, so "Zeta" comes before "alpha", and an unnamed array comes first.
    Arrays.sort(ret, new Comparator<ArrayInfo>() {
        @Override
        public int compare(ArrayInfo o1, ArrayInfo o2) {
                String name1 = o1.getName() == null ? "" : o1.getName();
                String name2 = o2.getName() == null ? "" : o2.getName();
                return name1.compareTo(name2);
            }
    });
    
    return ret;
  }

  /**
   * Registers a new array with the device manager. If registration fails, the partly added device
   * is removed again, and the attempt is still logged.
   */
  @Override
  public void addArray(ArrayMetaData info) throws SanModelException {
    doAdminCheck();
    boolean success = false;
    String url1 = "";
    String url2 = "";
    // The one or two URLs are collected only for the log text. With URLs [u1, u2] the entry reads
    // "Added <array> u1 u2", and with only [u1] it reads "Added <array> u1 " with a trailing
    // blank.
    List<String> urls = info.getUrls();
    String errorMessage = "";
    if (urls != null && !urls.isEmpty()) {
        url1 = urls.get(0);
        if (urls.size() > 1) {
            url2 = urls.get(1);
            url2 = url2 == null || url2.length() == 0 ? "" : url2;
        }
    }
    try {
        StorageDeviceManager mgr = StorageDeviceManager.getInstance();
        mgr.addDevice(info);
        success = true;
    } catch(SanModelException e) {
        errorMessage = e.getMessage();
        throw e;
    } finally {
        makeUserLogEntry("Create", info.getId(), "Added "+resource.getString("array")+" " + url1+" "+url2, errorMessage, success);
        if (!success) {
            // Cleanup after a failed add. logMsg is false so only the "Create" entry above is
            // written, and removeStorageArray repeats the admin check, which passes because this
            // call already made it.
            removeStorageArray(new String[]{info.getId()}, false);
        }
    }
  }
  
  @Override
  public void updateArrayInfo(ArrayMetaData info) throws SanModelException {
    doAdminCheck();
    boolean success = false;
    String errorMessage = "";
    try {
        StorageDeviceManager mgr = StorageDeviceManager.getInstance();
        StorageDevice device = mgr.getDevice(info.getId());
        if (device == null) return;
        // Runs while the device still holds its previous metadata, since setInfo follows. The new
        // data is then persisted with saveArrayData, so the change survives a restart only after
        // all three steps have succeeded.
        device.changePassword(info);
        device.setInfo(info);
        mgr.saveArrayData();
        success = true;
    } catch(SanModelException e) {
        errorMessage = e.getMessage();
        throw e;
    } catch(Throwable t) {
        errorMessage = t.getMessage();
        throw new UnknownSanObjectException(t);
    } finally {
        makeUserLogEntry("Modify", info.getId(), "Update "+resource.getString("array") + " " + info.getUrls().get(0), errorMessage, success);
    }
  }

  /**
   * Sums the total size of every volume on the device across all pools. getArrayDetails reports
   * this as used pool space.
   */
  private long calcAllocatedPoolSpace(StorageDevice device) throws SanModelException {
      VolumeManagmentService volmgr = device.getService(VolumeManagmentService.class);
      List<Volume> vols = volmgr.getVolumes();
      long allocatedPoolSpace = 0;
      for(Volume v: vols) {
          allocatedPoolSpace += v.getTotalSizeInBytes();
      }
      return allocatedPoolSpace;
  }

  /**
   * Sums the raided capacity of every pool. It goes through getStoragePools, so it repeats the
   * valid-user check and device lookup.
   */
  private long calcTotalPoolSpace(StorageDevice device) throws SanModelException {
      //Sum the raided space of all pools
      List<StoragePool> poolList = getStoragePools(device.getId());
      long totalPoolSpace = 0;
      for(StoragePool storagePool: poolList) {
          totalPoolSpace += storagePool.getTotalRaidedSpace();
      }
      return totalPoolSpace;
  }
  
  private void debugSleep() {
      try { Thread.sleep(5000);}catch(InterruptedException ex) {
          Logger.getLogger(ArrayHomePageServiceImpl.class.getName()).log(Level.SEVERE, null, ex);
      }
  }
  
  @Override
  public ArrayDetails getArrayDetails(String id) throws SanModelException {
    doValidUserCheck();
    ArrayDetails ret = new ArrayDetails();
    StorageDeviceManager mgr = StorageDeviceManager.getInstance();
    
    StorageDevice device = mgr.getDevice(id);
    if (device == null) return ret;
    HardwareManagementService service = device.getService(HardwareManagementService.class);


    ret.setWwn(service.getWwn());
    ret.setInternalKey(id);
    ret.setName(service.getName());
    ret.setStatus(service.getStatus());
    ret.setTrayCount(service.getTrays().size());
    ret.setControllers(service.getControllers());
    
    //Tally drives, unconfigured space and hot spares
    int driveCount = 0;
    long unconfigured = 0;
    int spares = 0;
    int spareUsed = 0;
    int spareStandby = 0;
    long hotSpareSize = 0L;
    List<DiskDrive> drives = service.getDrives();
    
    Map<DriveType, Long> unconfiguredByDriveType = new HashMap<DriveType, Long>();
    
    // Each drive is counted and its type recorded. For example, two available usable type-T drives
    // of 100 each, one standby spare of 100 and one used spare give driveCount 4, unconfigured 200
    // with {T: 200}, spares 2, spareUsed 1, spareStandby 1 and hotSpareSize 100.
    for(DiskDrive d: drives) {
        ret.addDrivetype(d.getDriveType());
        driveCount++;
        // A drive that is both available and usable counts as unconfigured space. The hot-spare
        // branch is reached only when that test fails, so a drive is never counted in both.
        if (d.isAvailable() && d.isUseable()) {
            unconfigured += d.getUsableCapacity();
            
            // Accumulates per drive type. The first drive of a type finds no entry and starts from
            // 0.
            Long x = unconfiguredByDriveType.get(d.getDriveType());
            long y = x == null ? 0 : x.longValue();
            y += d.getUsableCapacity();
            unconfiguredByDriveType.put(d.getDriveType(), y);
        } else if (d.isHotSpare()) {
            spares++;
            if (d.isUsedHotSpare()) {
                spareUsed++;
            } else {
                spareStandby++;
                // Only standby spares add capacity. A spare already in use is counted but its size
                // is left out of the hot spare total.
                hotSpareSize += d.getUsableCapacity();
            }
        }
    }
    
    long allocatedPoolSpace = calcAllocatedPoolSpace(device);
    long totalPoolSpace = calcTotalPoolSpace(device);
    
    ret.setDriveCount(driveCount);
    // Free pool space is raided capacity minus allocated volume size. For example, pools of 600
    // and 400 with volumes of 200 and 100 give free space 1000 - 300 = 700.
    long freePoolSpace = totalPoolSpace - allocatedPoolSpace;
    ret.setFreePoolSpace(freePoolSpace);
    ret.setUsedPoolSpace(allocatedPoolSpace);
    ret.setUnconfiguredSpace(unconfigured);    
    ret.setHotSpare(hotSpareSize);
    ret.setHotSpareCount(spares);
    ret.setHotSpaceInUse(spareUsed);
    ret.setHotSpareStandy(spareStandby);
    ret.setUnconfiguredByDriveType(unconfiguredByDriveType);
    
    return ret;
  }

  @Override
  public void addVolume(String arrayId, String poolId, String name, long size, int segmentSize) throws SanModelException {
    doAdminCheck();
    boolean success = false;
    String errorMessage = "";
    try {
    StorageDeviceManager mgr = StorageDeviceManager.getInstance();
    StorageDevice device = mgr.getDevice(arrayId);
    
    VolumeManagmentService service = device.getService(VolumeManagmentService.class);
    service.addVolume(poolId, name, size, segmentSize);
    success = true;
    } catch(SanModelException e) {
        errorMessage = e.getMessage();
        throw e;
    } catch(Throwable t) {
        errorMessage = t.getMessage();
        throw new UnknownSanObjectException(t);
    } finally {
        makeUserLogEntry("Create", arrayId.toString(), resource.getString("volume")+" " + name, errorMessage, success);  
    }
  }
    
  @Override
  public void addStoragePool(String arrayId, String name, List<DiskDrive> drives, RaidLevel rl) 
    throws SanModelException {
      doAdminCheck();
      boolean success = false;
      String errorMessage = "";
      try {
          StorageDeviceManager mgr = StorageDeviceManager.getInstance();
          StorageDevice device = mgr.getDevice(arrayId);
          
          VolumeManagmentService service = device.getService(VolumeManagmentService.class);
          service.addPool(name, rl, drives);
          success = true;
      } catch(SanModelException e) {
          errorMessage = e.getMessage();
          throw e;
      } catch(Throwable t) {
          errorMessage = t.getMessage();
          t.printStackTrace();
          throw new UnknownSanObjectException(t);
      } finally {
          makeUserLogEntry("Create", arrayId.toString(), resource.getString("volumeGroup")+" " + name, errorMessage, success);                
      }
  }

  @Override
  public List<StoragePool> getStoragePools(String arrayId) throws SanModelException {
    doValidUserCheck();
    StorageDeviceManager mgr = StorageDeviceManager.getInstance();
    StorageDevice device = mgr.getDevice(arrayId);
    VolumeManagmentService service = device.getService(VolumeManagmentService.class);
    List<StoragePool> ret = null;
    ret = service.getPools();    
    return ret;
  }
  
  @Override
  public List<Volume> getVolumes(String arrayId, StoragePool pool) throws SanModelException {
    doValidUserCheck();
    StorageDeviceManager mgr = StorageDeviceManager.getInstance();
    StorageDevice device = mgr.getDevice(arrayId);
    VolumeManagmentService service = device.getService(VolumeManagmentService.class);
    
    List<Volume> ret = null;
    ret = service.getVolumes(pool);
   
    return ret;
  }

  @Override
  public StoragePoolChildData getChildDataForStoragePool(String arrayId, StoragePool pool) throws SanModelException {
    doValidUserCheck();
    
    StoragePoolChildData ret = new StoragePoolChildData();
    
    List<Volume> volumes = getVolumes(arrayId, pool);
    
    List<FreeExtent> freeExtents = getFreeExtents(arrayId, pool);
    
    Map<String, List<Snapshot>> map = new HashMap<String, List<Snapshot>>();
    for (Volume v: volumes) {
      //get the snapshots for each volume
      List<Snapshot> snapshots = getSnapshots(arrayId, v);      
      map.put(v.getId(), snapshots);
    }
    ret.setFreeExtents(freeExtents);
    ret.setVolumeIdToSnapshots(map);
    ret.setVolumes(volumes);
    
    return ret;
      
  }  
  
  @Override
  public Map<StoragePool, List<Volume>> getAllVolumes(String arrayId) throws SanModelException {
    doValidUserCheck();
    StorageDeviceManager mgr = StorageDeviceManager.getInstance();
    StorageDevice device = mgr.getDevice(arrayId);
    VolumeManagmentService service = device.getService(VolumeManagmentService.class);
    
    List<StoragePool> pools = service.getPools();
    
    Map<StoragePool, List<Volume>> ret = new HashMap<StoragePool, List<Volume>>();
    for(StoragePool p: pools) {
      List vols = service.getVolumes(p);
      ret.put(p, vols);
    }
    return ret;
  }
  
  @Override
  public List<FreeExtent> getFreeExtents(String arrayId, StoragePool p) throws SanModelException {
    doValidUserCheck();
    StorageDeviceManager mgr = StorageDeviceManager.getInstance();
    StorageDevice device = mgr.getDevice(arrayId);
    VolumeManagmentService service = device.getService(VolumeManagmentService.class);
    
    return service.getFreeExtents(p);
  }
  
  @Override
  public void removeStoragePool(String arrayId, StoragePool pool) throws SanModelException {
    doAdminCheck();
    boolean success = false;
    String errorMessage = "";
    try {
        StorageDeviceManager mgr = StorageDeviceManager.getInstance();
        StorageDevice device = mgr.getDevice(arrayId);
        VolumeManagmentService service = device.getService(VolumeManagmentService.class);
        service.removePool(pool.getId());
        success = true;
    } catch(SanModelException e) {
        errorMessage = e.getMessage();
        throw e;
    } catch(Throwable t) {
        errorMessage = t.getMessage();
        throw new UnknownSanObjectException(t);
    } finally {
        makeUserLogEntry("Delete", arrayId.toString(), resource.getString("volumeGroup")+" " + pool.getName(), errorMessage, success);        
    }    
  }
  
  @Override
  public List<String> removeVolumes(String arrayId, List<Volume> volumes) throws SanModelException {
      doAdminCheck();
      List<String> ret = new ArrayList<String>();
      
      for(Volume v: volumes) {
          try {
            removeVolume(arrayId, v);
          } catch(SanModelException e) {
              ret.add("Could not remove "+v.getName()+" Recieved Error: "+e.getLocalizedMessage());
          }            
      }
      return ret;
  }
  
  @Override
  public void removeVolume(String arrayId, Volume volume) throws SanModelException {
    doAdminCheck();
    boolean success = false;
    String volumeId = volume.getId();
    String errorMessage = "";
    try {
        StorageDeviceManager mgr = StorageDeviceManager.getInstance();
        StorageDevice device = mgr.getDevice(arrayId);
        VolumeManagmentService service = device.getService(VolumeManagmentService.class);
        service.removeVolume(volumeId);
        success = true;
    } catch(SanModelException e) {
        errorMessage = e.getMessage();
        throw e;
    } catch(Throwable t) {
        errorMessage = t.getMessage();
        throw new UnknownSanObjectException(t);
    } finally {
        makeUserLogEntry("Delete", arrayId.toString(), resource.getString("volume") +" " + volume.getName(), errorMessage, success);
    }        
  }
  
  @Override
  public void renameStoragePool(String arrayId, StoragePool pool, String newName) throws SanModelException {
    doAdminCheck();
    String oldName = pool.getName();
    boolean success = false;
    String errorMessage = "";
    try {
        StorageDeviceManager mgr = StorageDeviceManager.getInstance();
        StorageDevice device = mgr.getDevice(arrayId);
        VolumeManagmentService service = device.getService(VolumeManagmentService.class);
        service.renamePool(pool.getId(), newName);
        success = true;
    } catch(SanModelException e) {
        errorMessage = e.getMessage();
        throw e;
    } catch(Throwable t) {
        errorMessage = t.getMessage();
        throw new UnknownSanObjectException(t);
    } finally {
        makeUserLogEntry("Modify", arrayId.toString(), resource.getString("volumeGroup") +" " + oldName + " renamed "+newName, errorMessage, success);        
    }
  }
  
  @Override
  public void renameVolume(String arrayId, Volume v, String newName) throws SanModelException {
    doAdminCheck();
    String oldName = v.getName();
    boolean success = false;
    String errorMessage = "";
    try {
        StorageDeviceManager mgr = StorageDeviceManager.getInstance();
        StorageDevice device = mgr.getDevice(arrayId);
        VolumeManagmentService service = device.getService(VolumeManagmentService.class);
        service.renameVolume(v.getId(), newName);
        success = true;
    } catch(SanModelException e) {
        errorMessage = e.getMessage();
        throw e;        
    } catch(Throwable t) {
        errorMessage = t.getMessage();        
        throw new UnknownSanObjectException(t);
    } finally {
        makeUserLogEntry("Modify", arrayId.toString(), resource.getString("volume") +" "  + oldName + " renamed "+newName, errorMessage, success);        
    }    
  }
  
  @Override
  public HostAndMappedObjectInfo getHostAndMappedObjects(String arrayId) throws SanModelException {
    doValidUserCheck();
    StorageDeviceManager mgr = StorageDeviceManager.getInstance();
    StorageDevice device = mgr.getDevice(arrayId);
    
    HostManagementService service = device.getService(HostManagementService.class);
    VolumeManagmentService volService = device.getService(VolumeManagmentService.class);
    CopyServicesService copyServices = device.getService(CopyServicesService.class);
    
    List<MappableObject> fullList = new ArrayList<MappableObject>();
    
    List<Volume> volumes = volService.getVolumes();    
    fullList.addAll(volumes);

    List<Snapshot> snaps = copyServices.getSnapshots(null);
    fullList.addAll(snaps);
    
    List<AccessVolume> accessVols = volService.getAccessVolumes();
    fullList.addAll(accessVols);
    
    
    List<HostGroup> hostGroups = service.getHostGroups();
    List<Host> hosts = service.getHosts();
    
    HostAndMappedObjectInfo ret = new HostAndMappedObjectInfo();
    ret.setGroups(hostGroups);
    ret.setHosts(hosts);
    
    // Must follow building fullList: getAllLunMappings marks each mapped object in place, and
    // those same objects are then returned through setVolumes.
    Map<String, List<LunMappingInfo>> map = getAllLunMappings(arrayId, fullList);
    ret.setLunMapping(map);    
    
    ret.setVolumes(fullList);
    ret.setAccessVolumes(accessVols);
    
    return ret;    
  }
  
  /**
   * Groups LUN mappings by target id, keeping only mappings whose volume id is in the given list.
   * For example, mappings v1→h1, v2→h1 and v9→g1 with v9 absent give {h1: [v1, v2]}. Each matched
   * object also gets the cookie "volmapped"="true", which travels back to the client with it.
   */
  private Map<String, List<LunMappingInfo>> getAllLunMappings(String arrayId, List<? extends MappableObject> volumes) throws SanModelException {
    doValidUserCheck();
    StorageDeviceManager mgr = StorageDeviceManager.getInstance();
    StorageDevice device = mgr.getDevice(arrayId);
    LunManagementService service = device.getService(LunManagementService.class);
    
    List<LunMapping> mappings = service.getLunMappings(volumes);
    
    Map<String, MappableObject> volMap = new HashMap<String, MappableObject>();
    for(MappableObject v: volumes) {
      // Indexes the objects by id for the lookup below. If two objects share an id, the later one
      // wins.
      volMap.put(v.getId(), v);
    }
    
    Map<String, List<LunMappingInfo>> ret = new HashMap<String, List<LunMappingInfo>>();
    
    for(LunMapping m: mappings) {
      String volumeId = m.getVolumeId();
      MappableObject v = volMap.get(volumeId);
      if (v != null) {
        List<LunMappingInfo> list = ret.get(m.getTargetId());
        if (list == null) {
          list = new ArrayList<LunMappingInfo>();
          ret.put(m.getTargetId(), list);
        }
        LunMappingInfo info = new LunMappingInfo(v, m);
        list.add(info);
        v.putCookie("volmapped", "true");
      }
    }
    return ret;
  }
  
  @Override
  public HostMappingScreenData getHostCreationData(String arrayId) throws SanModelException {
    doValidUserCheck();
    StorageDeviceManager mgr = StorageDeviceManager.getInstance();
    StorageDevice device = mgr.getDevice(arrayId);
    
    HostMappingScreenData ret = new HostMappingScreenData();
    
    HostManagementService hostService = device.getService(HostManagementService.class);
    HardwareManagementService hwService = device.getService(HardwareManagementService.class);
    
    ret.hostTypes = hostService.getHostTypes();
    ret.unmappedHostPorts = hostService.getUnconfiguredHostPorts();
    
    HostAndMappedObjectInfo hostAndGroupInfo = getHostAndMappedObjects(arrayId);
    ret.hostGroups = hostAndGroupInfo.getGroups();
    
    // Fills groupToHostMap with one list per group id, creating the list on first use. Hosts with
    // a null group id belong to no group and are left out of the map.
    for(Host h: hostAndGroupInfo.getHosts()) {
      String daGroupId = h.getGroupId();
      if (daGroupId != null) {
        List<Host> hostList = ret.groupToHostMap.get(daGroupId);
        if (hostList == null) {
          hostList = new ArrayList<Host>();
          ret.groupToHostMap.put(daGroupId, hostList);          
        }
        hostList.add(h);
      }
    }
    ret.arrayHbaPorts = hwService.getHbaPorts();
    return ret;
  }

  @Override
  public void addHost(String arrayId, CreateNewHostRequest request) throws SanModelException {
    doAdminCheck();
    boolean success = false;
    String errorMessage = "";
    try {
        StorageDeviceManager mgr = StorageDeviceManager.getInstance();
        StorageDevice device = mgr.getDevice(arrayId);
        HostManagementService hostservice = device.getService(HostManagementService.class);
        hostservice.addHost(request);
        success = true;
    } catch(SanModelException e) {
        errorMessage = e.getMessage();
        throw e;
    } catch(Throwable t) {
        errorMessage = t.getMessage();
        throw new UnknownSanObjectException(t);
    } finally {
        makeUserLogEntry("Create", arrayId.toString(), "Host " + request.getName(), errorMessage, success);                
    }
  }

  @Override
  public void addHostGroup(String arrayId, String name, List<Host> hosts) throws SanModelException {
    doAdminCheck();
    boolean success = false;
    String errorMessage = "";
    try {
        StorageDeviceManager mgr = StorageDeviceManager.getInstance();
        StorageDevice device = mgr.getDevice(arrayId);
        HostManagementService hostservice = device.getService(HostManagementService.class);
        hostservice.addHostGroup(name);
        catchupSleep();
        List<HostGroup> hostGroups = hostservice.getHostGroups();
        HostGroup groupToUse = null;
        // Takes the first group whose name equals the requested one exactly. If a group with that
        // name already existed and is listed first, that group is the one used.
        for(HostGroup g: hostGroups) {
          if (g.getName().equals(name)) {
            groupToUse = g;
            break;
          }
        }
        if (groupToUse != null) {
          for(Host h: hosts) {
            hostservice.moveHostToGroup(h, groupToUse);
          }
        } else if (hosts != null && !hosts.isEmpty()) {
          throw new SanModelException("Could not find new Host Group " + name);
        }
        success = true;
    } catch(SanModelException e) {
        errorMessage = e.getMessage();
        throw e;
    } catch(Throwable t) {
        errorMessage = t.getMessage();            
        throw new UnknownSanObjectException(t);
    } finally {
        makeUserLogEntry("Create", arrayId.toString(), "Host Group " + name, errorMessage, success);        
    }
    
  }

  @Override
  public void addLunMapping(String arrayId, Host host, MappableObject v, int lun) throws SanModelException {
    doAdminCheck();
    boolean success = false;
    String errorMessage = "";
    try {
        StorageDeviceManager mgr = StorageDeviceManager.getInstance();
        StorageDevice device = mgr.getDevice(arrayId);
        LunManagementService service = device.getService(LunManagementService.class);
        service.addLunMapping(host, v, lun);
        success = true;
    } catch(SanModelException e) {
        errorMessage = e.getMessage();
        throw e;
    } catch(Throwable t) {
        errorMessage = t.getMessage();            
        throw new UnknownSanObjectException(t);
    } finally {
        // Log name reads "Lun Mapping <host>/<lun>", for example " Lun Mapping h1/3" with a
        // leading blank.
        makeUserLogEntry("Create", arrayId.toString(), " Lun Mapping " + host.getName() + "/" + lun, errorMessage, success);               
    }
  }
  
  @Override
  public void addLunMapping(String arrayId, HostGroup group, MappableObject v, int lun) throws SanModelException {
    doAdminCheck();
    boolean success = false;
    String errorMessage = "";
    try {
        StorageDeviceManager mgr = StorageDeviceManager.getInstance();
        StorageDevice device = mgr.getDevice(arrayId);
        LunManagementService service = device.getService(LunManagementService.class);
        service.addLunMapping(group, v, lun);            
        catchupSleep();
        success = true;
    } catch(SanModelException e) {
        errorMessage = e.getMessage();
        throw e;
    } catch(Throwable t) {
        errorMessage = t.getMessage();            
        throw new UnknownSanObjectException(t);
    } finally {
        makeUserLogEntry("Create", arrayId.toString(), " Lun Mapping " + group.getName() + "/" + lun, errorMessage, success);               
    }
  }
  
  @Override
  public void deleteHost(String arrayId, Host x) throws SanModelException {
    doAdminCheck();
    boolean success = false;
    String errorMessage = "";
    try {
        StorageDeviceManager mgr = StorageDeviceManager.getInstance();
        StorageDevice device = mgr.getDevice(arrayId);
        HostManagementService hostservice = device.getService(HostManagementService.class);
        hostservice.deleteHost(x);
        catchupSleep();
        success = true;
    } catch(SanModelException e) {
        errorMessage = e.getMessage();
        throw e;
    } catch(Throwable t) {
        errorMessage = t.getMessage();
        throw new UnknownSanObjectException(t);
    } finally {
        makeUserLogEntry("Delete", arrayId.toString(), "Host " + x.getName(), errorMessage, success);          
    }
  }

  @Override
  public void deleteHostGroup(String arrayId, HostGroup x) throws SanModelException {
    doAdminCheck();
    boolean success = false;
    String errorMessage = "";
    try {
        StorageDeviceManager mgr = StorageDeviceManager.getInstance();
        StorageDevice device = mgr.getDevice(arrayId);
        HostManagementService hostservice = device.getService(HostManagementService.class);
        hostservice.deleteHostGroup(x);
        catchupSleep();
        success = true;
    } catch(SanModelException e) {
        errorMessage = e.getMessage();
        throw e;
    } catch(Throwable t) {
        errorMessage = t.getMessage();
        throw new UnknownSanObjectException(t);
    } finally {
        makeUserLogEntry("Delete", arrayId.toString(), "Host Group " + x.getName(), errorMessage, success);          
    }
  }

  @Override
  public void deleteLunMapping(String arrayId, LunMapping x) throws SanModelException {
    doAdminCheck();
    boolean success = false;
    String errorMessage = "";
    try {
        StorageDeviceManager mgr = StorageDeviceManager.getInstance();
        StorageDevice device = mgr.getDevice(arrayId);
        LunManagementService service = device.getService(LunManagementService.class);
        service.deleteLunMapping(x);
        catchupSleep();
        success = true;
    } catch(SanModelException e) {
        errorMessage = e.getMessage();
        throw e;
    } catch(Throwable t) {
        errorMessage = t.getMessage();
        throw new UnknownSanObjectException(t);
    } finally {
        makeUserLogEntry("Delete", arrayId.toString(), "Lun Mapping " + x.getTargetId() + "/" + x.getLun(), errorMessage, success);          
    }
  }

  @Override
  public List<Snapshot> getSnapshots(String arrayId, Volume v) throws SanModelException {
    doValidUserCheck();
    StorageDeviceManager mgr = StorageDeviceManager.getInstance();
    StorageDevice device = mgr.getDevice(arrayId);

    CopyServicesService service = device.getService(CopyServicesService.class);
    return service.getSnapshots(v);
  }
  
  @Override
  public void createSnapshot(String arrayId, Volume baseVolume, String label, String repoLabel, long percent, StoragePool repoPool) throws SanModelException {
    doAdminCheck();
    boolean success = false;
    String errorMessage = "";
    try {
        StorageDeviceManager mgr = StorageDeviceManager.getInstance();
        StorageDevice device = mgr.getDevice(arrayId);
        CopyServicesService service = device.getService(CopyServicesService.class);
        service.createSnapshot(baseVolume, label, repoLabel, percent, repoPool);
        success = true;
    } catch(SanModelException e) {
        errorMessage = e.getMessage();
        throw e;
    } catch(Throwable t) {
        errorMessage = t.getMessage();
        throw new UnknownSanObjectException(t);
    } finally {
        makeUserLogEntry("Create", arrayId.toString(), resource.getString("snapshot") +" "+label, errorMessage, success);          
    }
  }
  
  @Override
  public void disableSnapshot(String arrayId, Snapshot snap) throws SanModelException {
    doAdminCheck();
    boolean success = false;
    String errorMessage = "";
    try {
        StorageDeviceManager mgr = StorageDeviceManager.getInstance();
        StorageDevice device = mgr.getDevice(arrayId);
        CopyServicesService service = device.getService(CopyServicesService.class);
        service.disableSnapshot(snap);
        success = true;
    } catch(SanModelException e) {
        errorMessage = e.getMessage();
        throw e;
    } catch(Throwable t) {
        errorMessage = t.getMessage();
        throw new UnknownSanObjectException(t);
    } finally {
        makeUserLogEntry("Modify", arrayId.toString(), resource.getString("snapshot") +" Disable" + snap.getName(), errorMessage, success);                  
    }
  }

  @Override
  public void reCreateSnapshot(String arrayId, Snapshot snap) throws SanModelException {
    doAdminCheck();
    boolean success = false;
    String errorMessage = "";
    try {
        StorageDeviceManager mgr = StorageDeviceManager.getInstance();
        StorageDevice device = mgr.getDevice(arrayId);
        CopyServicesService service = device.getService(CopyServicesService.class);
        if (snap.getStatus() != SnapShotStatus.disabled) {
          service.disableSnapshot(snap);
          Thread.sleep(2000);
        }
        service.reCreateSnapshot(snap);
        success = true;
    } catch(SanModelException e) {
        errorMessage = e.getMessage();
        throw e;
    } catch(Throwable t) {
        errorMessage = t.getMessage();
        throw new UnknownSanObjectException(t);
    } finally {
        makeUserLogEntry("Modify", arrayId.toString(), resource.getString("snapshot") +" Recreate" + snap.getName(), errorMessage, success);                 
    }
  }

  @Override
  public void removeStorageArray(String[] ids, boolean logMsg) throws SanModelException {
      //Loop all ids
    doAdminCheck();
    StorageDeviceManager mgr = StorageDeviceManager.getInstance();
    for(String id: ids) {
        String errorMessage = "";
        String arrayName = "Unknown";
        boolean success = false;
        try {
            //Get array name
            StorageDevice device = StorageDeviceManager.getInstance().getDevice(id);
            if (device != null) {
                HardwareManagementService service = device.getService(HardwareManagementService.class);
                if (service != null) {
                    arrayName = service.getName();
                }
            }
            mgr.removeDevice(id);
            success = true;
        } catch(SanModelException e) {
            errorMessage = e.getMessage();
            throw e;
        } catch(Throwable t) {
            errorMessage = t.getMessage();
            throw new UnknownSanObjectException(t);
        } finally {
            if (logMsg) {
                makeUserLogEntry("Delete", arrayName, resource.getString("storageArray") +" " + arrayName, errorMessage, success);                
            }
        }
    }
  }

  
  @Override
  public Map<String, List<ModelEvent>> getEvents(Map<String, Long> lastEventMap) {
    if (!isValidUser()) return new HashMap<String, List<ModelEvent>>();
    
    Map<String, List<ModelEvent>> ret = new HashMap<String, List<ModelEvent>>();
    
    StorageDeviceManager mgr = StorageDeviceManager.getInstance();
    for(String id: lastEventMap.keySet()) {
      StorageDevice device = mgr.getDevice(id);
      
      if (device != null) {
        // For example, {A: 42, B: 7} with B no longer registered returns A's events for sequence
        // 42 when non-null, plus B mapped to an empty list.
        long lastKnownSequence = lastEventMap.get(id);
        List<ModelEvent> modelEvents = device.getModelEvents(lastKnownSequence);
        if (modelEvents != null) {
          ret.put(id, modelEvents);
        }
      } else {
        ret.put(id, new ArrayList<ModelEvent>());
      }
    }
    return ret;
  }
  
  @Override
  public void renameSnap(String arrayId, Snapshot snap, String newName) throws SanModelException {
      doAdminCheck();
      String oldName = snap.getName();
      boolean success = false;
      String errorMessage = "";
      try {
          StorageDeviceManager mgr = StorageDeviceManager.getInstance();
          StorageDevice device = mgr.getDevice(arrayId);
          CopyServicesService service = device.getService(CopyServicesService.class);
          service.renameSnapshot(snap, newName);
          success = true;
      } catch(SanModelException e) {
          errorMessage = e.getMessage();
          throw e;
      } catch(Throwable t) {
          errorMessage = t.getMessage();
          throw new UnknownSanObjectException(t);
      } finally {
          makeUserLogEntry("Modify", arrayId.toString(), resource.getString("snapshot") +" " +  oldName + " renamed " + newName, errorMessage, success);       
      }
  }
  
  @Override
  public void deleteSnap(String arrayId, Snapshot snap) throws SanModelException {
      doAdminCheck();
      boolean success = false;
      String errorMessage = "";
      try {
          StorageDeviceManager mgr = StorageDeviceManager.getInstance();
          StorageDevice device = mgr.getDevice(arrayId);
          CopyServicesService service = device.getService(CopyServicesService.class);
          service.deleteSnapshot(snap);
          success = true;
      } catch(SanModelException e) {
          errorMessage = e.getMessage();
          throw e;
      } catch(Throwable t) {
          errorMessage = t.getMessage();
          throw new UnknownSanObjectException(t);
      } finally {
          makeUserLogEntry("Delete", arrayId.toString(), " " + snap.getName(), errorMessage, success);       
      }
  }
  
  @Override
  public VolCopyTabData fetchVolumeCopyPairs(String arrayId, boolean forceCacheUpdate) throws SanModelException {
      doValidUserCheck();
      StorageDeviceManager mgr = StorageDeviceManager.getInstance();
      StorageDevice device = mgr.getDevice(arrayId);
      CopyServicesService service = device.getService(CopyServicesService.class);
      VolCopyTabData ret = new VolCopyTabData();
      ret.setPairs(service.fetchVolumeCopyPairs(forceCacheUpdate));
      ret.setPools(getStoragePools(arrayId));
      return ret;
  }

    @Override
    public void createVolumeCopy(CreateVolCopyReq req) throws SanModelException {
        doAdminCheck();
        boolean success = false;
        String errorMessage = "";
        try {
            StorageDeviceManager mgr = StorageDeviceManager.getInstance();
            StorageDevice device = mgr.getDevice(req.getArrayId());
            CopyServicesService service = device.getService(CopyServicesService.class);
              //If there is a request to make a snap of source first
              //do it then wait for it to come back.
              Snapshot autoSnapToUse = null;
              int tryCount = 0;
              // Auto snapshot is attempted only when requested and the source is a plain Volume.
              // Any other source is copied directly.
              if (req.isMakeSrcSnap() && req.getSrc() instanceof Volume) {
                Volume v = (Volume) req.getSrc();
                service.createSnapshot(v, req.getSrcSnapName(), req.getSrcSnapRepoName(), req.getSrcSnapPercent(), req.getRepoPool());
                // Polls up to three times for the new snapshot by exact name, sleeping 3 seconds
                // after each miss, including the last one. Three misses therefore take about 9
                // seconds: try 1 miss, count 1; try 2 miss, count 2; try 3 miss, count 3; loop
                // ends and the error below is thrown.
                do {
                    List<Snapshot> snapshots = service.getSnapshots(v);
                    for(Snapshot x: snapshots) {
                        if (x.getName().equals(req.getSrcSnapName())) {
                            autoSnapToUse = x;
                            break;
                        }
                    }
                    if (autoSnapToUse == null) {
                        catchupSleep();
                    }
                    tryCount++;                    
                } while(autoSnapToUse == null && tryCount < 3);
                
                if (autoSnapToUse == null) {
                    throw new SanModelException("Problem creating the Source "+resource.getString("snapshot"));
                }
              }
              VolumeCopyPair pair = new VolumeCopyPair();
              pair.setCopyPriority(req.getPriority());
              // The pair's source is the fresh snapshot when one was made, otherwise the requested
              // source. The log entry always names the requested source.
              MappableObject src = autoSnapToUse == null ? req.getSrc() : autoSnapToUse;
              pair.setSource(src);
              pair.setTarget(req.getTarget());
              service.createVolumeCopy(pair);
            success = true;
        } catch(SanModelException e) {
            errorMessage = e.getMessage();
            throw e;
        } catch(Throwable t) {
            errorMessage = t.getMessage();
            throw new UnknownSanObjectException(t);
        } finally {
            makeUserLogEntry("Create", req.getArrayId().toString(), resource.getString("volumeCopy") +" " + req.getSrc().getName() +" " + req.getTarget().getName(), errorMessage, success);       
        }
    }
    
    @Override
    public void removeVolumeCopy(String arrayId, VolumeCopyPair pair) throws SanModelException {
        doAdminCheck();
        boolean success = false;
        String errorMessage = "";
        try {
            StorageDeviceManager mgr = StorageDeviceManager.getInstance();
            StorageDevice device = mgr.getDevice(arrayId);
            CopyServicesService service = device.getService(CopyServicesService.class);
            service.removeVolumeCopy(pair);
            success = true;
        } catch(SanModelException e) {
            errorMessage = e.getMessage();
            throw e;
        } catch(Throwable t) {
            errorMessage = t.getMessage();
            throw new UnknownSanObjectException(t);
        } finally {
            makeUserLogEntry("Delete", arrayId.toString(), resource.getString("volumeCopy") +" " + getPairName(pair), errorMessage, success);         
        }
    }

    @Override
    public void startVolumeCopy(String arrayId, VolumeCopyPair pair) throws SanModelException {
        doAdminCheck();
        boolean success = false;
        String errorMessage = "";
        try {
            StorageDeviceManager mgr = StorageDeviceManager.getInstance();
            StorageDevice device = mgr.getDevice(arrayId);
            CopyServicesService service = device.getService(CopyServicesService.class);
            service.startVolumeCopy(pair);
            success = true;
        } catch(SanModelException e) {
            errorMessage = e.getMessage();
            throw e;
        } catch(Throwable t) {
            errorMessage = t.getMessage();
            throw new UnknownSanObjectException(t);
        } finally {
            makeUserLogEntry("Modify", arrayId.toString(), resource.getString("volumeCopy") +" Start " + getPairName(pair), errorMessage, success);      
        }
    }

    @Override
    public void stopVolumeCopy(String arrayId, VolumeCopyPair pair) throws SanModelException {
        doAdminCheck();
        boolean success = false;
        String errorMessage = "";
        try {
            StorageDeviceManager mgr = StorageDeviceManager.getInstance();
            StorageDevice device = mgr.getDevice(arrayId);
            CopyServicesService service = device.getService(CopyServicesService.class);
            service.stopVolumeCopy(pair);
            success = true;
        } catch(SanModelException e) {
            errorMessage = e.getMessage();
            throw e;
        } catch(Throwable t) {
            errorMessage = t.getMessage();
            throw new UnknownSanObjectException(t);
        } finally {
            makeUserLogEntry("Modify", arrayId.toString(), resource.getString("volumeCopy") +" Stop " + pair.getSource().getName(), errorMessage, success);       
        }
    }

    @Override
    public void modVolCopyParams(String arrayId, VolumeCopyPair pair) throws SanModelException {
        doAdminCheck();
        boolean success = false;
        String errorMessage = "";
        try {
            StorageDeviceManager mgr = StorageDeviceManager.getInstance();
            StorageDevice device = mgr.getDevice(arrayId);
            CopyServicesService service = device.getService(CopyServicesService.class);
            service.setVolCopyParams(pair);
            success = true;
        } catch(SanModelException e) {
            errorMessage = e.getMessage();
            throw e;
        } catch(Throwable t) {
            errorMessage = t.getMessage();
            throw new UnknownSanObjectException(t);
        } finally {
            makeUserLogEntry("Modify", arrayId.toString(), resource.getString("volumeCopy") +" Mod " + getPairName(pair), errorMessage, success);         
        }
    }
    
    @Override
    public RemoteMirrorTabData fetchRemoteMirrorPairs(String arrayId, boolean forceCacheUpdate) throws SanModelException {
        doValidUserCheck();
        StorageDeviceManager mgr = StorageDeviceManager.getInstance();
        StorageDevice device = mgr.getDevice(arrayId);
        CopyServicesService service = device.getService(CopyServicesService.class);        
        RemoteMirrorTabData ret = new RemoteMirrorTabData();
        ret.setPairs(service.fetchRemoteMirrorPairs(forceCacheUpdate));
        return ret;
    }

    @Override
    public RemoteMirrorCandListData fetchRemoteMirrorArrayCandidates(String arrayId, Volume sourceVolume) throws SanModelException {
        doValidUserCheck();
        StorageDeviceManager mgr = StorageDeviceManager.getInstance();
        StorageDevice device = mgr.getDevice(arrayId);
        CopyServicesService service = device.getService(CopyServicesService.class);        
        RemoteMirrorCandListData ret = new RemoteMirrorCandListData();
        ret.setCandidates(service.fetchRemoteMirrorArrayCandidates(sourceVolume));
        ret.setPools(getStoragePools(arrayId));
        return ret;
    }

    @Override
    public RemoteMirrorCandData fetchRemoteMirrorTargetCandidates(String arrayId, RemoteMirrorCandidate cand, String targetArrayId) throws SanModelException {
        doValidUserCheck();
        StorageDeviceManager mgr = StorageDeviceManager.getInstance();
        StorageDevice device = mgr.getDevice(arrayId);
        CopyServicesService service = device.getService(CopyServicesService.class);
        RemoteMirrorCandData ret = new RemoteMirrorCandData();
        ret.setCandidate(service.fetchRemoteMirrorTargetCandidates(cand, targetArrayId));
        return ret;
    }        
    
    @Override
    public VolumeCopyCandListData fetchVolumeCopyCandidates(String arrayId) throws SanModelException {
        doValidUserCheck();
        StorageDeviceManager mgr = StorageDeviceManager.getInstance();
        StorageDevice device = mgr.getDevice(arrayId);
        CopyServicesService service = device.getService(CopyServicesService.class);        
        VolumeCopyCandListData ret = new VolumeCopyCandListData();
        ret.setCandidates(service.fetchVolumeCopyCandidates());
        return ret;
    }

    @Override
    public VolumeCopyCandData fetchVolumeCopyTargetCandidates(String arrayId, VolumeCopyCandidate cand) throws SanModelException {
        doValidUserCheck();
        StorageDeviceManager mgr = StorageDeviceManager.getInstance();
        StorageDevice device = mgr.getDevice(arrayId);
        CopyServicesService service = device.getService(CopyServicesService.class);
        VolumeCopyCandData ret = new VolumeCopyCandData();
        ret.setCandidate(service.fetchVolumeCopyTargetCandidates(cand));
        return ret;
    }       
    
    @Override
    public void createRemoteMirroring(String arrayId, Volume base, Volume target, String remoteArrayName, int copyType) throws SanModelException {
        doAdminCheck();       
        boolean success = false;
        String errorMessage = "";
        try {
            StorageDeviceManager mgr = StorageDeviceManager.getInstance();
            StorageDevice device = mgr.getDevice(arrayId);
            CopyServicesService service = device.getService(CopyServicesService.class);
                        
            //Find the remote array data - first get the array id            
            String remoteArrayId = null;
            String remoteArrayPassword = "";
            
            //Match the remote array by its name
            ArrayInfo[] arrayInfoList = getArrayInfos();
            for(ArrayInfo info: arrayInfoList) {
                if (info.getName().compareToIgnoreCase(remoteArrayName) == 0) {
                    // The remote password is taken from that array's stored metadata. It is copied
                    // onto the connection data that the remote device's own copy service reports,
                    // and that data is then handed to the primary, which creates the mirror.
                    remoteArrayPassword = info.getMetaData().getPasswd();
                    remoteArrayId = info.getMetaData().getId();
                    break;
                }
            }
            
            if (remoteArrayId == null) {
                throw new SanModelException("Unknown secondary "+resource.getString("array"));
            }
            
            StorageDevice remoteDevice = mgr.getDevice(remoteArrayId);
            CopyServicesService remoteService = remoteDevice.getService(CopyServicesService.class);
            RemoteArrayData remData = remoteService.getRemoteArrayData();
            remData.setPassword(remoteArrayPassword);            
            service.createRemoteVolumeMirror(base, target, remData, copyType);
            success = true;
        } catch(SanModelException e) {
            errorMessage = e.getMessage();
            throw e;
        } catch(Throwable t) {
            errorMessage = t.getMessage();
            throw new UnknownSanObjectException(t);
        } finally {
            makeUserLogEntry("Create", arrayId.toString(), resource.getString("remoteVolumeMirror") +" " + base.getName()+"-"+target.getName(), errorMessage, success);       
        }
    }

    @Override
    public void suspendRemoteMirroring(String arrayId, RemoteMirrorPair pair) throws SanModelException {
        doAdminCheck();
        boolean success = false;
        String errorMessage = "";
        try {
            StorageDeviceManager mgr = StorageDeviceManager.getInstance();
            StorageDevice device = mgr.getDevice(arrayId);
            CopyServicesService service = device.getService(CopyServicesService.class);
            service.suspendRemoteVolumeMirror(pair.getBase(), pair.getTarget());
            success = true;
        } catch(SanModelException e) {
            errorMessage = e.getMessage();
            throw e;
        } catch(Throwable t) {
            errorMessage = t.getMessage();
            throw new UnknownSanObjectException(t);
        } finally {
            makeUserLogEntry("Modify", arrayId.toString(), resource.getString("remoteVolumeMirror") + " Suspend " + getPairName(pair), errorMessage, success);                  
        }
    }
    
    @Override
    public void resumeRemoteMirroring(String arrayId, RemoteMirrorPair pair) throws SanModelException {
        doAdminCheck();
        boolean success = false;
        String errorMessage = "";
        try {
            StorageDeviceManager mgr = StorageDeviceManager.getInstance();
            StorageDevice device = mgr.getDevice(arrayId);
            CopyServicesService service = device.getService(CopyServicesService.class);
            service.resyncRemoteVolumeMirror(pair.getBase(), pair.getTarget());
            success = true;
        } catch(SanModelException e) {
            errorMessage = e.getMessage();
            throw e;
        } catch(Throwable t) {
            errorMessage = t.getMessage();
            throw new UnknownSanObjectException(t);
        } finally {
            makeUserLogEntry("Modify", arrayId.toString(), resource.getString("remoteVolumeMirror") + " Resume " + getPairName(pair), errorMessage, success);                  
        }        
    }

    @Override
    public void removeRemoteMirroring(String arrayId, RemoteMirrorPair pair) throws SanModelException {
        doAdminCheck();
        boolean success = false;
        String errorMessage = "";
        try {
            StorageDeviceManager mgr = StorageDeviceManager.getInstance();
            StorageDevice device = mgr.getDevice(arrayId);
            CopyServicesService service = device.getService(CopyServicesService.class);
            service.removeRemoteVolumeMirror(pair.getBase(), pair.getTarget());
            success = true;
        } catch(SanModelException e) {
            errorMessage = e.getMessage();
            throw e;
        } catch(Throwable t) {
            errorMessage = t.getMessage();
            throw new UnknownSanObjectException(t);
        } finally {
            makeUserLogEntry("Delete", arrayId.toString(), resource.getString("remoteVolumeMirror") +" " + getPairName(pair), errorMessage, success);                   
        }        
    }

    @Override
    public void changeRemoteMirroringRole(String arrayId, Volume baseVolume, Volume remoteVolume, int newRole) throws SanModelException {
        doAdminCheck();
        boolean success = false;
        String errorMessage = "";
        try {
            StorageDeviceManager mgr = StorageDeviceManager.getInstance();
            StorageDevice device = mgr.getDevice(arrayId);
            CopyServicesService service = device.getService(CopyServicesService.class);
            service.changeRemoteVolumeMirrorRole(baseVolume, remoteVolume, newRole);
            success = true;
        } catch(SanModelException e) {
            errorMessage = e.getMessage();
            throw e;
        } catch(Throwable t) {
            errorMessage = t.getMessage();
            throw new UnknownSanObjectException(t);
        } finally {
            makeUserLogEntry("Modify", arrayId.toString(), resource.getString("remoteVolumeMirror") + " Change Role " + baseVolume.getName() + "-" + remoteVolume.getName(), errorMessage, success);                  
        }
    }
    
    @Override
    public List<JobProgress> getVolumeCopyProgress(String arrayId, List<VolumeCopyPair> pairs) throws SanModelException {
        doValidUserCheck();
        StorageDeviceManager mgr = StorageDeviceManager.getInstance();
        StorageDevice device = mgr.getDevice(arrayId);
        CopyServicesService service = device.getService(CopyServicesService.class);
        return service.getVolumeCopyProgress(pairs);        
    }
    
    /**
     * Builds the "first-second" label used in log entries: source and target names for a
     * VolumeCopyPair, base and target names for a RemoteMirrorPair, and "" for any other object.
     * For example, a copy pair vol1 → vol2 gives "vol1-vol2".
     */
    private String getPairName(ManagedObject volumePair) {
        String pairNameString = "";
        if (volumePair instanceof VolumeCopyPair) {
            pairNameString = ((VolumeCopyPair)volumePair).getSource().getName() + "-" +((VolumeCopyPair)volumePair).getTarget().getName();        
        } else if (volumePair instanceof RemoteMirrorPair) {
            pairNameString = ((RemoteMirrorPair)volumePair).getBase().getName() +"-" +((RemoteMirrorPair)volumePair).getTarget().getName();        
        }
        return pairNameString;
    }

    @Override
    public List<MelEvent> getMelEvents(String arrayId, int numberToGet) throws SanModelException {
        doValidUserCheck();
        return getMelEvents(arrayId, -1, numberToGet);
    }

    @Override
    public List<MelEvent> getMelEvents(String arrayId, long startSeqNum, int numberToGet) throws SanModelException {
        doValidUserCheck();
        StorageDeviceManager mgr = StorageDeviceManager.getInstance();
        StorageDevice device = mgr.getDevice(arrayId);
        HardwareManagementService hms = device.getService(HardwareManagementService.class);
        return hms.getMelEvents(startSeqNum, numberToGet);
    }

    @Override
    public List<MelEvent> getCriticalMelEvents(String arrayId, int numberToGet, boolean unique) throws SanModelException {
        doValidUserCheck();
        return getCriticalMelEvents(arrayId, -1, numberToGet, unique);
    }

    @Override
    public List<MelEvent> getCriticalMelEvents(String arrayId, long startSeqNum, int numberToGet, boolean unique) throws SanModelException {
        doValidUserCheck();
        StorageDeviceManager mgr = StorageDeviceManager.getInstance();
        StorageDevice device = mgr.getDevice(arrayId);
        HardwareManagementService hms = device.getService(HardwareManagementService.class);
        return hms.getCriticalMelEvents(startSeqNum, numberToGet, unique);
    }

    @Override
    public List<MelEvent> getUniqueMelEvents(String arrayId, int numberToGet) throws SanModelException {
        doValidUserCheck();
        StorageDeviceManager mgr = StorageDeviceManager.getInstance();
        StorageDevice device = mgr.getDevice(arrayId);
        HardwareManagementService hms = device.getService(HardwareManagementService.class);
        return hms.getUniqueMelEvents(-1, numberToGet);
    }    

    @Override
    public int getAvailableEventCount(String arrayId) {
        if (!isValidUser()) return 0;
        StorageDeviceManager mgr = StorageDeviceManager.getInstance();
        StorageDevice device = mgr.getDevice(arrayId);
        HardwareManagementService hms = device.getService(HardwareManagementService.class);
        return hms.getAvailableEventCount();
    }
    
    /**
     * Set by loadPortInfo. Both are reset to -1 at the start of each load and stay -1 when the
     * matching file or key is not found.
     */
    int httpPort = -1;
    int sslPort = -1;

    @Override
    public int getUnsecuredPortNum() {
        return httpPort;
    }
    
    public int getSslPortNum() {
        return sslPort;
    }    
    /**
     * Text markers for the line scan below. The http port is the quoted value after "default=" on
     * or after the first line containing "jetty.port". The SSL port is the element text after the
     * first line containing name="Port".
     */
    final String jettyXmlLineKey = "jetty.port";
    final String jettyXmlField = "default=";
    final String jettySslXmlLineKey = "name=\"Port\"";

    /**
     * Reads the http and ssl ports from the jetty configuration files.
     * @return the http port, or -1 if it could not be found
     */
    @Override
    public int loadPortInfo() {
        httpPort = -1;
        sslPort = -1;
        // Jetty's root is the jetty.home system property, or else two levels above the webapp's
        // directory. For example, a webapp at /j/webapps/app gives /j, so the files are read from
        // /j/etc.
        String realPath = getServletContext().getRealPath(""); 
        File f = new File(realPath);
        String contextParent = f.getParentFile().getParent();
        String jettyRoot = System.getProperty("jetty.home", contextParent);
        File etcDir = new File(jettyRoot, "etc");
        try {
            if (etcDir.exists()) {
                File jettyConfFile = new File(etcDir, "jetty.xml");
                File jettySSLConfFile = new File(etcDir, "jetty-ssl.xml");
                //The conf files are scanned as plain text rather than parsed as xml
                if (jettyConfFile.exists()) {
                    if (jettyConfFile.canRead()) {
                        BufferedReader reader = new BufferedReader(new FileReader(jettyConfFile));
                        try {
                        String line = null;
                        // Skips forward to the first line containing "jetty.port". If none is
                        // found, line ends null and the scan below is skipped.
                        while((line = reader.readLine()) != null) {
                            if (line.contains(jettyXmlLineKey)) {
                                break;
                            }
                        }
                        //Scan until default=
                        for (; line != null && !line.contains("default="); line = reader.readLine()) {}
                        if (line != null) {
                            int def = line.indexOf("default=");
                            // For example, a line like <Property name="jetty.port"
                            // default="8080"/> gives start just past the quote after default= and
                            // end at the closing quote, so portStr is "8080". A "default=" at
                            // column 0 is not parsed.
                            if (def > 0) {
                                int start = def + jettyXmlField.length();
                                start = line.indexOf("\"", start) + 1;
                                int end = line.indexOf("\"", start);
                                String portStr = line.substring(start, end);
                                portStr = portStr.trim();
                                // A non-numeric value throws NumberFormatException, which the
                                // outer catch prints, leaving httpPort at -1.
                                httpPort = Integer.parseInt(portStr);
                            }
                        }
                        } finally {
                            reader.close();
                        }
                    } else {
                        System.out.println("*** Cannot read jetty.xml file '"+jettyConfFile.getAbsolutePath()+"', permissions?");
                    }
                } else {                    
                    System.out.println("*** No jetty.xml file found '"+jettyConfFile.getAbsolutePath()+"'");
                }
                if (jettySSLConfFile.exists()) {
                    // Unlike jetty.xml, readability is not checked first. An unreadable file
                    // throws from FileReader and lands in the outer catch, which keeps the http
                    // port already parsed.
                    BufferedReader reader = new BufferedReader(new FileReader(jettySSLConfFile));
                    try {
                    String line = null;
                    while((line = reader.readLine()) != null) {
                        if (line.contains(jettySslXmlLineKey)) {
                            break;
                        }
                    }
                    if (line != null) {
                        int def = line.indexOf(jettySslXmlLineKey);
                        if (def > 0) {
                            // Takes the text between the first '>' and the first '<' after the
                            // key. For example, <Set name="Port">8443</Set> gives "8443". A key at
                            // column 0 is not parsed.
                            int start = line.indexOf(">", def+jettySslXmlLineKey.length()) + 1;
                            int end = line.indexOf("<", def+jettySslXmlLineKey.length());
                            String portStr = line.substring(start, end);
                            portStr = portStr.trim();
                            sslPort = Integer.parseInt(portStr);
                        }
                    }
                    } finally {
                        reader.close();
                    }
                }
            }
        } catch(Throwable t) {
            System.out.println("Caught exception loading port information:"+t);
            t.printStackTrace();
        }
        return httpPort;
    }

    @Override
    public String checkServerFiles() {
        String realPath = getServletContext().getRealPath(""); 
        File f = new File(realPath);
        String contextParent = f.getParentFile().getParent();
        String jettyRoot = System.getProperty("jetty.home", contextParent);
        System.out.println("EVENT JETTY ROOT: "+jettyRoot);
        File etcDir = new File(jettyRoot, "etc");
        File jettyConfFile = new File(etcDir, "jetty.xml");
        String result = "File :'"+jettyConfFile.getAbsolutePath()+"'  Exists:"+jettyConfFile.exists()+"  isFile:"+jettyConfFile.isFile();
        if (jettyConfFile.exists() && jettyConfFile.isFile()) {
            result+= "  Readable:"+jettyConfFile.canRead();
        }
        return result;
    }
}
