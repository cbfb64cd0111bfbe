/*
 * Provides one shared JavaScript engine for the console and window front ends. An ArrayManager is
 * bound under the name mgr, so scripts can log in to a storage array and list or create volumes
 * and pools. init must run before getInstance, and only the first init builds the engine, so every
 * ArrayManager call reports through the CliOutput given then. The device from the last successful
 * login is kept between script calls.
 */
package com.mibevan.appaware.cli;

import com.mibevan.vcenter2.common.exceptions.SanModelException;
import com.mibevan.vcenter2.common.model.ArrayMetaData;
import com.mibevan.vcenter2.common.model.StoragePool;
import com.mibevan.vcenter2.common.model.Volume;
import com.mibevan.vcenter2.platforms.legacy.LegacyStorageDevice;
import com.mibevan.vcenter2.server.VolumeManagmentService;

import java.util.List;
import java.util.logging.Logger;

import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

public class CliHelper {

  /**
   * Set by the first init call only; later calls leave it untouched, so their output and logger
   * arguments are ignored.
   */
  private static CliHelper instance;

  Logger debugLog;
  ScriptEngine engine;

  private CliHelper(Logger debug, CliOutput out) {
    debugLog = debug;
    initEngine(out);
  }

  private void initEngine(CliOutput out) {
    ScriptEngineManager mgr = new ScriptEngineManager();
    // Looks up the engine registered under the short name js. mgr is put in engine scope, so every
    // script evaluated on this engine sees the same ArrayManager.
    engine = mgr.getEngineByName("js");
    ArrayManager amgr = new ArrayManager(debugLog, out);
    Bindings bindings = engine.getBindings(ScriptContext.ENGINE_SCOPE);
    bindings.put("mgr", amgr);
  }

  public static void init(CliOutput out, Logger debug) throws Exception {
    if (instance == null) {
      instance = new CliHelper(debug, out);
    }
  }

  public static CliHelper getInstance() {
    if (instance == null) {
      throw new IllegalStateException("Must call init first");
    }
    return instance;
  }

  public ScriptEngine getEngine() {
    return engine;
  }

  /**
   * Inner class, so each instance is tied to its enclosing helper; it holds the logged-in device
   * that the print and make methods share.
   */
  public class ArrayManager {

    /**
     * Null until a login succeeds, and reset to null when one fails; requireDevice turns null into
     * a SanModelException.
     */
    LegacyStorageDevice device;
    Logger debugLog;
    CliOutput out;

    public ArrayManager(Logger debugLog, CliOutput out) {
      this.debugLog = debugLog;
      this.out = out;
    }

    public void login(final String ip1, final String ip2) {
      // Delegates to the three-argument form with an empty password.
      login(ip1, ip2, "");
    }

    public void login(final String ip1, final String ip2, String passwd) {
      ArrayMetaData data = new ArrayMetaData();
      data.addUrl(ip1);
      data.addUrl(ip2);
      data.setPasswd(passwd);
      // Any Throwable from the device constructor is reported through err rather than thrown to
      // the script. The device is cleared so later calls fail with Not logged in instead of using
      // an older connection.
      try {
        device = new LegacyStorageDevice(data, debugLog);
        out.out("Logged in");
      } catch (Throwable ex) {
        device = null;
        out.err("Login failed: " + ex);
      }
    }

    public void logout() {
    }

    private LegacyStorageDevice requireDevice() throws SanModelException {
      if (device == null) {
        throw new SanModelException("Not logged in");
      }
      return device;
    }

    public void printVolumes() throws SanModelException {
      VolumeManagmentService volService =
        requireDevice().getService(VolumeManagmentService.class);
      List<Volume> vols = volService.getVolumes();
      for (Volume v : vols) {
        // One line per volume: name, wwn and total size separated by single spaces.
        out.out(
          v.getName(),
          " ",
          v.getWwn() + " ",
          v.getTotalSizeInBytes());
      }
    }

    public void printPools() throws SanModelException {
      VolumeManagmentService volService =
        requireDevice().getService(VolumeManagmentService.class);
      List<StoragePool> pools = volService.getPools();
      for (StoragePool p : pools) {
        // One comma-separated line per pool: id, name, total raided space.
        out.out(
          p.getId(),
          ",",
          p.getName(),
          ",",
          p.getTotalRaidedSpace());

      }
    }

    public void bulkMakeVolumes(int count, String poolId, String seedName, String size) throws SanModelException {
      // Names are seedName, an underscore and the index, e.g. count 3 and seed vol give vol_0,
      // vol_1, vol_2. A count of zero or less creates nothing but still prints the closing
      // message. An exception stops the loop, and the volumes made before it remain.
      for (int i = 0; i < count; i++) {
        makeVolume(poolId, seedName + "_" + i, size);
      }
      out.out("Done with bulk");
    }

    public void makeVolume(String poolId, String name, String size) throws SanModelException {
      // size is a decimal count of 1024³-byte units. Because the parsed value is a long, the
      // product is computed in 64 bits, e.g. "10" gives 10 × 1024³ = 10737418240 bytes. A
      // non-numeric string throws NumberFormatException before any device call.
      long l = Long.parseLong(size) * 1024 * 1024 * 1024;

      VolumeManagmentService volService =
        requireDevice().getService(VolumeManagmentService.class);
      volService.addVolume(poolId, name, l, 16);
      out.out("Volume Created", " ", name);
    }

  }
}
