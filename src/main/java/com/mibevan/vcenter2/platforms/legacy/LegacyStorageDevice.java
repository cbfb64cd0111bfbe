/*
 * Represents one legacy array. The constructor opens and closes a probe connection through a
 * SymClientFactory built from the array's URLs, then builds one ObjectBundleCache holding the
 * password. Five service objects share that client and that cache. getService hands those services
 * out by interface class. updatePassword changes only the cache, which the services read from.
 * test prints a dump of one snapshot to standard output.
 */
package com.mibevan.vcenter2.platforms.legacy;

import com.mibevan.vcenter2.common.exceptions.DataConnectionException;
import com.mibevan.vcenter2.common.exceptions.SanModelException;
import com.mibevan.vcenter2.common.model.ArrayMetaData;
import com.mibevan.vcenter2.server.BasicDeviceService;
import com.mibevan.vcenter2.server.ByteUtils;
import com.mibevan.vcenter2.server.CopyServicesService;
import com.mibevan.vcenter2.server.FeatureService;
import com.mibevan.vcenter2.server.HardwareManagementService;
import com.mibevan.vcenter2.server.HostManagementService;
import com.mibevan.vcenter2.server.LunManagementService;
import com.mibevan.vcenter2.server.StorageDevice;
import com.mibevan.vcenter2.server.StorageDeviceWorker;
import com.mibevan.vcenter2.server.VolumeManagmentService;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.ManagementPath;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.ObjectBundleCache;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.SymClientFactory;

import devmgr.versioned.symbol.Cluster;
import devmgr.versioned.symbol.ComponentBundle;
import devmgr.versioned.symbol.Controller;
import devmgr.versioned.symbol.FibreInterface;
import devmgr.versioned.symbol.Host;
import devmgr.versioned.symbol.HostBoard;
import devmgr.versioned.symbol.HostPort;
import devmgr.versioned.symbol.IOInterfaceType;
import devmgr.versioned.symbol.IOInterfaceTypeData;
import devmgr.versioned.symbol.ObjectBundle;
import devmgr.versioned.symbol.SYMbolAPIClientV1;
import devmgr.versioned.symbol.SasInterface;
import devmgr.versioned.symbol.StorageArray;
import devmgr.versioned.symbol.StoragePoolBundle;
import devmgr.versioned.symbol.UnicodeTranslator;

import java.nio.charset.Charset;
import java.util.logging.Logger;

public class LegacyStorageDevice implements StorageDeviceWorker {

    static Charset utf16 = Charset.forName("UTF-16");
    String id;
    SymClientFactory client;
    HardwareService hardware;
	VolumeService volumeService;
    ArrayMetaData info;
	Logger debugLog;
	HostManagementService hostManagementService;
	LunManagementService lunManagementService;
	LegacyCopyServiceService copyService;
	ObjectBundleCache objectBundleCache;

    public LegacyStorageDevice(ArrayMetaData info, Logger debugLog) throws SanModelException {
    	this.debugLog = debugLog;
		// id and info are set before makeConnection because makeConnection reads the URLs and
		// password through info.
		this.id = info.getId();
		this.info = info;
		makeConnection();
    }

    public void setStorageDevice(StorageDevice device)
    {
    }
    
    private void makeConnection() throws SanModelException
    {
        String addrs[] = new String[info.getUrls().size()];
		info.getUrls().toArray(addrs);
		ManagementPath paths[] = ManagementPath.parseAddresses(addrs, true);
		client = new SymClientFactory(paths);
		
		// This connection only checks that the array is reachable and is closed right away. A null
		// result throws before any service is built, so the constructor fails.
		SYMbolAPIClientV1 conenction  = client.connect();
		if (conenction == null) {
			throw new DataConnectionException();
		}
		client.close(conenction);
		// A single cache is shared so that every service sees the same snapshot and the same
		// password. LegacyLunManagementService, for example, reads the password from it on each
		// write.
		objectBundleCache = new ObjectBundleCache(client, getInfo().getPasswd());
		hardware = new HardwareService(client, objectBundleCache, debugLog);
		volumeService = new VolumeService(client, this, objectBundleCache, debugLog);
		hostManagementService = new LegacyHostManagerService(client, objectBundleCache, debugLog);
		lunManagementService = new LegacyLunManagementService(client, objectBundleCache, debugLog);
		copyService = new LegacyCopyServiceService(client, objectBundleCache, debugLog);
    }

	@SuppressWarnings("unchecked")
	@Override
	public <T extends FeatureService> T getService(Class<T> serviceInterface) {
		T ret;
		// Matching uses exact class equality, not assignability, so a subinterface or
		// implementation class falls through to null.
		if (serviceInterface.equals(HardwareManagementService.class)) {
			ret = (T) hardware;
		}
		else if (serviceInterface.equals(VolumeManagmentService.class)) {
			ret = (T) volumeService;
		}
		else if (serviceInterface.equals(BasicDeviceService.class)) {
			// The same HardwareService object answers both the hardware and the basic-device
			// interfaces.
			ret = (T) hardware;
		}
		else if (serviceInterface.equals(HostManagementService.class)) {
			ret = (T) hostManagementService;
		}
		else if (serviceInterface.equals(LunManagementService.class)) {
			ret = (T) lunManagementService;
		}
		else if (serviceInterface.equals(CopyServicesService.class)) {
			ret = (T) copyService;
		}
		else {
			// An unrecognised interface gives null, so callers must check the result.
			ret = null;
		}
		return ret;
    }

    public ArrayMetaData getInfo() {
		return info;
	}

	@Override
	public String getDeviceType() {
		return "Legacy";
	}

	/**
	 * A diagnostic routine that reads one cached snapshot and prints controllers, host interfaces,
	 * hosts, host ports and clusters to standard output.
	 */
	void test()
    {
    	try {
			ObjectBundle ob = objectBundleCache.getObjectBundle();
			
			
			StorageArray sa = ob.getSa();
			StoragePoolBundle stb = ob.getStoragePoolBundle();
			ComponentBundle cb = ob.getComponentBundle();
			Controller conList[] = ob.getController();
			ob.getIoInterface();
			HostBoard hbaList[] =  cb.getHostBoard();
			
			System.out.println("Storage Array:" + sa.toString() + " stb:" + stb + "  HbaCount:" + hbaList.length);
			
			{
				FibreInterface fi;
				SasInterface si;
				
				for (Controller con : conList) {
					System.out.println("Controller: "  + con.getBoardID());
					
					for (IOInterfaceTypeData iotd : con.getHostInterfaces()) {
						// Interface type values: 2 = FC, 4 = SAS, 5 = iSCSI
						switch (iotd.getInterfaceType().getValue())
						{
						case 2:
							fi = iotd.getFibre();
							String wwnn = ByteUtils.getHexString(fi.getNodeName());
							String wwpn = ByteUtils.getHexString(fi.getPortName());
							System.out.println("\tIOInterface -- Type:FC  WWNN:" + wwnn + "  WWPN:" + wwpn);
							break;
						case 4:
							si = iotd.getSas();
							String sasAddr = ByteUtils.getDeviceAddressString(si.getIocPort().getPortTypeData().getPortIdentifier().getValue());
							System.out.println("\tIOInterface -- Type:SAS  SasAddr:" + sasAddr);
							break;
						case 5:
							iotd.getIscsi();
							System.out.println("\tIOInterface -- Type:iSCSI  ");
							break;
						default:
							break;
						}


						// This second check runs after the switch. Type 2 prints nothing more
						// here, while every other type gets an extra line with the type's
						// toString, so SAS and iSCSI interfaces appear twice.
						if (iotd.getInterfaceType().getValue() == 2) {
							iotd.getFibre();
						}
						else {
							System.out.println("\tIOInterface -- Type:" + iotd.getInterfaceType().toString());
						}
					}
				}
			}
			
			System.out.println("List of Hosts, " + stb.getHost().length + " entries." );

			for (Host h : stb.getHost()) {
				// Host ids are printed in the same hex ref-token form that
				// LegacyLunManagementService uses for mapping targets.
				String hostId = ByteUtils.getHexString(h.getHostRef().getRefToken());
				System.out.println("Host " + UnicodeTranslator.getString(h.getLabel().getValue()) + "  \tId:" + hostId );
			}
			HostPort hostPorts[] = stb.getHostPort();
			for (HostPort hp : hostPorts) {
				IOInterfaceType hostPortType = hp.getPortId().getIoInterfaceType();
				String portName = UnicodeTranslator.getString(hp.getLabel().getValue());
				String wwpn = ByteUtils.getHexString(hp.getPortId().getPortName());
				String hostIdRef = ByteUtils.getHexString(hp.getHostRef().getRefToken());
				System.out.println("HostPort " + portName + " \tType:" + hostPortType.getValue() + "  \tWWPN:" + wwpn + "  HostId:" + hostIdRef );
			}

			Cluster clusters[] = stb.getCluster();
			for (Cluster cluster : clusters) {
				System.out.println("Cluster " + UnicodeTranslator.getString(cluster.getLabel().getValue()) + "  \tClusterId:" + ByteUtils.getHexString(cluster.getClusterRef().getRefToken()) );
			}
		
			System.out.println("Done");
			
		} catch (SanModelException ex) {
			System.out.println("Caught exception " + ex);
			ex.printStackTrace();
		}
    }

	@Override
	public void updatePassword(String passwd) {
		// No service is rebuilt. LegacyLunManagementService picks up the new password from the
		// cache on its next write.
		objectBundleCache.setPassword(passwd);
	}
}
