package com.mibevan.vcenter2.server.protocolhelpers.cim;

import com.mibevan.vcenter2.arrayhome.common.PremiumFeatureType;
import com.mibevan.vcenter2.common.exceptions.InternalException;
import com.mibevan.vcenter2.common.exceptions.SanModelException;
import com.mibevan.vcenter2.common.model.AccessVolume;
import com.mibevan.vcenter2.common.model.Controller;
import com.mibevan.vcenter2.common.model.ControllerStatus;
import com.mibevan.vcenter2.common.model.DiskDrive;
import com.mibevan.vcenter2.common.model.DriveStatus;
import com.mibevan.vcenter2.common.model.DriveType;
import com.mibevan.vcenter2.common.model.FibreHbaPort;
import com.mibevan.vcenter2.common.model.FreeExtent;
import com.mibevan.vcenter2.common.model.HbaPort;
import com.mibevan.vcenter2.common.model.Host;
import com.mibevan.vcenter2.common.model.HostGroup;
import com.mibevan.vcenter2.common.model.HostType;
import com.mibevan.vcenter2.common.model.IScsiHbaPort;
import com.mibevan.vcenter2.common.model.LunMapping;
import com.mibevan.vcenter2.common.model.ManagedObject;
import com.mibevan.vcenter2.common.model.MappableObject;
import com.mibevan.vcenter2.common.model.MappingPermission;
import com.mibevan.vcenter2.common.model.MirrorStatus;
import com.mibevan.vcenter2.common.model.RaidLevel;
import com.mibevan.vcenter2.common.model.RemoteMirrorCandidate;
import com.mibevan.vcenter2.common.model.RemoteMirrorPair;
import com.mibevan.vcenter2.common.model.SasHbaPort;
import com.mibevan.vcenter2.common.model.SnapShotStatus;
import com.mibevan.vcenter2.common.model.Snapshot;
import com.mibevan.vcenter2.common.model.StoragePool;
import com.mibevan.vcenter2.common.model.StorageSystemStatus;
import com.mibevan.vcenter2.common.model.Tray;
import com.mibevan.vcenter2.common.model.Volume;
import com.mibevan.vcenter2.common.model.VolumeCopyCandidate;
import com.mibevan.vcenter2.common.model.VolumeCopyPair;
import com.mibevan.vcenter2.common.model.VolumeCopyStatus;
import com.mibevan.vcenter2.common.model.VolumeGroupState;
import com.mibevan.vcenter2.common.model.VolumeStatus;
import com.mibevan.vcenter2.common.model.VolumeType;
import com.mibevan.vcenter2.platforms.legacycim.CimArrayInfo;
import com.mibevan.vcenter2.server.VCenterResourceBundle;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.cim.CIMArgument;
import javax.cim.CIMClass;
import javax.cim.CIMClassProperty;
import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.CIMQualifier;
import javax.cim.UnsignedInteger16;
import javax.cim.UnsignedInteger32;
import javax.cim.UnsignedInteger64;
import javax.security.auth.Subject;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.client.PasswordCredential;
import javax.wbem.client.UserPrincipal;
import javax.wbem.client.WBEMClient;
import javax.wbem.client.WBEMClientFactory;

/**
 * One instance is bound to one provider URL and credential pair. All its methods share the client
 * in clientHolder, so the instance can be reused across calls and reconnected in place.
 */
public class CimProxyHelper {

	
	/**
	 * Class name prefix, read once from the resource bundle when the class loads. Every
	 * provider-specific class and association name in this file is CIM_PREFIX plus a suffix, and
	 * fetchAccessVolunmes strips the prefix plus a colon from device IDs.
	 */
	private static final String CIM_PREFIX = VCenterResourceBundle.getBundle()
			.getString("CIMClassNamePrefix");

	/**
	 * Namespace used for whole-namespace enumerations such as storage systems, iSCSI endpoints and
	 * the synchronized association classes; association walks take their namespace from the
	 * starting path instead.
	 */
	private static final String CIM_NAMESPACE = VCenterResourceBundle
			.getBundle().getString("CIMNamespace");

	/**
	 * Namespace holding the system registration service that addArray and removeArray call.
	 */
	final static String INTEROP = "interop";
	/**
	 * Prepended to a volume WWN to form the sr cookie of volumes and of their LUN mappings.
	 */
	final static String VOLID_PREFIX = "02000000";
	/**
	 * Markers that makeDrive looks for in a lowercased drive Name to split out the tray and slot
	 * numbers.
	 */
	final static String TRAY_TAG = "tray";
	final static String SLOT_TAG = "slot";
	
	final static String Class_SCSIProtocolController = CimProxyHelper.CIM_PREFIX
			+ "_SCSIProtocolController";
	/**
	 * Target class names that convertHostOrGroupDeviceIdToTargetId chooses between when it builds
	 * a host or host group path string.
	 */
	final static String Class_Host = CimProxyHelper.CIM_PREFIX + "_Host";
	final static String Class_HostGroup = CimProxyHelper.CIM_PREFIX + "_Cluster";

	/**
	 * Credentials are kept so makeClient can build a fresh client on reconnect.
	 */
	private String uid;
	private String passwd;

	/**
	 * Provider address; its protocol, host and port form the client's base path.
	 */
	private URL url;
	/**
	 * Holds the current client and is the lock that guards swapping it; readers go through
	 * getClient.
	 */
	final ClientWrapper clientHolder = new ClientWrapper();
	/**
	 * Logger from the constructor, used to report LUN mapping mismatches and tray parse failures.
	 */
	Logger debugLog;
	
	/**
	 * Property list passed to volume queries. While it is null the requests ask for no property
	 * filter, so whole instances come back for mkVolumeFromInst and isValidCandVolume to read.
	 */
	String[] VOLUME_PROPERTIES = null;
	
	/**
	 * Stores the credentials, parses the URL and builds the client at once, so a malformed URL or
	 * a client setup failure surfaces from the constructor.
	 */
	public CimProxyHelper(final String uid, final String passwd,
			final String url, Logger logger) throws Exception {
		this.debugLog = logger;
		this.uid = uid;
		this.passwd = passwd;
		this.url = new URL(url);
		makeClient();
	
	}

	/**
	 * Prints a class definition to standard output: its keys, each property with its reference
	 * class name and qualifiers, then the class qualifiers. Null qualifier values print as empty
	 * text.
	 */
	private static void dumpDetails(CIMClass inst) {
		System.out
				.println("************** CLASS DEF ***************************************");
		System.out.println("Class: " + inst.getName());
		System.out.println("Suprt Class: " + inst.getSuperClassName());
		System.out.println("Path: " + inst.getObjectPath().toString());
		CIMClassProperty[] keys = inst.getKeys();
		System.out.println("**** KEYS*****");
		for (CIMClassProperty p : keys) {
			System.out.println(p.getName());
		}
		System.out.println("******* VALUES ********");
		CIMClassProperty<?>[] props = inst.getProperties();
		for (CIMClassProperty p : props) {
			CIMQualifier[] qualifiers = p.getQualifiers();
			p.getValue();
			System.out.println("\t" + p.getName() + " / "
					+ p.getDataType().getRefClassName());
			for (CIMQualifier x : qualifiers) {
				String v = x.getValue() != null ? x.getValue().toString() : "";
				System.out.println("\t\t" + x.getName() + " / " + v);
			}
		}
		System.out.println("****** Qualifiers ******");
		CIMQualifier<?>[] quals = inst.getQualifiers();
		for (CIMQualifier q : quals) {
			String name = q.getName();
			Object value = q.getValue();
			String valString = value == null ? "" : value.toString();
			System.out.println(name + " = " + valString);
		}
	}

	/**
	 * Prints an instance's path, its key properties and all property values to standard output;
	 * findArray calls it when asked to dump details. A null value prints as 'null' in the key list
	 * and as empty text in the value list.
	 */
	public static void dumpDetails(CIMInstance inst) {
		System.out.println("Class: " + inst.getClassName());
		System.out.println("Path: " + inst.getObjectPath().toString());
		CIMProperty<?>[] keys = inst.getKeys();
		System.out.println("**** KEYS*****");
		for (CIMProperty p : keys) {
			if (p != null) {
				Object value = p.getValue();
				String valVal = value == null ? "null" : value.toString();
				System.out.println(p.getName() + " = " + valVal);
			}
		}

		System.out.println("******* VALUES ********");
		keys = inst.getProperties();
		for (CIMProperty p : keys) {
			Object ob = p.getValue();
			String value = ob == null ? "" : ob.toString();
			String propName = p.getName();
			System.out.println(propName + " = " + value);
		}
	}

	/**
	 * Builds a Snapshot from a snapshot volume instance. Capacity is BlockSize times
	 * ConsumableBlocks, the id is the object path string, and the first OperationalStatus entry
	 * picks the status. Name, ElementName, DeviceID, BlockSize, ConsumableBlocks,
	 * OperationalStatus and isAssigned are each read without a null check, so all of them must be
	 * present.
	 */
	public Snapshot makeSnapFromInst(CIMInstance next) {
		String wwn = next.getProperty("Name").getValue().toString();

		String name = next.getProperty("ElementName").getValue().toString();
		String symbolRef = next.getProperty("DeviceID").getValue().toString();

		Object statusOb = next.getProperty("OperationalStatus").getValue();
		@SuppressWarnings("unchecked")
		CIMProperty<UnsignedInteger64> blkSizeProp = next
				.getProperty("BlockSize");
		UnsignedInteger64 blkSize = blkSizeProp.getValue();
		@SuppressWarnings("unchecked")
		CIMProperty<UnsignedInteger64> blksProps = next
				.getProperty("ConsumableBlocks");
		UnsignedInteger64 blks = blksProps.getValue();
		// Example: a block size of 512 and 2097152 consumable blocks give 1073741824 bytes.
		long capacity = blkSize.longValue() * blks.longValue();
		// OperationalStatus is cast to a plain Object array here and only its first element is
		// used; an empty array throws.
		Object[] statusAray = (Object[]) statusOb;
		
			UnsignedInteger16 cimstatus = (UnsignedInteger16) statusAray[0];
		
		SnapShotStatus status;
				
		// Code 2 maps to active, 7 to failed, 10 to disabled and 16 to offline; any other code
		// gives unknown.
		switch (cimstatus.intValue()) {
		case 2 :
			status = SnapShotStatus.active;
			break;
		case 7 :
			status = SnapShotStatus.failed;
			break;
		case 10 :
			status = SnapShotStatus.disabled;
			break;
		case 16 :
			status = SnapShotStatus.offline;
			break;
		default :
			status = SnapShotStatus.unknown;
			break;
		}

		Snapshot v = new Snapshot(next.getObjectPath().toString(), status, name,
				wwn);

		v.setTotalSizeInBytes(capacity);

		v.putCookie("sr", "11000000" + symbolRef);

		@SuppressWarnings("unchecked")
		CIMProperty<Boolean> assigned = next.getProperty("isAssigned");
		// Mappings are built only for assigned snapshots. Lun_Numbers and View_DeviceIDs are
		// parallel arrays: entry i of one pairs with entry i of the other.
		if (assigned.getValue()) {
			@SuppressWarnings("unchecked")
			CIMProperty<String[]> idProp = next.getProperty("Lun_Numbers");
			@SuppressWarnings("unchecked")
			CIMProperty<String[]> devProp = next.getProperty("View_DeviceIDs");
			if (idProp.getValue().length == devProp.getValue().length) {

				for (int i = 0; i < idProp.getValue().length; ++i) {
					// LUN numbers arrive as hex text, so '1A' becomes 26. The mapping id is the
					// snapshot id with the decimal LUN appended, that is, the id followed by '26'.
					int lun = Integer.parseInt(idProp.getValue()[i], 16);
					String deviceId = devProp.getValue()[i];

					String targetId = convertHostOrGroupDeviceIdToTargetId(
							next.getObjectPath(), deviceId);
					LunMapping map = new LunMapping(v.getId() + lun, v.getId(),
							targetId, lun);

					// The snapshot's own sr cookie uses the raw DeviceID, but the mapping cookie
					// uses the value of getWwn on the new snapshot.
					map.putCookie("sr", "11000000" + v.getWwn());
					v.addMapping(map);

				}
			} else {
				// When the two arrays differ in length, no mappings are added and the mismatch is
				// only logged; the snapshot is still returned.
				debugLog.info("WARNING MAPPING INFO IN SNAPSHOT DOES NOT MATCH "
						+ v.getName());
			}
		}
		return v;
	}

	/**
	 * Builds the target id string for a host or host group from a view device ID. The last
	 * colon-separated segment is kept, its second character chooses the class, and the namespace
	 * and SystemName key come from the antecedent path, which must carry that key. Example:
	 * 'a:b:84C1' keeps '84C1'; its second character is '4', so the result is
	 * ns:PREFIX_Host.InstanceID="PREFIX:sys:84C1". A segment '82C1' would select the _Cluster
	 * class instead, and a segment shorter than two characters throws.
	 */
	private String convertHostOrGroupDeviceIdToTargetId(
			CIMObjectPath antecedent, String orgDeviceId) {
		String[] parts = orgDeviceId.split(":");
		String deviceId = parts[parts.length - 1];
		String systemName = (String) antecedent.getKey("SystemName")
				.getValue();
		String namespace = antecedent.getNamespace();
		boolean isHost = deviceId.charAt(1) == '4';	
		String className = isHost ? Class_Host : Class_HostGroup;

		String targetId = namespace + ":" + className + ".InstanceID=\""
				+ CIM_PREFIX + ":" + systemName + ":" + deviceId + "\"";
		return targetId;

	}

	/**
	 * Creates a CIM-XML client whose base path carries only the URL's protocol, host and port,
	 * with the stored user and password as subject credentials and the US locale. URL.getPort
	 * returns -1 when the URL names no port, and that value goes into the path unchanged. The new
	 * client is published only after initialize returns, so a failure leaves the previous client
	 * in place.
	 */
	private void makeClient() throws Exception {
		WBEMClient client;
		client = WBEMClientFactory.getClient("CIM-XML");
		
		CIMObjectPath path = new CIMObjectPath(url.getProtocol(),
				url.getHost(), String.valueOf(url.getPort()), null, null, null);

		Subject subject = new Subject();

		subject.getPrincipals().add(new UserPrincipal(this.uid));
		subject.getPrivateCredentials().add(new PasswordCredential(this.passwd));

		client.initialize(path, subject, new Locale[] { Locale.US });
		// The swap happens under the holder's lock, matching getClient, so a reader sees either
		// the old client or the new one.
		synchronized (clientHolder) {
			clientHolder.client = client;
		}
	}

	/**
	 * Replaces the shared client with a newly built one. Calls already in progress keep the client
	 * they fetched.
	 */
	public void reconnect() throws Exception {
		makeClient();

	}

	/**
	 * Prints the stack trace and always throws, wrapping the WBEM error in a SanModelException, so
	 * a catch block that ends here never returns normally.
	 */
	public static void convertToSanModelException(WBEMException e)
			throws SanModelException {
		e.printStackTrace();
		throw new SanModelException(e);
	}

	/**
	 * Follows every association from the system to enclosure instances and builds one Tray per
	 * enclosure. The tray number is ElementName with its first ten characters, the length of
	 * 'Enclosure ', removed; for example, 'Enclosure 85' yields tray 85. An enclosure whose fields
	 * are missing or whose number does not parse is logged and skipped, so one bad enclosure does
	 * not drop the rest.
	 */
	public List<Tray> getTrays(CIMObjectPath sysPath) throws SanModelException {
		List<Tray> ret = new ArrayList<Tray>();
		try {
			CloseableIterator<CIMInstance> it = getClient()
					.associatorInstances(sysPath, null,
							CIM_PREFIX + "_Enclosure", null, null, 
							true, null);
			int count = 0;

			final int elementNamePrefixLen = "Enclosure ".length();
			while (it.hasNext()) {
				++count;
				try {
					CIMInstance next = it.next();
					CIMProperty<?> serialProp = next.getProperty("SerialNumber");
					String serial = serialProp.getValue().toString();
					String elemName = next.getProperty("ElementName")
							.getValue().toString();

					String trayNumString = elemName
							.substring(elementNamePrefixLen);

					int trayId = Integer.parseInt(trayNumString);
					Tray x = new Tray(next.getObjectPath().toString());
					x.setSerialNumber(serial);
					x.setTrayId(trayId);
					ret.add(x);
				} catch (Throwable t) {
					debugLog.log(Level.INFO, "Error making tray object", t);
				}
			}

		} catch (WBEMException e) {
			CimUtils.convertToSanModelException(e);
		}

		return ret;
	}

	/**
	 * Collects the array's own host-side ports in two passes. First, for each controller system
	 * reached by CIM_ComponentCS, it walks the associated devices and keeps FC and SAS ports,
	 * chosen by class name. Then it enumerates every iSCSI endpoint in the namespace and keeps
	 * those whose StorageSystem_Name equals the Name key of the system path. FC ports get an empty
	 * node name and a label of 'FC-' plus the port DeviceID. Devices that match neither the FC nor
	 * the SAS test add nothing.
	 */
	public List<HbaPort> getHbas(CIMObjectPath path) throws SanModelException {
		List<HbaPort> ret = new ArrayList<HbaPort>();
		try {
			String targetClsToUse = CIM_PREFIX + "_StorageProcessorSystem";
			CloseableIterator<CIMInstance> it = getClient()
					.associatorInstances(path, "CIM_ComponentCS",
							targetClsToUse, "GroupComponent", null, false,
							new String[] {});

			while (it.hasNext()) {
				CIMInstance controllerInstace = it.next();
				CloseableIterator<CIMInstance> it2 = getClient()
						.associatorInstances(		
								controllerInstace.getObjectPath(),
								CIM_PREFIX + "_StorageProcessorDevice", null,
								null, null, false, null);

				while (it2.hasNext()) {
					CIMInstance deviceInst = it2.next();
					String clsName = deviceInst.getClassName();
					String id = deviceInst.getObjectPath().toString();
					// Class names are tested by substring in this order, so a class name
					// containing both 'FCPort' and 'SASPort' counts as FC.
					if (clsName.contains("FCPort")) {
						String wwnn = "";
						String wwpn = deviceInst.getProperty("DeviceID")
								.getValue().toString();
						ret.add(new FibreHbaPort(id, wwnn, wwpn, "FC-" + wwpn));
					} else if (clsName.contains("SASPort")) {
						String sasAddr = deviceInst.getProperty("DeviceID")
								.getValue().toString();
						ret.add(new SasHbaPort(id, sasAddr));
					} else if (clsName.contains("Backend")) {
						// skip this one
					} else if (clsName.contains("Battery")) {
						// skip this one
					} else if (clsName.contains("Ethernet")) {

					}

				}
				it2.close();

			}

			it.close();

			// A path without a Name key gives empty text, which then matches only endpoints whose
			// StorageSystem_Name is empty.
			String systemName = path.getKey("Name") != null ? (String) path
					.getKey("Name").getValue() : "";

			CIMObjectPath iscsiObjectPath = new CIMObjectPath(
					CIM_PREFIX + "_iSCSIProtocolEndpoint", CIM_NAMESPACE);

			CloseableIterator<CIMInstance> iscsiIt = getClient()
					.enumerateInstances(iscsiObjectPath, true, true, true, null);

			while (iscsiIt.hasNext()) {
				CIMInstance iscsiInst = iscsiIt.next();

				CIMProperty<?> prop = iscsiInst
						.getProperty("StorageSystem_Name");

				// The property value is cast to String; endpoints that lack the property are
				// skipped.
				if (prop != null && systemName.equals((String) prop.getValue())) {
					prop = iscsiInst.getProperty("Name");
					String iqn = (prop != null) ? (String) prop.getValue()
							: null;

					IScsiHbaPort hbaPort = new IScsiHbaPort(iscsiInst
							.getObjectPath().toString(), iqn);
					ret.add(hbaPort);
				}
			}

			iscsiIt.close();

		} catch (WBEMException ex) {
			convertToSanModelException(ex);
		}
		return ret;
	}

	/**
	 * Lists the controller systems attached to the array through the prefixed ComponentCS
	 * association and maps the first OperationalStatus entry. A code of 0 or a missing property
	 * gives unknown, 2 gives optimal, 12 gives removed and anything else gives failed. Controllers
	 * found removed are left out of the result.
	 */
	public List<Controller> getControllers(CIMObjectPath sysPath) throws SanModelException {
		List<Controller> ret = new ArrayList<Controller>();
		try {
			List<CIMInstance> computerSystems = 
        		buildCIMInstanceList(getClient().associatorInstances(
						sysPath, CIM_PREFIX + "_ComponentCS", CIM_PREFIX
								+ "_StorageProcessorSystem", "GroupComponent",
						"PartComponent", 
						false, null));
				
			for (CIMInstance c : computerSystems) {
				Controller cont = new Controller(c.getObjectPath().toString());
				int status = 0;
				CIMProperty<?> cProp = c.getProperty("OperationalStatus");
				if (cProp != null) {
					UnsignedInteger16[] statusArray = (UnsignedInteger16[]) cProp
							.getValue();
					status = statusArray[0].intValue();
				}
				
				switch(status) {
					case 0 :
						cont.setStatus(ControllerStatus.unknown);
						break;
					case 2 :
						cont.setStatus(ControllerStatus.optimal);
						break;
					case 12 :
						cont.setStatus(ControllerStatus.removed);
						break;
					default :
						cont.setStatus(ControllerStatus.failed);
						break;	
				}
				if (cont.getStatus() != ControllerStatus.removed) {
					ret.add(cont);
				}
			}

		} catch (WBEMException ex) {
			convertToSanModelException(ex);
		}
		return ret;
	}

	/**
	 * Finds the shared secret service hosted by the system, keeping the last one if several come
	 * back, and returns the first secret associated with it. Returns null when there is no service
	 * or no secret; WBEM errors pass through to the caller.
	 */
	public CIMInstance getSharedSecret(CIMObjectPath systemPath) throws WBEMException {
		CIMInstance ret = null;
		String[] props = null;
		CIMInstance ssService = null;
		CloseableIterator<CIMInstance> it = getClient().associatorInstances(
				systemPath, CIM_PREFIX + "_HostedService", CIM_PREFIX
						+ "_SharedSecretService", "Antecedent", null, true,
				props);

		while (it.hasNext()) {
			CIMInstance x = it.next();
			ssService = x;
		}
		it.close();

		if (ssService != null) {
			CloseableIterator<CIMInstance> passwordIt = getClient()
					.associatorInstances(ssService.getObjectPath(), CIM_PREFIX
							+ "_SharedSecretIsShared", CIM_PREFIX
							+ "_SharedSecret", "Antecedent", null, true, null);
			if (passwordIt.hasNext()) {
				ret = passwordIt.next();
			}
			passwordIt.close();
		}

		return ret;
	}

	/**
	 * Returns the first DefaultSharedSecret instance in the namespace, or null when there is none.
	 */
	public CIMInstance getDefaultSharedSecret() throws WBEMException {
		
		CIMInstance ssService = null;

		List<CIMInstance> defaultSecretInsts = fetchInstances(CIM_PREFIX
				+ "_DefaultSharedSecret", CIM_NAMESPACE, null);

		if (defaultSecretInsts != null && !defaultSecretInsts.isEmpty()) {
			CIMInstance x = defaultSecretInsts.get(0);
			ssService = x;
		}

		return ssService;
	}

	/**
	 * Builds a new instance from the secret's key properties plus a Secret property holding the
	 * new text. It then asks the server to modify only Secret, so no other property of the stored
	 * instance is touched. The body is the same as setPassword.
	 */
	public void setDefaultPassword(final CIMInstance passwordInst,
			String password) throws WBEMException {
		CIMProperty<?>[] keys = passwordInst.getKeys();
		CIMProperty<String> passWordProp = new CIMProperty("Secret", CIMDataType.STRING_T, password);

		CIMProperty<?>[] props = new CIMProperty[keys.length+1];
		for (int i = 0; i < keys.length; ++i) {
			props[i] = keys[i];
		}
		props[keys.length] = passWordProp;
		
		CIMInstance newInst = new CIMInstance(passwordInst.getObjectPath(), props);

		getClient().modifyInstance(newInst, new String[]{"Secret"});
	}

	/**
	 * Does the same key-plus-Secret modify as setDefaultPassword, here for the per-array secret
	 * that getSharedSecret returns.
	 */
	public void setPassword(final CIMInstance passwordInst, String password)
			throws WBEMException {
		CIMProperty<?>[] keys =  passwordInst.getKeys();
		CIMProperty<String> passWordProp = new CIMProperty("Secret", CIMDataType.STRING_T, password);

	
		CIMProperty<?>[] props = new CIMProperty[keys.length+1];
		for (int i = 0; i < keys.length; ++i) {
			props[i] = keys[i];
		}
		props[keys.length] = passWordProp;
		
		CIMInstance newInst = new CIMInstance(passwordInst.getObjectPath(), props);

		getClient().modifyInstance(newInst, new String[]{"Secret"});
	}

	/**
	 * Sets the shared secret the proxy uses for the given array.
	 * 
	 * @param sysPath
	 * @param password
	 * @throws SanModelException
	 */
	public void setPasswordToUse(CIMObjectPath sysPath, String password)
			throws SanModelException {
		// The secret written is the one getSharedSecret finds for this system; a WBEM failure
		// while finding or writing it is passed to CimUtils.
		try {
			CIMInstance passwordInst = getSharedSecret(sysPath);
			setPassword(passwordInst, password);
		} catch (WBEMException e) {
			CimUtils.convertToSanModelException(e);
		}
	}

	/**
	 * Enumerates every storage system in the namespace. For each one it creates a CimArrayInfo and
	 * adds the OtherIdentifyingInfo of every controller system attached by CIM_ComponentCS.
	 */
	public List<CimArrayInfo> fetchArrays() throws SanModelException {
		List<CimArrayInfo> ret = new ArrayList<CimArrayInfo>();
		try {

			CIMObjectPath objectPath = new CIMObjectPath(CIM_PREFIX
					+ "_StorageSystem", CIM_NAMESPACE);
			String[] props = { "name", "OperationalStatus", "ElementName" };
			
			CloseableIterator<CIMInstance> systemIt = getClient().enumerateInstances(objectPath, true, true, true, props);

			while (systemIt.hasNext()) {
				CIMInstance systemInst = systemIt.next();
				CimArrayInfo info = new CimArrayInfo(systemInst);
				CloseableIterator<CIMInstance> controllerIt = 
					getClient().associatorInstances(systemInst.getObjectPath(), "CIM_ComponentCS",
						CIM_PREFIX + "_StorageProcessorSystem", "GroupComponent", null, true, new String[]{"OtherIdentifyingInfo"});
				
				while (controllerIt.hasNext()) {
					CIMInstance controller = controllerIt.next();
					info.addControllerInfo(controller);
				}
				controllerIt.close();
				ret.add(info);
			}
			systemIt.close();

		} catch (WBEMException e) {
			convertToSanModelException(e);
		}
		return ret;
	}

	/**
	 * Looks up an array by address without printing instance details.
	 */
	public CimArrayInfo findArray(String primaryIP) throws SanModelException {
		return findArray(primaryIP, false);
	}

	/**
	 * Builds the same per-system info as fetchArrays, optionally printing each system instance,
	 * and returns the info whose address list contains primaryIP. If several systems match, the
	 * last one enumerated wins; with no match the result is null.
	 */
	public CimArrayInfo findArray(String primaryIP, boolean dumpDetails) throws SanModelException {
		CimArrayInfo ret = null;
		try {
	

			CIMObjectPath objectPath = new CIMObjectPath(CIM_PREFIX
					+ "_StorageSystem", CIM_NAMESPACE);
			String[] props = { "Name", "OperationalStatus", "ElementName", "DeviceId" };
			CloseableIterator<CIMInstance> systemIt = getClient()
					.enumerateInstances(objectPath, true, true,true, props);

			while (systemIt.hasNext()) {
				CIMInstance systemInst = systemIt.next();
				if (dumpDetails) {
					dumpDetails(systemInst);
				}
				CimArrayInfo info = new CimArrayInfo(systemInst);
				CloseableIterator<CIMInstance> controllerIt = 
					getClient().associatorInstances(systemInst.getObjectPath(), 
							"CIM_ComponentCS", CIM_PREFIX
								+ "_StorageProcessorSystem", "GroupComponent",	null, true, new String[]{"OtherIdentifyingInfo"});
				
				while (controllerIt.hasNext()) {
					CIMInstance controller = controllerIt.next();
					info.addControllerInfo(controller);
				}
				controllerIt.close();
				if (info.getIpAddrs().contains(primaryIP)) {
					ret = info;
				}
			}
			systemIt.close();

		} catch (WBEMException e) {
			convertToSanModelException(e);
		}
		return ret;
	}

	

	/**
	 * Builds a Volume from a storage volume instance. Size is ConsumableBlocks times BlockSize,
	 * the id is the object path string, and the sr cookie is VOLID_PREFIX plus DeviceID; a poolid
	 * cookie is added only when PoolID has a value. A missing RaidLevel is treated as empty text,
	 * which convertRaidLevel maps to unknown. DeviceID, ElementName, ConsumableBlocks, BlockSize,
	 * SystemName and isAssigned are read without a null check, so all must be present.
	 */
	private Volume mkVolumeFromInst(CIMInstance volInst, List<CIMInstance> rvmList) {
		String wwn = volInst.getProperty("DeviceID").getValue().toString();
		CIMProperty<?> prop = volInst.getProperty("ElementName");
		Object value = prop.getValue();
		String name = value.toString();
		prop = volInst.getProperty("OperationalStatus");
		VolumeStatus vStatus = VolumeStatus.unknown;
		if (prop != null) {
			Object ob = prop.getValue();
			// The status array may come back typed or as a plain Object array, so both forms are
			// accepted. Only the first entry counts, and any other value type leaves the status
			// unknown.
			if (ob instanceof UnsignedInteger16[]) {
				UnsignedInteger16[] status = (UnsignedInteger16[]) ob;
				vStatus = convertVolumeStatus(status[0].intValue());
			}
			else if (ob instanceof Object[]) {
				Object[] obarray = (Object[]) ob;
				UnsignedInteger16 x = (UnsignedInteger16) obarray[0];
				vStatus = convertVolumeStatus(x.intValue());
			}
		
		}
		
		UnsignedInteger64 numBlocks = (UnsignedInteger64) volInst.getProperty(
				"ConsumableBlocks").getValue();
		UnsignedInteger64 blkSize = (UnsignedInteger64) volInst.getProperty(
				"BlockSize").getValue();
		String systemName = volInst.getProperty("SystemName").getValue()
				.toString();
		CIMProperty<?> poolIdProp = volInst.getProperty("PoolID");
		CIMProperty<?> raidLvlProp = volInst.getProperty("RaidLevel");
		
		String poolId = poolIdProp == null ? null : 
			poolIdProp.getValue() == null ? null : poolIdProp.getValue().toString();
		String raidLevel = raidLvlProp == null ? "" : 
			raidLvlProp.getValue() == null ? "" : raidLvlProp.getValue().toString();
		
		Volume v = new Volume();
		long size = numBlocks.longValue() * blkSize.longValue();
		v.setTotalSizeInBytes(size);
		v.setStatus(vStatus);
		v.setName(name);
		v.setWwn(wwn);
		v.setId(volInst.getObjectPath().toString());
		v.setComment("");
		v.putCookie("sr", VOLID_PREFIX + wwn);
		v.setSystemName(systemName);
		v.setRaidLevel(convertRaidLevel(raidLevel));
		
		if (poolId != null) {
			v.putCookie("poolid", poolId);
		}
		
		// When a mirror list is given, a volume found on either side of a pair is typed as a
		// mirror target if it is some pair's SyncedElement, and otherwise as a mirror source. Its
		// mirror status comes from the SyncState of the first pair it appears in.
		if (rvmList != null) {
			CIMInstance rvmInst = getRvmInst(volInst, rvmList);
			if (rvmInst != null) {
				if (isMirrorTargetVolume(volInst, rvmList)) {
					v.setVolumeType(VolumeType.mirrorTargetVolume);
				} else {
					v.setVolumeType(VolumeType.mirrorSourceVolume);
				}
				UnsignedInteger16 rvmState = (UnsignedInteger16) rvmInst.getProperty("SyncState").getValue();
				v.setMirrorStatus(convertMirrorStatus(rvmState.intValue()));
			}
		}
		
		@SuppressWarnings("unchecked")
		CIMProperty<Boolean> assigned = volInst.getProperty("isAssigned");
		// LUN mappings come from the parallel Lun_Numbers and View_DeviceIDs arrays, as in
		// makeSnapFromInst. Hex '0A' becomes LUN 10, and the mapping id is the volume id followed
		// by '10'.
		if (assigned.getValue()) {
			@SuppressWarnings("unchecked")
			CIMProperty<String[]> idProp = volInst.getProperty("Lun_Numbers");
			@SuppressWarnings("unchecked")
			CIMProperty<String[]> devProp = volInst
					.getProperty("View_DeviceIDs");
			if (idProp.getValue().length == devProp.getValue().length) {

				for (int i = 0; i < idProp.getValue().length; ++i) {
					int lun = Integer.parseInt(idProp.getValue()[i], 16);
					String deviceId = devProp.getValue()[i];

					String targetId = convertHostOrGroupDeviceIdToTargetId(
							volInst.getObjectPath(), deviceId);
					LunMapping map = new LunMapping(v.getId() + lun, v.getId(),
							targetId, lun);

					map.putCookie("sr", VOLID_PREFIX + v.getWwn());
					v.addMapping(map);

				}
			} else {
				debugLog.info("WARNING MAPPING INFO IN VOLUME DOES NOT MATCH "
						+ v.getName());
			}
		}

		return v;
	}

	/**
	 * Uses the registration service on the interoperability namespace to remove
	 * the given system from the system collection.
	 * 
	 * @param regService
	 *            the SystemRegistrationService object reference
	 * @param inst
	 *            the ComputerSystem object reference
	 * @return status of the removeSystem operation (0 on success)
	 */
	private int removeSystem(CIMObjectPath regService, CIMInstance inst)
			throws WBEMException {
		// Starts at -1 so that a return value that is not a Number is reported as a failure by
		// removeArray.
		int result = -1;
		CIMArgument<?>[] inArgs = new CIMArgument[1];
		CIMArgument<?>[] outArgs = new CIMArgument[1];
		inArgs[0] = new CIMArgument<CIMObjectPath>("System", new CIMDataType(
				"CIM_ComputerSystem"), inst.getObjectPath());

		Object ret = getClient().invokeMethod(regService, "RemoveSystem",
				inArgs, outArgs);

		if (ret instanceof Number) {
			Number x = (Number) ret;
			result = x.intValue();
		}

		return result;
	}

	/**
	 * Reads the full system instance for the path, then removes it through the registration
	 * service.
	 */
	public void removeArray(CIMObjectPath path) throws SanModelException {
		try {
			CIMInstance inst = getClient().getInstance(path, true, true, new String[]{});
			removeArray(inst);
		} catch (WBEMException e) {
			convertToSanModelException(e);
		}
	}

	/**
	 * Uses the first SystemRegistrationService in the interop namespace, reading it again to get
	 * its path, and calls RemoveSystem with the instance's path. WBEM failures become
	 * InternalException, and so does any nonzero result; for example, a return of 4 gives 'API
	 * Error 4'. An empty service list throws from get(0).
	 */
	public void removeArray(CIMInstance inst) throws SanModelException {
		int result = -1;
		try {
			List<CIMInstance> tmp = fetchInstances(CIM_PREFIX
					+ "_SystemRegistrationService", CimProxyHelper.INTEROP, new String[]{});
			 CIMObjectPath objectPath = tmp.get(0).getObjectPath();
			 CIMInstance instance = getClient().getInstance(objectPath, true, true, null);
			 CIMObjectPath regService = instance.getObjectPath();
			 
			result = removeSystem(regService, inst);
		} catch (WBEMException e) {
			throw new InternalException(e);
		}

		if (result != 0) {
			throw new InternalException("API Error " + result);
		}

	}

	/**
	 * Enumerates all instances of one class in a namespace into a list, closing the iterator even
	 * when reading fails part way. A null property list asks for no filter.
	 */
	private List<CIMInstance> fetchInstances(String cls, String ns,
			String[] props) throws WBEMException {
		List<CIMInstance> ret = new ArrayList<CIMInstance>();
		CIMObjectPath objectPath = new CIMObjectPath(cls, ns);			
		CloseableIterator<CIMInstance> it = getClient().enumerateInstances(objectPath, true, true, true,
				props);
		try {
			while (it.hasNext()) {
				CIMInstance n = it.next();
				ret.add(n);
			}
		} finally {
			it.close();
		}
		return ret;
	}

	/**
	 * Registers an array with the provider's registration service. Every address is sent with
	 * address type '2' and a fixed description; when ssPath is given, a fourth argument points to
	 * a default shared secret. A nonzero return becomes a SanModelException carrying the code. The
	 * first registration service found in the interop namespace is used.
	 */
	public void addArray(String[] addrs, CIMObjectPath ssPath) throws SanModelException {
		try {
			List<CIMInstance> tmp = fetchInstances(CIM_PREFIX
					+ "_SystemRegistrationService", CimProxyHelper.INTEROP, new String[]{});
			CIMInstance inst = tmp.get(0);
			CIMObjectPath path = inst.getObjectPath();
			String[] addrType = new String[addrs.length];
			for (int i = 0; i < addrType.length; ++i) {
				addrType[i] = "2";
			}
			// The call takes three arguments without a secret and four with one. Sizing the array
			// to match means no trailing null argument is sent.
			int argLen = ssPath == null ? 3 : 4;
			CIMArgument<?>[] args = new CIMArgument[argLen];
			args[0] = new CIMArgument<String[]>("Addresses",
					CIMDataType.STRING_ARRAY_T, addrs);
			args[1] = new CIMArgument<String[]>("AddressTypes",
					CIMDataType.UINT16_ARRAY_T, addrType);
			args[2] = new CIMArgument<String>("Description",
					CIMDataType.STRING_T, "Vcenter array");
			if (ssPath != null) {
				args[3] = new CIMArgument<CIMObjectPath>("secret",
						new CIMDataType(CIM_PREFIX + "_DefaultSharedSecret"),
						ssPath);
			}
			CIMArgument<?>[] outArgs = new CIMArgument[1];
			Object result = getClient().invokeMethod(path, "AddSystem", args,
					outArgs);

			UnsignedInteger32 ret = (UnsignedInteger32) result;
			if (ret.intValue() != 0) {
				throw new SanModelException(
						"Unable to register the array with SIMIS Proxy "
								+ ret.intValue());
			}
		} catch (WBEMException e) {
			convertToSanModelException(e);
		}
	}

	/**
	 * Creates a pool from the given drives and reads the new pool path from the Pool output
	 * argument. The first drive's pp cookie names the primordial pool whose capabilities build the
	 * goal setting, and each drive's de cookie supplies one extent. The list must not be empty.
	 * The result is null if no Pool output is present or if a WBEM error is passed to CimUtils.
	 */
	public CIMObjectPath addPool(final CIMObjectPath sysPath, final String name,
			final RaidLevel rl, final List<DiskDrive> drives) throws SanModelException {
		CIMObjectPath poolPath = null;
		try {
			// Encryption is requested only when every drive has FDE enabled; a single drive
			// without it turns encryption off for the whole pool.
			boolean encryptDrives = true;
			for (DiskDrive d : drives) {
				if (d.isFdeEnabled() == false) {
					encryptDrives = false;
					break;
				}
			}
			String ppCookie = drives.get(0).getCookie("pp");
			CIMObjectPath ppPath = new CIMObjectPath(ppCookie);		
			CIMInstance storageSetting = createStorageSetting(ppPath, rl, drives.size(), encryptDrives);
			
			CIMArgument[] inArguments = null; 
			CIMArgument[] outArguments = new CIMArgument[3]; //to get back ret str, stor pool.
			UnsignedInteger32 rc = null;	
				
			String[] inPools = new String[0];
			String[] inExtents =  new String[drives.size()];
			for (int i = 0; i < inExtents.length; ++i) {
				DiskDrive drive = drives.get(i);
				inExtents[i] = drive.getCookie("de");
			}	
			
			CIMInstance scs = getConfigurationService(sysPath);
			String poolID = null;
			inArguments = new CIMArgument[] { 
					new CIMArgument("ElementName",new CIMDataType(CIMDataType.STRING, 1),name),
					new CIMArgument("Goal", new CIMDataType(CIMDataType.REFERENCE, 1), storageSetting.getObjectPath()),
					new CIMArgument("InExtents", new CIMDataType(CIMDataType.STRING, inExtents.length), inExtents), 
					new CIMArgument("InPools",new CIMDataType(CIMDataType.STRING, inPools.length), inPools),
					new CIMArgument("Pool", new CIMDataType(CIMDataType.REFERENCE, 1), poolID) 
				};
			
			rc = (UnsignedInteger32) getClient().invokeMethod(scs.getObjectPath(), "CreateOrModifyStoragePool", inArguments, outArguments);
			// The temporary goal setting is deleted before the return code is checked, so it is
			// removed whether or not the create succeeded.
			getClient().deleteInstance(storageSetting.getObjectPath());
			if (rc.intValue()!=0)
			{
				throwConvertedException(rc.intValue());
			}
			
			for (int i=0;i<outArguments.length;i++) {
			   if (outArguments[i].getName().equalsIgnoreCase("Pool"))
			   {
			   	poolPath = (CIMObjectPath)outArguments[i].getValue();
			   	break;
			   }					
			}	
			
		} catch (WBEMException e) {
			CimUtils.convertToSanModelException(e); 
		}
		return poolPath;
	}

	/**
	 * Returns the first storage configuration service hosted by the system, or null if there is
	 * none. Every write operation below invokes its methods on this service.
	 */
	public CIMInstance getConfigurationService(CIMObjectPath sysPath) throws WBEMException
	{
		CIMInstance _service = null;
		
		CloseableIterator<CIMInstance> it =  getClient().associatorInstances(sysPath, "CIM_HostedService", "CIM_StorageConfigurationService", null, null, true, null);
		if (it.hasNext()) {
			_service = it.next();
		}
		it.close();
		
		
		return _service;
	}
	
	/**
	 * Makes a goal setting from the primordial pool's first storage capabilities via
	 * CreateSetting. It then writes the RAID, encryption and stripe length values into the setting
	 * and reads it again, so the returned instance shows what the server stored. If CreateSetting
	 * returns nonzero the result is null; if no capabilities exist, a SanModelException is thrown.
	 */
	public CIMInstance createStorageSetting(CIMObjectPath primordialPoolPath, RaidLevel raid, int numOfDrives, boolean encryptDrives) throws SanModelException, WBEMException {
		CIMArgument[] inArguments = null;
		CIMArgument[] outArguments = new CIMArgument[1];
		CIMInstance setting = null;
		UnsignedInteger32 rc = null;
		
		CloseableIterator<CIMInstance> it = getClient().associatorInstances(primordialPoolPath,  "CIM_ElementCapabilities","CIM_StorageCapabilities", null, null, false, null);
		if (it.hasNext()) {
			CIMInstance capabilities = it.next();
			it.close();

			inArguments = new CIMArgument[] { new CIMArgument("SettingType",
					new CIMDataType(CIMDataType.UINT16, 1),
					CIM_CONSTANTS.STORAGE_CAPABILITY.SETTING_TYPE.GOAL) };
			
			rc = (UnsignedInteger32) getClient().invokeMethod(capabilities.getObjectPath(), "CreateSetting", inArguments, outArguments);
			

			if (rc != null && rc.intValue() == 0) {
				if (outArguments != null && outArguments.length > 0) {
					CIMObjectPath settingPath = (CIMObjectPath) outArguments[0]
							.getValue();

					setting = getClient().getInstance(settingPath, false, false, null);
				}

			}

			if (setting != null) {
				// The derived instance carries only the properties built by
				// convertRaidLevelToSettingsInst; a null property list in modifyInstance asks for
				// all of them to be applied.
				CIMInstance convertRaidLevelToSettingsInst = convertRaidLevelToSettingsInst(setting, raid, numOfDrives, encryptDrives);
				getClient().modifyInstance(convertRaidLevelToSettingsInst, null);
				setting = getClient().getInstance(setting.getObjectPath(), false, false, null);

			}

			return setting;

		} else {
			throw new SanModelException(
					"Unable to find capabilities object");
		}

	}
	
	/**
	 * Makes a pool goal setting, sets its UserDataStripeDepth to segmentSize times 1024 and reads
	 * it again; for example, a segment size of 128 gives 131072. Only that property is named in
	 * the modify, so the rest of the setting is left as created.
	 */
	private CIMInstance createStorageSettingForVolume(CIMObjectPath poolPath, int segmentSize) throws SanModelException, WBEMException {
		CIMInstance goal = createStoragePoolSetting(poolPath);
		CIMProperty<?>[] goalProps = new CIMProperty[] { new CIMProperty("UserDataStripeDepth",
				CIMDataType.UINT64_T, (Integer) (segmentSize * 1024)) };
		CIMInstance updatedGoal = goal.deriveInstance(goalProps);

		getClient().modifyInstance(updatedGoal, new String[]{"UserDataStripeDepth"});
		goal = getClient().getInstance(goal.getObjectPath(), false, false, null);
		
		return goal;
	}
	
	/**
	 * Finds the pool's first prefixed StoragePoolCapabilities and calls CreateSetting with the
	 * goal setting type. Returns the new setting, or null when the return code is nonzero; a pool
	 * without capabilities throws.
	 */
	public CIMInstance createStoragePoolSetting(CIMObjectPath storagePoolPath)
			throws SanModelException, WBEMException {
		CIMArgument[] inArguments = null;
		CIMArgument[] outArguments = new CIMArgument[1];
		CIMInstance setting = null;
		UnsignedInteger32 rc = null;

		
		CloseableIterator<CIMInstance> it = getClient()
				.associatorInstances(storagePoolPath,
						CIM_PREFIX + "_ElementCapabilities",
						CIM_PREFIX + "_StoragePoolCapabilities", null, null,
						false, new String[] {});

		if (it.hasNext()) {
			CIMInstance capabilities = it.next();
			it.close();
			
			

			inArguments = new CIMArgument[] { new CIMArgument("SettingType",
					new CIMDataType(CIMDataType.UINT16, 1),
					CIM_CONSTANTS.STORAGE_CAPABILITY.SETTING_TYPE.GOAL) };

			rc = (UnsignedInteger32) getClient().invokeMethod(capabilities.getObjectPath(), "CreateSetting", inArguments, outArguments);

			if (rc != null && rc.intValue() == 0) {
				if (outArguments != null && outArguments.length > 0) {
					CIMObjectPath settingPath = (CIMObjectPath) outArguments[0].getValue();

					setting = getClient().getInstance(
							settingPath, false, false, null);
				}

			}

			return setting;

		} else {
			throw new SanModelException(
					"Unable to find capabilities object");
		}

	}
	
	/**
	 * Renames a pool by calling CreateOrModifyStoragePool with only ElementName and the existing
	 * Pool reference; a nonzero return is converted and thrown.
	 */
	public void renamePool(CIMObjectPath sysPath, CIMObjectPath poolPath, String name) throws SanModelException
	{
		try {
			CIMInstance scs = getConfigurationService(sysPath);
			
			CIMArgument[] outArguments = new CIMArgument[3]; 
			UnsignedInteger32 rc = null;
			
			
			CIMArgument[] inArguments =
				new CIMArgument[]{new CIMArgument("ElementName",new CIMDataType(CIMDataType.STRING, 1),name),
						new CIMArgument("Pool", new CIMDataType(CIMDataType.REFERENCE, 1), poolPath)			  																																												
					};
			
			rc=(UnsignedInteger32)getClient().invokeMethod(scs.getObjectPath(), "CreateOrModifyStoragePool", inArguments, outArguments);
			if (rc.intValue()!=0)
			{
				throwConvertedException(rc.intValue());
			}
		} catch (WBEMException e) {
			CimUtils.convertToSanModelException(e);
		}
	}
	
	/**
	 * Reads every RemoteMirrorSynchronized instance in the system's namespace and keeps the pairs
	 * where either volume's SystemName equals this array's Name key, ignoring case. Each kept pair
	 * gets both volumes built without mirror data, its priority and sync state, and array names
	 * looked up by system name from fetchArrays. Both volume instances are fetched from the server
	 * for every pair, including pairs that are then dropped.
	 */
	public List<RemoteMirrorPair> fetchRemoteMirrors(CIMObjectPath sysPath) throws SanModelException {
		List<RemoteMirrorPair> mirrorList = new ArrayList<RemoteMirrorPair>();
		String arrayName = getName(sysPath);
		try {
			CIMObjectPath assocPath = new CIMObjectPath(CIM_PREFIX
					+ "_RemoteMirrorSynchronized", sysPath.getNamespace());
			
			// Fetched once up front, so the array-name lookup below needs no further requests.
			List<CimArrayInfo> arrays = fetchArrays();
			
			CloseableIterator<CIMInstance> rvmIt = getClient().enumerateInstances(assocPath, true, false, true, null);
			
			while (rvmIt.hasNext()) {

				CIMInstance rvmInst = rvmIt.next();

				CIMInstance baseVolInst = getClient().getInstance(
						(CIMObjectPath) rvmInst
								.getPropertyValue("SystemElement"), true,
						false, null);
				CIMInstance sourceVolInst = getClient().getInstance(
						(CIMObjectPath) rvmInst
								.getPropertyValue("SyncedElement"), true,
						false, null);
				String baseVolSystemName = baseVolInst.getProperty("SystemName")
						.getValue().toString();
				String sourceVolSystemName = sourceVolInst.getProperty(
						"SystemName").getValue().toString();
				if (baseVolSystemName.compareToIgnoreCase(arrayName) == 0
						|| sourceVolSystemName.compareToIgnoreCase(arrayName) == 0) {
					// This RVM pair is attached to the array being inspected.
					Volume baseVolume = mkVolumeFromInst(baseVolInst, null);
					Volume targetVolume = mkVolumeFromInst(sourceVolInst, null);

					UnsignedInteger16 rvmState = (UnsignedInteger16) rvmInst
							.getProperty("SyncState").getValue();
					UnsignedInteger16 rvmCopyPriority = (UnsignedInteger16) rvmInst
							.getProperty("CopyPriority").getValue();

					RemoteMirrorPair rvmPair = new RemoteMirrorPair();
					rvmPair.setBase(baseVolume);
					rvmPair.setTarget(targetVolume);
					rvmPair.setPriority(rvmCopyPriority.intValue());
					rvmPair.setState(rvmState.intValue());
					rvmPair.setStatus(convertMirrorStatus(rvmState.intValue()));
					rvmPair.setId(rvmInst.getObjectPath().toString());

					// Because of the else-if, when both volumes share one system name only the
					// base array name is filled.
					for (CimArrayInfo arrayInfo : arrays) {
						if (baseVolSystemName.compareToIgnoreCase(arrayInfo
								.getSystemName()) == 0) {
							rvmPair.setBaseArray(arrayInfo.getName());
						}

						else if (sourceVolSystemName
								.compareToIgnoreCase(arrayInfo.getSystemName()) == 0) {
							rvmPair.setTargetArray(arrayInfo.getName());
						}
					}
					mirrorList.add(rvmPair);
				}

			}

		} catch (WBEMException e) {
			CimUtils.convertToSanModelException(e);
		}
		return mirrorList;
	}

	/**
	 * Fills cand with target volumes on the array at targetArrayId. A target must be at least as
	 * large as the source, healthy and normal, and must not be a replication log, a snapshot
	 * repository, a mirror member, a snapshot base or member, or a volume copy target. The list is
	 * set only when it is non-empty, so a candidate with no matches keeps any targets it had. A
	 * null candidate or source returns at once.
	 */
	public RemoteMirrorCandidate fetchRemoteMirrorTargetCandidates(RemoteMirrorCandidate cand, String targetArrayId) throws SanModelException {
		
		CIMObjectPath targetArrayPath = new CIMObjectPath(targetArrayId);
		if (cand == null || cand.getSourceVolume() == null) {
			return cand;
		}
		
		List<CIMInstance> repLogInstList = null;
		List<CIMInstance> snapshotVolumes = null;
		List<CIMInstance> snapshotBaseVolumes = null;
		List<CIMInstance>	rvmVolumes = null;
		List<CIMInstance>	volumeCopyVolumes = null;
		List<CIMInstance>	targetVolumes = null;
		
		try {
			
			repLogInstList = buildCIMInstanceList(
					getClient().associatorInstances(targetArrayPath, 			
					CIM_PREFIX + "_AssociatedMemory", CIM_PREFIX + "_RemoteReplicationLog", "Dependent", null, false,
					new String[]{"SystemName", "DeviceID"}));

			snapshotVolumes = buildCIMInstanceList(
					getClient().associatorInstances(targetArrayPath, CIM_PREFIX
							+ "_StorageSystemDevice",
							CIM_PREFIX + "_SnapshotVolume", "GroupComponent",
							null, false, null));
			
			// getSynchronizedElements narrows each of the three synchronized lists to the pairs
			// that touch the target array on either side.
			volumeCopyVolumes = getSynchronizedElements(
					targetArrayPath, 
					fetchInstances(CIM_PREFIX + "_VolumeCopySynchronized", CIM_NAMESPACE, null));
			
			
			snapshotBaseVolumes = getSynchronizedElements(
					targetArrayPath, 
					fetchInstances(CIM_PREFIX + "_SnapshotSynchronized", CIM_NAMESPACE, null));
				
			rvmVolumes = getSynchronizedElements(
					targetArrayPath, 
					fetchInstances(CIM_PREFIX + "_RemoteMirrorSynchronized", CIM_NAMESPACE, null));
			
			
			
			targetVolumes = buildCIMInstanceList(
					getClient().associatorInstances(targetArrayPath,
					CIM_PREFIX + "_StorageSystemDevice",
					CIM_PREFIX + "_StorageVolume", "GroupComponent",
					null, false, VOLUME_PROPERTIES));
			
			
		} catch (WBEMException e) {			
			CimUtils.convertToSanModelException(e);
		}
		
		List<Volume> volumeTargetCandList = new ArrayList<Volume>();
		long size = 0;

		for (CIMInstance targetVolumeCandInst : targetVolumes) {
			UnsignedInteger64 numBlocks = (UnsignedInteger64) targetVolumeCandInst.getProperty("ConsumableBlocks").getValue();
			UnsignedInteger64 blkSize = (UnsignedInteger64) targetVolumeCandInst.getProperty("BlockSize").getValue();
			size = numBlocks.longValue() * blkSize.longValue();
			String targetVolWwn = targetVolumeCandInst.getProperty("DeviceID")
					.getValue().toString();
			
			// Example: a 100 GB source accepts a healthy, plain 120 GB volume, but rejects an 80
			// GB volume or any volume already in a mirror pair.
			if (size >= cand.getSourceVolume().getTotalSizeInBytes() && isValidCandVolume(targetVolumeCandInst)
					&& !isRepositoryVolume(targetVolumeCandInst, repLogInstList)
					&& !isSnapshotRepVolume(targetVolumeCandInst, snapshotVolumes) 
					&& !isMirrorVolume(targetVolWwn, rvmVolumes)
					&& !isSnapshotVolumeOrBase(targetVolumeCandInst, snapshotBaseVolumes)
					&& !isVolumeCopyTarget(targetVolumeCandInst, volumeCopyVolumes)) {
				
				Volume targetVolumeCand = mkVolumeFromInst(targetVolumeCandInst, rvmVolumes);
				volumeTargetCandList.add(targetVolumeCand);
			} 		
		}
				
		if (!volumeTargetCandList.isEmpty()) {
			cand.setTargetVolumes(volumeTargetCandList);
		}		
		
		return cand;

	}
	
	public List<RemoteMirrorCandidate> fetchRemoteMirrorArrayCandidates(CIMObjectPath sysPath,
			Volume sourceVolume) throws SanModelException {

		List<RemoteMirrorCandidate> mirrorCandList = new ArrayList<RemoteMirrorCandidate>();
		String thisArrayName = getName(sysPath);
		
		// fetchArrays runs outside the try below, so its failures are reported through its own
		// conversion.
		List<CimArrayInfo> arrayList = fetchArrays();
		
		List<CIMInstance> repLogInstList = null;
		List<CIMInstance>	rvmVolumes = null;
			
		try {
			
			repLogInstList = fetchInstances(CIM_PREFIX + "_RemoteReplicationLog", 
					CIM_NAMESPACE, new String[]{"SystemName", "DeviceID"});
			
			rvmVolumes = fetchInstances(CIM_PREFIX + "_RemoteMirrorSynchronized", CIM_NAMESPACE, null);
				
		} catch (WBEMException e) {			
			CimUtils.convertToSanModelException(e);
		}
		// Only arrays with a remote replication log are valid mirrors arrays.
		// The source volume must also not be a mirror already.
		if (repLogInstList.isEmpty() || isMirrorVolume(sourceVolume.getWwn(), rvmVolumes)) {
			return mirrorCandList;
		}
		
		
		// Iterate through all of the arrays and see if it makes sense to query the array.
		for (CimArrayInfo candArray : arrayList) {
			// Don't query the array being inspected.
			if (thisArrayName.compareToIgnoreCase(candArray.getSystemName()) == 0) {
				continue;
			}
			// Query the array to see if it has a remote mirror repository volume.
			CIMInstance arrayRepLogInst = null;
			// The first replication log whose SystemName matches the candidate array marks that
			// array as eligible.
			for (CIMInstance repInst : repLogInstList) {
				CIMProperty<?> repSysName = repInst.getProperty("SystemName");
				if (candArray.getSystemName().compareToIgnoreCase(repSysName.getValue().toString()) == 0) {
					arrayRepLogInst = repInst;
					break;
				}
			}
			if (arrayRepLogInst == null) {
				continue;
			}
			RemoteMirrorCandidate mirrorCand = new RemoteMirrorCandidate();
			mirrorCand.setSourceVolume(sourceVolume);
			mirrorCand.setTargetArrayId(candArray.getPath().toString());
			mirrorCand.setTargetArrayName(candArray.getName());
			mirrorCandList.add(mirrorCand);
		} 
		return mirrorCandList;
	}

	
	/**
	 * Creates a snapshot replica of sourceVolume in targetPool via CreateReplica and returns the
	 * TargetElement output path. A deltaReserve of 20 sends a null TargetSettingGoal. Any other
	 * value first creates a pool setting with DeltaReservationGoal set to that value and passes
	 * the setting.
	 */
	public CIMObjectPath createSnapshot(CIMObjectPath sysPath, 
			Volume sourceVolume,
			StoragePool targetPool, 
			String name,
			long deltaReserve) throws SanModelException {
		
		CIMObjectPath snapshotPath = null;
		try {
			
			CIMInstance scs = getConfigurationService(sysPath);
			
			CIMArgument[] outArguments = new CIMArgument[1]; 
			UnsignedInteger32 rc = null;
			
			CIMObjectPath targetPoolPath = new CIMObjectPath(targetPool.getId());
			CIMObjectPath sourceVolumePath = new CIMObjectPath(sourceVolume.getId());
			
			CIMInstance goal = null;
			if (deltaReserve != 20) {
				goal = createStoragePoolSetting(targetPoolPath);
				
				CIMProperty[] goalProps = new CIMProperty[] { new CIMProperty("DeltaReservationGoal",
						CIMDataType.UINT16_T, deltaReserve) };
				CIMInstance updatedGoal = goal.deriveInstance(goalProps);

				getClient().modifyInstance(updatedGoal, new String[]{"DeltaReservationGoal"});
				goal = getClient().getInstance(goal.getObjectPath(), false, false, null);
			}
					
			// The fifth slot starts null and is always filled below, with either the goal path or
			// a null reference.
			CIMArgument[] inArguments =
				new CIMArgument[]{new CIMArgument("ElementName", new CIMDataType(CIMDataType.STRING, 1), name),
						new CIMArgument("TargetPool", new CIMDataType(CIMDataType.REFERENCE, 1), targetPoolPath),
						new CIMArgument("SourceElement", new CIMDataType(CIMDataType.REFERENCE, 1), sourceVolumePath),
						new CIMArgument("CopyType", new CIMDataType(CIMDataType.UINT16, 1), 
								CIM_CONSTANTS.STORAGE_CONFIG_SERVICE.TYPE.SNAPSHOT_COPY_TYPE),
						null
					};
			
			if (goal != null) {
				inArguments[4] = new CIMArgument("TargetSettingGoal", new CIMDataType(CIMDataType.REFERENCE, 1), goal.getObjectPath());
			} else {
				inArguments[4] = new CIMArgument("TargetSettingGoal", new CIMDataType(CIMDataType.REFERENCE, 1), null);
			}

			rc=(UnsignedInteger32)getClient().invokeMethod(scs.getObjectPath(), "CreateReplica", inArguments, outArguments);
			if (rc.intValue() != 0) {
				throwConvertedException(rc.intValue());
			}
			
			for (int i=0; i<outArguments.length; i++) {
			   if (outArguments[i].getName().equalsIgnoreCase("TargetElement")) {
			   	snapshotPath = (CIMObjectPath) outArguments[i].getValue();
			   	break;
			   }					
			}
		} catch (WBEMException e) {
			CimUtils.convertToSanModelException(e);
		}		

		return snapshotPath;
	}
	
	
	/**
	 * Walks the job elements associated with the source object; the instances are read and
	 * dropped, and nothing is returned.
	 */
	public void getVolumeCopyJob(MappableObject srcVol) throws SanModelException {
		try {
			CIMObjectPath path = new CIMObjectPath(srcVol.getId());
			CloseableIterator<CIMInstance> it = getClient().associatorInstances(path, 
					CIM_PREFIX + "_AffectedJobElement", null, 
					null, null, 
					true, null);
			
			while (it.hasNext()) {
				CIMInstance inst = it.next();
			}
			it.close();
			
		} catch (WBEMException e) {
			CimUtils.convertToSanModelException(e);
		}
		
	}	
	
	/**
	 * Builds copy candidates for one array in two filter passes over the same volume list. The
	 * first pass drops unhealthy volumes, replication logs and snapshot repositories, and the
	 * survivors on this array become sources. The second pass also drops snapshot bases or members
	 * and mirror targets, and the rest become targets. Each source gets every target with another
	 * id and equal or larger size, and each snapshot on the array gets every target at least its
	 * size.
	 */
	public List<VolumeCopyCandidate> fetchVolumeCopyCandidates(CIMObjectPath sysPath) throws SanModelException {

		List<VolumeCopyCandidate> candidates = new ArrayList<VolumeCopyCandidate>();
		List<CIMInstance> repLogInstList = null;
		List<CIMInstance> snapshotVolumes = null;
		List<CIMInstance> snapshotBaseVolumes = null;
		List<CIMInstance>	rvmVolumes = null;
		List<CIMInstance>	volumes = null;
		
		try {
			repLogInstList = fetchInstances(CIM_PREFIX + "_RemoteReplicationLog", CIM_NAMESPACE, new String[]{"SystemName", "DeviceID"});
			rvmVolumes = fetchInstances(CIM_PREFIX + "_RemoteMirrorSynchronized", CIM_NAMESPACE, null);
			snapshotBaseVolumes = fetchInstances(CIM_PREFIX + "_SnapshotSynchronized", CIM_NAMESPACE, null);
			snapshotVolumes = buildCIMInstanceList(
					getClient().associatorInstances(sysPath, CIM_PREFIX + "_StorageSystemDevice",
							CIM_PREFIX + "_SnapshotVolume", "GroupComponent", null, false, null));
			
			volumes = buildCIMInstanceList(
					getClient().associatorInstances(sysPath,
					CIM_PREFIX + "_StorageSystemDevice",
					CIM_PREFIX + "_StorageVolume", "GroupComponent",
					null, false, VOLUME_PROPERTIES));
				
		} catch (WBEMException e) {			
			CimUtils.convertToSanModelException(e);
		}
		
		// The list is pruned in place, so the second pass and getVolumesOfArray below see only
		// what the first pass kept.
		ListIterator<CIMInstance> volumeInstListIter = volumes.listIterator();
		while (volumeInstListIter
				.hasNext()) {
			
			CIMInstance volumeInst = volumeInstListIter
					.next();
			
			if ((!isValidCandVolume(volumeInst))
					|| isRepositoryVolume(volumeInst, repLogInstList)
					|| isSnapshotRepVolume(volumeInst, snapshotVolumes)) {
				volumeInstListIter.remove();
			}			
		}

		List<Volume> volumeSourceList = getVolumesOfArray(sysPath, volumes, rvmVolumes);
		
		volumeInstListIter = volumes.listIterator();

		while (volumeInstListIter
				.hasNext()) {
			
			CIMInstance volumeInst = volumeInstListIter
					.next();
						
			if (isSnapshotVolumeOrBase(volumeInst, snapshotBaseVolumes) || isMirrorTargetVolume(volumeInst, rvmVolumes)) {
				volumeInstListIter.remove();
			}			
		}

		List<Volume> volumeTargetList = getVolumesOfArray(sysPath, volumes, rvmVolumes);		
		
		for (Volume sourceVolume : volumeSourceList) {		
			List<Volume> volumeTargetCandList = new ArrayList<Volume>();
			for (Volume targetVolume : volumeTargetList) {
			
				if (sourceVolume.getId().compareToIgnoreCase(targetVolume.getId()) != 0 &&
						sourceVolume.getTotalSizeInBytes() <= targetVolume.getTotalSizeInBytes()) {
					volumeTargetCandList.add(targetVolume);
				}
			}
			
			if (!volumeTargetCandList.isEmpty()) {
				VolumeCopyCandidate cand = new VolumeCopyCandidate();
				cand.setSourceVolume(sourceVolume);
				cand.setTargetVolumes(volumeTargetCandList);
				candidates.add(cand);
			}
		}
		
		List<Snapshot> snapShotList = getSnapshotsOfArray(sysPath, snapshotVolumes);
		
		// Snapshots are never in the target list, so no id check is made here.
		for (Snapshot sourceVolume : snapShotList) {		
			List<Volume> volumeTargetCandList = new ArrayList<Volume>();
			for (Volume targetVolume : volumeTargetList) {
			
				if (sourceVolume.getTotalSizeInBytes() <= targetVolume.getTotalSizeInBytes()) {
					volumeTargetCandList.add(targetVolume);
				}
			}
			
			if (!volumeTargetCandList.isEmpty()) {
				VolumeCopyCandidate cand = new VolumeCopyCandidate();
				cand.setSourceVolume(sourceVolume);
				cand.setTargetVolumes(volumeTargetCandList);
				candidates.add(cand);
			}
		}
	
		return candidates;

	}	

	/**
	 * Picks copy targets for a chosen source on one array. Volumes that are replication logs,
	 * snapshot repositories, snapshot bases or members, copy targets or mirror targets are
	 * excluded first. The rest must also differ from the source, have normal status, not be
	 * repository volumes, and have at least the source's capacity. If the source is a mirror
	 * target, the candidate is returned unchanged, and targets are set only when at least one
	 * matches.
	 */
	public VolumeCopyCandidate fetchVolumeCopyTargetCandidates(CIMObjectPath sysPath, VolumeCopyCandidate cand) throws SanModelException {

		if (cand == null)
			return cand;
		
		List<CIMInstance> repLogInstList = null;
		List<CIMInstance> snapshotVolumes = null;
		List<CIMInstance> snapshotBaseVolumes = null;
		List<CIMInstance>	rvmVolumes = null;
		List<CIMInstance>	volumeCopyVolumes = null;
		List<CIMInstance>	volumes = null;
		
		// Only the association ends and the sync state are requested, which is all that
		// getSynchronizedElements and the mirror helpers read.
		String[] SYNCHRONIZED_PROPERTIES = new String[] {"SyncedElement", "SystemElement", "SyncState"};
		
		try {
			
			repLogInstList = buildCIMInstanceList(
					getClient().associatorInstances(sysPath, 			
					CIM_PREFIX + "_AssociatedMemory", CIM_PREFIX + "_RemoteReplicationLog",
					"Dependent", null, false,						
					new String[]{"SystemName", "DeviceID"}));
			rvmVolumes = getSynchronizedElements(
					sysPath, 
					fetchInstances(CIM_PREFIX + "_RemoteMirrorSynchronized", CIM_NAMESPACE, SYNCHRONIZED_PROPERTIES));
			
			snapshotBaseVolumes = getSynchronizedElements(
					sysPath, 
					fetchInstances(CIM_PREFIX + "_SnapshotSynchronized", CIM_NAMESPACE, SYNCHRONIZED_PROPERTIES));
			
			snapshotVolumes = buildCIMInstanceList(
					getClient().associatorInstances(sysPath, 
							CIM_PREFIX + "_StorageSystemDevice",
							CIM_PREFIX + "_SnapshotVolume", "GroupComponent",
							null, false, null));
			
			volumeCopyVolumes = getSynchronizedElements(
					sysPath, 
					fetchInstances(CIM_PREFIX + "_VolumeCopySynchronized", CIM_NAMESPACE, SYNCHRONIZED_PROPERTIES));
					
			volumes = buildCIMInstanceList(
					getClient().associatorInstances(sysPath,
					CIM_PREFIX + "_StorageSystemDevice",
					CIM_PREFIX + "_StorageVolume", "GroupComponent",
					null, false, VOLUME_PROPERTIES));
				
		} catch (WBEMException e) {			
			CimUtils.convertToSanModelException(e);
		}
		
		List<Volume> volumeTargetList = new ArrayList<Volume>();
		ListIterator<CIMInstance> volumeInstListIter = volumes.listIterator();
		while (volumeInstListIter.hasNext()) {
				
			CIMInstance volumeInst = volumeInstListIter.next();
			
			if (!isRepositoryVolume(volumeInst, repLogInstList)
					&& !isSnapshotRepVolume(volumeInst, snapshotVolumes) 
					&& !isSnapshotVolumeOrBase(volumeInst, snapshotBaseVolumes)
					&& !isVolumeCopyTarget(volumeInst, volumeCopyVolumes)
					&& !isMirrorTargetVolume(volumeInst, rvmVolumes)) {
				
				Volume targetVolume = mkVolumeFromInst(volumeInst, rvmVolumes);
				volumeTargetList.add(targetVolume);
			}			
		}

		
		MappableObject source = cand.getSource();
		long sourceCapacity = source.getTotalSizeInBytes();
		long usableCapacity  = 0;

		// For a mirror source, the size compared is the usable size from getRvmUsableSize.
		// Example: a 100 GB source mirrored to an 80 GB target compares as 80 GB.
		if (source instanceof Volume) {
			Volume tempVol = (Volume) source;
			if (tempVol.getVolumeType() == VolumeType.mirrorSourceVolume) {
			usableCapacity = getRvmUsableSize(
					tempVol.getWwn(), rvmVolumes);
			} else if (tempVol.getVolumeType() == VolumeType.mirrorTargetVolume) {
				return cand;
		    }
		}
		
		if (usableCapacity > 0) {
			sourceCapacity = usableCapacity;
		}
		
		List<Volume> volumeTargetCandList = new ArrayList<Volume>();
		for (Volume targetVolume : volumeTargetList) {
			VolumeType targetVolumeType = targetVolume.getVolumeType();
			long targetCapacity = targetVolume.getTotalSizeInBytes();
			
			long targetUsableCapacity = 0;
			// The same substitution applies to targets that are mirror sources, so their usable
			// size, not their raw size, must cover the source.
			if (targetVolumeType == VolumeType.mirrorSourceVolume) {
				targetUsableCapacity = getRvmUsableSize(targetVolume.getWwn(), rvmVolumes);
				if (targetUsableCapacity > 0) {
					targetCapacity = targetUsableCapacity;
				}
			}
			
			if (source.getId().compareToIgnoreCase(targetVolume.getId()) != 0 &&
					sourceCapacity <= targetCapacity && 
					targetVolume.getStatus() == VolumeStatus.normal &&
					targetVolumeType != VolumeType.repositoryVolume) {
				volumeTargetCandList.add(targetVolume);
			}			
		}
				
		if (!volumeTargetCandList.isEmpty()) {
			cand.setTargetVolumes(volumeTargetCandList);
		}
		
		return cand;

	}	

	/**
	 * Copy type 4 is passed to AttachOrModifyReplica to set up a volume copy between the two
	 * volumes.
	 */
	public CIMObjectPath createVolumeCopy(CIMObjectPath sysPath, MappableObject sourceVolume, Volume targetVolume) throws SanModelException	{
		return attachOrModifyReplica(sysPath, sourceVolume, targetVolume, 4);

	}
	
	/**
	 * Passes the caller's copy type straight through to AttachOrModifyReplica.
	 */
	public CIMObjectPath createRemoteVolumeMirror(CIMObjectPath sysPath, Volume sourceVolume, Volume targetVolume, int copyType) throws SanModelException	{
		return attachOrModifyReplica(sysPath, sourceVolume, targetVolume, copyType);
	}
	
	// Snapshot
	public void deleteSnapshot(CIMObjectPath sysPath, Snapshot snapshot) throws SanModelException	{
		// With a null source, modifySynchronization uses the first synchronization whose
		// SyncedElement is this snapshot, then applies operation 2.
		modifySynchronization(sysPath,
				null, snapshot, 2);
	}
	
	public void disableSnapshot(CIMObjectPath sysPath, Snapshot snapshot) throws SanModelException {
		// Same lookup as deleteSnapshot, with operation 8.
		modifySynchronization(sysPath,
				null, snapshot, 8);
	}

	
	public void recreateSnapshot(CIMObjectPath sysPath, Snapshot snapshot) throws SanModelException	{
		// Same lookup as deleteSnapshot, with operation 4.
		modifySynchronization(
				sysPath, null, snapshot, 4);
	}
	
	// VolumeCopy
	public void startVolumeCopy(CIMObjectPath sysPath, MappableObject sourceVolume, Volume targetVolume) throws SanModelException	{
		// Volume copy operations use the synchronization whose SystemElement equals the source id:
		// start passes 12, stop 13 and remove 2.
		modifySynchronization(
				sysPath, sourceVolume, targetVolume, 12);
	}
	
	public void stopVolumeCopy(CIMObjectPath sysPath, MappableObject sourceVolume, Volume targetVolume) throws SanModelException {
		modifySynchronization(
				sysPath, sourceVolume, targetVolume, 13);			
	}
	
	public void removeVolumeCopy(CIMObjectPath sysPath, MappableObject sourceVolume, Volume targetVolume) throws SanModelException {
		modifySynchronization(
				sysPath, sourceVolume, targetVolume, 2);
	}
	
	// RVM
	public void suspendVolumeMirror(CIMObjectPath sysPath, Volume sourceVolume, Volume targetVolume) throws SanModelException {
		// Mirror operations use the same source-matched lookup: suspend passes 3, resync 4, reset
		// to sync 10, reset to async 11 and remove 2. Only resync returns the job path.
		modifySynchronization(
				sysPath, sourceVolume, targetVolume, 3);
	}	
	
	public CIMObjectPath resyncVolumeMirror(CIMObjectPath sysPath, Volume sourceVolume, Volume targetVolume) throws SanModelException {
		return modifySynchronization(
				sysPath, sourceVolume, targetVolume, 4);
	}
	
	public void  resetVolumeMirrorToSync(CIMObjectPath sysPath, Volume sourceVolume, Volume targetVolume) throws SanModelException {
		modifySynchronization(
				sysPath, sourceVolume, targetVolume, 10);			
	}
	
	public void  resetVolumeMirrorToAsync(CIMObjectPath sysPath, Volume sourceVolume, Volume targetVolume) throws SanModelException {
		modifySynchronization(
				sysPath, sourceVolume, targetVolume, 11);				
	}	
	
	public void removeVolumeMirror(CIMObjectPath sysPath, Volume sourceVolume, Volume targetVolume) throws SanModelException {
		modifySynchronization(
				sysPath, sourceVolume, targetVolume, 2);
	}

	
	/**
	 * Finds the CIM_StorageSynchronized instance that references synchedVolume as SyncedElement
	 * and calls ModifySynchronization on it with the given operation code. With a null source the
	 * first such instance is taken; otherwise it is the one whose SystemElement text equals the
	 * source id, ignoring case. If nothing matches, a null reference is sent. The Job output path
	 * is returned only when the provider reports the job-started code; otherwise the result is
	 * null.
	 */
	public CIMObjectPath modifySynchronization(CIMObjectPath sysPath,
			MappableObject sourceVolume, ManagedObject synchedVolume, int operation) throws SanModelException {
		
		String[] storageSyncProps = new String[]{"SystemElement", "SyncedElement"};
		CIMObjectPath jobPath = null;
		
		try {
			
			CIMInstance scs = getConfigurationService(sysPath);
			
					
			CIMArgument[] outArguments = new CIMArgument[1]; 
			UnsignedInteger32 rc = null;

			CIMObjectPath synchedVolumePath = new CIMObjectPath(synchedVolume.getId());
			
			CloseableIterator<CIMInstance> storageSynchrozizedIt =
				getClient().referenceInstances(synchedVolumePath, 
					"CIM_StorageSynchronized", "SyncedElement", 
					false, storageSyncProps);
		
			CIMObjectPath storageSynchPath = null;
			
			while (storageSynchrozizedIt.hasNext()) {
				

				if (sourceVolume == null) {
					CIMInstance storageSynchInst = storageSynchrozizedIt.next();
					storageSynchPath = storageSynchInst.getObjectPath();
					break;
				}
				
				CIMInstance storageSynchInst = storageSynchrozizedIt.next();
				String instanceProperty = 
					storageSynchInst.getProperty("SystemElement").getValue().toString();
				if (instanceProperty.compareToIgnoreCase(sourceVolume.getId().toString()) == 0) {
					storageSynchPath = storageSynchInst.getObjectPath();
					break;
				}
			}
			storageSynchrozizedIt.close();
			
			CIMArgument[] inArguments = 
				new CIMArgument[]{ new CIMArgument("Synchronization", 
										new CIMDataType(CIMDataType.REFERENCE, 1), storageSynchPath),
								   new CIMArgument("Operation", new CIMDataType(CIMDataType.UINT16, 1), new UnsignedInteger16(operation))
													
					};
			rc=(UnsignedInteger32)getClient().invokeMethod(scs.getObjectPath(), "ModifySynchronization", inArguments, outArguments);

			// Both plain success and job-started count as success; any other code is converted and
			// thrown.
			if (rc.compareTo(CIM_CONSTANTS.RETURN_CODE.OK) != 0 && rc.compareTo(CIM_CONSTANTS.RETURN_CODE.OK_JOB_STARTED) != 0) {
				throwConvertedException(rc.intValue());			
			}

			if (rc.compareTo(CIM_CONSTANTS.RETURN_CODE.OK_JOB_STARTED) == 0) {
				for (int i = 0; i < outArguments.length; i++) {
					if (outArguments[i].getName().equalsIgnoreCase("Job")) {
						jobPath = (CIMObjectPath) outArguments[i].getValue();
						break;
					}
				}
			}
			
		} catch (WBEMException e) {
			CimUtils.convertToSanModelException(e);
		}
		
		return jobPath;
	}
	
	/**
	 * Calls AttachOrModifyReplica with the source, target, copy type and a null goal, and returns
	 * the Job output path when one is present. Plain success and job-started are both accepted;
	 * other codes are converted and thrown.
	 */
	public CIMObjectPath attachOrModifyReplica(CIMObjectPath sysPath, 
			MappableObject sourceVolume, Volume targetVolume, int copyType) throws SanModelException {
		CIMObjectPath jobPath = null;
		
		try {
			CIMInstance scs = getConfigurationService(sysPath);
			CIMArgument[] outArguments = new CIMArgument[1]; 
			UnsignedInteger32 rc = null;
			
			CIMObjectPath sourceVolumePath = new CIMObjectPath(sourceVolume.getId());
			CIMObjectPath targetVolumePath = new CIMObjectPath(targetVolume.getId());
						
			CIMArgument[] inArguments =
				new CIMArgument[]{
						new CIMArgument("SourceElement", new CIMDataType(CIMDataType.REFERENCE,1), sourceVolumePath),
						new CIMArgument("TargetElement", new CIMDataType(CIMDataType.REFERENCE,1), targetVolumePath),
						new CIMArgument("CopyType", new CIMDataType(CIMDataType.UINT16,1), new UnsignedInteger16(copyType)),
						new CIMArgument("Goal", new CIMDataType(CIMDataType.REFERENCE,1), null),
					};
						
			rc=(UnsignedInteger32)getClient().invokeMethod(scs.getObjectPath(), "AttachOrModifyReplica", inArguments, outArguments);
			
			if (rc.compareTo(CIM_CONSTANTS.RETURN_CODE.OK) != 0
					&& rc.compareTo(CIM_CONSTANTS.RETURN_CODE.OK_JOB_STARTED) != 0) {
				throwConvertedException(rc.intValue());
			}
			
			for (int i = 0; i < outArguments.length; i++) {
				if (outArguments[i].getName().equalsIgnoreCase("Job")) {
					jobPath = (CIMObjectPath) outArguments[i].getValue();
					break;
				}
			}
			
		} catch (WBEMException e) {
			System.out.println("Exception id : " + e.getID());
			System.out.println("Exception: " + e.toString());
			CimUtils.convertToSanModelException(e);
		}
		
		return jobPath;

	}

	
	
	/**
	 * Creates a volume in poolPath. A goal setting carrying the segment size is made first.
	 * CreateOrModifyElementFromStoragePool then runs with the label, the volume element type, the
	 * goal, the pool and the size, and the TheElement output path is returned. The size is passed
	 * through its decimal text into a 64-bit unsigned value.
	 */
	public CIMObjectPath addVolume(CIMObjectPath sysPath,
			CIMObjectPath poolPath, 
			String label, 
			long size, 
			int segmentSize) throws SanModelException {
		
		CIMObjectPath volumePath = null;
		try {
			CIMArgument[] inArguments = null; 
			CIMArgument[] outArguments = new CIMArgument[3]; //to get back ret str, stor pool.
			UnsignedInteger32 rc = null;
			
			CIMInstance scs = getConfigurationService(sysPath);
			CIMInstance storageSetting = createStorageSettingForVolume(poolPath, segmentSize);
			
			inArguments = new CIMArgument[] { 
					new CIMArgument("ElementName",new CIMDataType(CIMDataType.STRING, 1),label),  
					new CIMArgument("ElementType",new CIMDataType(CIMDataType.UINT16, 1), CIM_CONSTANTS.STORAGE_CONFIG_SERVICE.TYPE.ELEMENT_TYPE_VOLUME),
					new CIMArgument("Goal", new CIMDataType(CIMDataType.REFERENCE, 1), storageSetting.getObjectPath()),
					new CIMArgument("InPool",new CIMDataType(CIMDataType.REFERENCE, 1), poolPath),
					new CIMArgument("Size",new  CIMDataType(CIMDataType.UINT64, 1), new UnsignedInteger64(Long.toString(size))),
					new CIMArgument("TheElement",new CIMDataType(CIMDataType.REFERENCE, 1), null) };				
			
			rc = (UnsignedInteger32) getClient().invokeMethod(scs.getObjectPath(), "CreateOrModifyElementFromStoragePool", inArguments, outArguments); 													
			// Both success and job-started read TheElement; any other code is converted and
			// thrown.
			if (rc.compareTo(CIM_CONSTANTS.RETURN_CODE.OK) == 0 || rc.compareTo(CIM_CONSTANTS.RETURN_CODE.OK_JOB_STARTED) == 0) {
				for (int i=0;i<outArguments.length;i++) {
					if (outArguments[i].getName().equalsIgnoreCase("TheElement")) {
						volumePath = (CIMObjectPath)outArguments[i].getValue();	
						break;
					}						
				}			
			} else {
				throwConvertedException(rc.intValue());
			}
						
		} catch (WBEMException e) {
			CimUtils.convertToSanModelException(e);
		}
		return volumePath;
	}
	
	
	
	/**
	 * Renames a volume through CreateOrModifyElementFromStoragePool. It passes the volume's
	 * current size, read from the server, so that only the name changes. The returned path stays
	 * null on every path through the method.
	 */
	public CIMObjectPath renameVolume(CIMObjectPath sysPath, CIMObjectPath volPath, String newLabel) throws SanModelException {
		
		CIMObjectPath volumePath = null;
		
		try {
			CIMArgument[] inArguments = null; 
			CIMArgument[] outArguments = new CIMArgument[3]; //to get back ret str, stor pool.
			UnsignedInteger32 rc = null;

			CIMInstance volInst = getClient().getInstance(volPath, true, true, VOLUME_PROPERTIES);

			Volume v  = mkVolumeFromInst(volInst, null);
			
			long newSize = v.getTotalSizeInBytes();


			CIMInstance scs = getConfigurationService(sysPath);

			inArguments = new CIMArgument[] { 
					new CIMArgument("ElementName",new CIMDataType(CIMDataType.STRING, 1),newLabel),
					new CIMArgument("ElementType",new CIMDataType(CIMDataType.UINT16, 1), CIM_CONSTANTS.STORAGE_CONFIG_SERVICE.TYPE.ELEMENT_TYPE_VOLUME),
					new CIMArgument("Size",new  CIMDataType(CIMDataType.UINT64, 1), new UnsignedInteger64(Long.toString(newSize))),	
					new CIMArgument("TheElement",new CIMDataType(CIMDataType.REFERENCE, 1), volPath) };	


			rc = (UnsignedInteger32) getClient().invokeMethod(scs.getObjectPath(), "CreateOrModifyElementFromStoragePool", inArguments, outArguments);  
			if (rc.compareTo(CIM_CONSTANTS.RETURN_CODE.OK) != 0 && rc.compareTo(CIM_CONSTANTS.RETURN_CODE.OK_JOB_STARTED) != 0){
				throwConvertedException(rc.intValue());
			}
		} catch (WBEMException e) {
			CimUtils.convertToSanModelException(e);
		}
		return volumePath;
	}
	
	/**
	 * Deletes a volume by returning it to its pool through ReturnToStoragePool; a nonzero return
	 * is converted and thrown.
	 */
	public void deleteVolume(CIMObjectPath sysPath, CIMObjectPath volumePath) throws SanModelException {
		CIMArgument[] inArguments = new CIMArgument[1]; 
		CIMArgument[] outArguments = new CIMArgument[1]; 
		UnsignedInteger32 rc = null;
		
		inArguments[0] = new CIMArgument("TheElement", new CIMDataType(CIMDataType.REFERENCE, 1), volumePath); 
		
		try {
			CIMInstance scs = getConfigurationService(sysPath);
			rc = (UnsignedInteger32) getClient().invokeMethod(scs.getObjectPath(), "ReturnToStoragePool", inArguments, outArguments);
			
			if (rc.intValue() != 0) {
				throwConvertedException(rc.intValue());
			}	
			
		} catch (WBEMException e) {
			CimUtils.convertToSanModelException(e);
		}
	}
	
	/**
	 * Deletes a pool through DeleteStoragePool on the system's configuration service; a nonzero
	 * return is converted and thrown.
	 */
	public void deletePool(CIMObjectPath sysPath, CIMObjectPath poolPath) throws SanModelException  {
		CIMArgument[] inArguments = new CIMArgument[1]; 
		CIMArgument[] outArguments = new CIMArgument[1]; 
		UnsignedInteger32 rc = null;		
								
		try {
			CIMInstance scs = getConfigurationService(sysPath);
			
			inArguments[0] = new CIMArgument("Pool", new CIMDataType(CIMDataType.REFERENCE, 1), poolPath); 
			rc = (UnsignedInteger32)getClient().invokeMethod(scs.getObjectPath(), "DeleteStoragePool", inArguments, outArguments);
			
			if (rc.intValue() != 0) {
				throwConvertedException(rc.intValue());
			}
		} catch (WBEMException e) {
			CimUtils.convertToSanModelException(e);
		}
		
	}
	
	/**
	 * Derives a setting instance with nine properties: six redundancy values chosen by RAID level,
	 * then encryption, then both stripe lengths set to the drive count. For a level other than
	 * zero, one, five or six, the first six slots stay null. Example: RAID 5 with 8 drives sets
	 * every redundancy value to ONE and both stripe lengths to 8.
	 */
	private CIMInstance convertRaidLevelToSettingsInst(CIMInstance setting, RaidLevel raid, int numOfDrives, boolean encryptDrives) {
		CIMProperty[] properties = new CIMProperty[9]; 
		
		switch (raid) {
		case zero:
			properties[0] = new CIMProperty("DataRedundancyGoal", CIMDataType.UINT16_T, CIM_CONSTANTS.STORAGE_SETTING.REDUNDANCY_VAL.ONE);
			properties[1] = new CIMProperty("DataRedundancyMax", CIMDataType.UINT16_T, CIM_CONSTANTS.STORAGE_SETTING.REDUNDANCY_VAL.ONE);
			properties[2] = new CIMProperty("DataRedundancyMin", CIMDataType.UINT16_T, CIM_CONSTANTS.STORAGE_SETTING.REDUNDANCY_VAL.ONE);
			properties[3] = new CIMProperty("PackageRedundancyGoal", CIMDataType.UINT16_T, CIM_CONSTANTS.STORAGE_SETTING.REDUNDANCY_VAL.ZERO);
			properties[4] = new CIMProperty("PackageRedundancyMax", CIMDataType.UINT16_T, CIM_CONSTANTS.STORAGE_SETTING.REDUNDANCY_VAL.ZERO);
			properties[5] = new CIMProperty("PackageRedundancyMin", CIMDataType.UINT16_T, CIM_CONSTANTS.STORAGE_SETTING.REDUNDANCY_VAL.ZERO);
			break;
		case one:
			properties[0] = new CIMProperty("DataRedundancyGoal", CIMDataType.UINT16_T, CIM_CONSTANTS.STORAGE_SETTING.REDUNDANCY_VAL.TWO);
			properties[1] = new CIMProperty("DataRedundancyMax", CIMDataType.UINT16_T, CIM_CONSTANTS.STORAGE_SETTING.REDUNDANCY_VAL.TWO);
			properties[2] = new CIMProperty("DataRedundancyMin", CIMDataType.UINT16_T, CIM_CONSTANTS.STORAGE_SETTING.REDUNDANCY_VAL.TWO);
			properties[3] = new CIMProperty("PackageRedundancyGoal", CIMDataType.UINT16_T, CIM_CONSTANTS.STORAGE_SETTING.REDUNDANCY_VAL.ONE);
			properties[4] = new CIMProperty("PackageRedundancyMax", CIMDataType.UINT16_T, CIM_CONSTANTS.STORAGE_SETTING.REDUNDANCY_VAL.ONE);
			properties[5] = new CIMProperty("PackageRedundancyMin", CIMDataType.UINT16_T, CIM_CONSTANTS.STORAGE_SETTING.REDUNDANCY_VAL.ONE);
			break;
		case five:
			properties[0] = new CIMProperty("DataRedundancyGoal", CIMDataType.UINT16_T, CIM_CONSTANTS.STORAGE_SETTING.REDUNDANCY_VAL.ONE);
			properties[1] = new CIMProperty("DataRedundancyMax", CIMDataType.UINT16_T, CIM_CONSTANTS.STORAGE_SETTING.REDUNDANCY_VAL.ONE);
			properties[2] = new CIMProperty("DataRedundancyMin", CIMDataType.UINT16_T, CIM_CONSTANTS.STORAGE_SETTING.REDUNDANCY_VAL.ONE);
			properties[3] = new CIMProperty("PackageRedundancyGoal", CIMDataType.UINT16_T, CIM_CONSTANTS.STORAGE_SETTING.REDUNDANCY_VAL.ONE);
			properties[4] = new CIMProperty("PackageRedundancyMax", CIMDataType.UINT16_T, CIM_CONSTANTS.STORAGE_SETTING.REDUNDANCY_VAL.ONE);
			properties[5] = new CIMProperty("PackageRedundancyMin", CIMDataType.UINT16_T, CIM_CONSTANTS.STORAGE_SETTING.REDUNDANCY_VAL.ONE);
			break;
		case six:
			properties[0] = new CIMProperty("DataRedundancyGoal", CIMDataType.UINT16_T, CIM_CONSTANTS.STORAGE_SETTING.REDUNDANCY_VAL.ONE);
			properties[1] = new CIMProperty("DataRedundancyMax", CIMDataType.UINT16_T, CIM_CONSTANTS.STORAGE_SETTING.REDUNDANCY_VAL.TWO);
			properties[2] = new CIMProperty("DataRedundancyMin", CIMDataType.UINT16_T, CIM_CONSTANTS.STORAGE_SETTING.REDUNDANCY_VAL.ONE);
			properties[3] = new CIMProperty("PackageRedundancyGoal", CIMDataType.UINT16_T, CIM_CONSTANTS.STORAGE_SETTING.REDUNDANCY_VAL.TWO);
			properties[4] = new CIMProperty("PackageRedundancyMax", CIMDataType.UINT16_T, CIM_CONSTANTS.STORAGE_SETTING.REDUNDANCY_VAL.TWO);
			properties[5] = new CIMProperty("PackageRedundancyMin", CIMDataType.UINT16_T, CIM_CONSTANTS.STORAGE_SETTING.REDUNDANCY_VAL.TWO);
			break;
		default:
			break;
		}
		UnsignedInteger16 enceyptVal = encryptDrives ? CIM_CONSTANTS.STORAGE_SETTING.ENCRYPT_VAL.ON
				: CIM_CONSTANTS.STORAGE_SETTING.ENCRYPT_VAL.OFF;
		properties[6] = new CIMProperty("Encryption",
				CIMDataType.UINT16_T, enceyptVal);
		properties[7] = new CIMProperty("ExtentStripeLength",
				CIMDataType.UINT16_T, new UnsignedInteger16(numOfDrives));
		properties[8] = new CIMProperty("ExtentStripeLengthMin",
				CIMDataType.UINT16_T, new UnsignedInteger16(numOfDrives));
		return setting.deriveInstance(properties);
	}
	
	/**
	 * Joins several per-system queries into DiskDrive objects. Each disk drive is matched to a
	 * disk extent by DeviceID, the extent to a parent pool by ParentStoragePool_InstanceID against
	 * InstanceID, and optionally to a storage pool by StoragePool_InstanceID, whose path becomes
	 * the volume group id. Drives with no matching extent or parent pool are left out. Spares are
	 * the extents reached through IsSpare from each redundancy set, kept as path strings.
	 */
	public List<DiskDrive> getDrives(CIMObjectPath storageSystem) throws SanModelException
	{
		List<DiskDrive> ret = new ArrayList<DiskDrive>();
		try {
			String[] props = {"Availability", "Description", "DeviceID",
					"Name", "NominalRotationRate", "OperationalStatus", "SerialNumber", "NominalRotationRate",
					"FDECapable", "FDEEnabled", "FDELocked"};				

			String[] extProps = {"BlockSize", "NumberOfBlocks",  "ExtentStatus", "HealthState",
					"OperationalStatus", "ParentStoragePool_InstanceID",  "StorageRedundancySet_InstanceID", "StoragePool_InstanceID",  "DeviceID"};
			String[] poolProps = {"ElementName", "PoolID"};
						
			CloseableIterator<CIMInstance> diskIt = getClient().associatorInstances(storageSystem, CIM_PREFIX + "_StorageSystemDevice", 
					"CIM_DiskDrive", "GroupComponent", null, false, props);
			
			CloseableIterator<CIMInstance> extentIt =  getClient().associatorInstances(storageSystem, CIM_PREFIX + "_StorageSystemDevice",
					CIM_PREFIX + "_DiskExtent", "GroupComponent", null, false, extProps);
			List<CIMInstance> diskExtentList = buildCIMInstanceList(extentIt);			
			extentIt.close();
			
			CloseableIterator<CIMInstance> parentStoragePoolIt = getClient().associatorInstances(storageSystem, CIM_PREFIX + "_HostedStoragePool",
					CIM_PREFIX + "_ParentStoragePool", "GroupComponent", null, false, poolProps);
			List<CIMInstance> parentStoragePoolList = buildCIMInstanceList(parentStoragePoolIt);
			parentStoragePoolIt.close();
			
			
			CloseableIterator<CIMInstance> storagePoolIt = getClient().associatorInstances(storageSystem, CIM_PREFIX + "_StoragePool",
					CIM_PREFIX + "_ParentStoragePool", "GroupComponent", null, false, poolProps);
			List<CIMInstance> storagePoolList = buildCIMInstanceList(storagePoolIt);
			
			storagePoolIt.close();
			
	
			CloseableIterator<CIMInstance> storageRedundIt = getClient().associatorInstances(storageSystem, CIM_PREFIX + "_HostedCollection",
					CIM_PREFIX + "_StorageRedundancySet", "Antecedent", null, false, new String[] {"RedundancyStatus", "TypeOfSet"});
						
			List<String> spareList = new ArrayList<String>();
			
			while (storageRedundIt.hasNext()) {
				CIMInstance storageRedundancyInst = storageRedundIt.next();			
				
				CloseableIterator<CIMInstance> isSpareIt = getClient().associatorInstances(storageRedundancyInst.getObjectPath(), CIM_PREFIX + "_IsSpare",
						CIM_PREFIX + "_DiskExtent", "Dependent", null, false, extProps);
				
				while (isSpareIt.hasNext()) {
					CIMInstance inst = isSpareIt.next();
					CIMObjectPath path = inst.getObjectPath();
					spareList.add(path.toString());	
				}	
				isSpareIt.close();		
			}
			
			storageRedundIt.close();
		
			// The drive iterator stays open while the other queries run and is read only once the
			// spare list is complete, because makeDrive needs that list.
			while (diskIt.hasNext()) {
				CIMInstance diskInst =  diskIt.next();
				CIMInstance extentInst = 
					matchProperties(diskInst, "DeviceID", diskExtentList, "DeviceID");
				
				if (extentInst != null)
				{
					CIMInstance parentPoolInst = 
							matchProperties(extentInst, "ParentStoragePool_InstanceID", parentStoragePoolList, "InstanceID");
				
					if (parentPoolInst != null) {
						DiskDrive d = makeDrive(diskInst, extentInst, parentPoolInst, spareList);
						ret.add(d);

						CIMInstance storagePoolInst = matchProperties(extentInst, "StoragePool_InstanceID", storagePoolList, "InstanceID");
						// This must come after makeDrive, which resets the volume group id to
						// null.
						if (storagePoolInst != null) {
							d.setVolGroupId(storagePoolInst.getObjectPath().toString());
						}						
					}				
				}
			}
			
			diskIt.close();
	
		} catch (WBEMException e) {
			convertToSanModelException(e);
		}
		return ret;
	}

	/**
	 * Fills a DiskDrive from the drive, its extent and its parent pool. The extent path is stored
	 * as both the storageextent and de cookies, and the parent pool path as pp; addPool reads
	 * these back. A drive whose extent path is in spareList is a hot spare and is also marked
	 * unavailable. A drive whose first ExtentStatus entry is 13 is flagged as a used hot spare.
	 */
	private DiskDrive makeDrive(CIMInstance inst, CIMInstance extentInst, CIMInstance parentPoolInst, List<String> spareList) {
		DiskDrive d = new DiskDrive();

		d.putCookie("storageextent", extentInst.getObjectPath().toString());
		d.putCookie("pp", parentPoolInst.getObjectPath().toString());

		String extentString = extentInst.getObjectPath().toString();

		d.putCookie("de", extentString);
		String typeString = parentPoolInst.getProperty("PoolId").getValue()
				.toString().toLowerCase();
		String elementName = parentPoolInst.getProperty("ElementName")
				.getValue().toString().toLowerCase();

		DriveType driveType;
		// The type comes from the lowercased parent pool PoolId, refined by 'ssd' in its
		// ElementName for SATA and fibre. Example: PoolId 'SATA_x' with ElementName 'SSD pool'
		// gives sataSSD. The tests run in order, so an id containing both 'sas' and 'fib' counts
		// as SAS.
		if (typeString.contains("sata")) {
			if (elementName.contains("ssd")) {
				driveType = DriveType.sataSSD;
			} else {
				driveType = DriveType.sata;
			}
		} else if (typeString.contains("sas")) {
			driveType = DriveType.sas;
		} else if (typeString.contains("fib")) {
			if (elementName.contains("ssd")) {
				driveType = DriveType.fibreSSD;
			} else {
				driveType = DriveType.fibre;
			}
		} else if (typeString.contains("520b")) {
			driveType = DriveType.fibre520b;
		} else {
			driveType = DriveType.unknown;
		}
		d.setDriveType(driveType);

		d.setId(inst.getObjectPath().toString());
		String nameField = inst.getProperty("Name").getValue().toString()
				.toLowerCase();

		// The Name must contain 'tray' before 'slot'. Example: 'Tray 2 Slot 11' lowercases to
		// 'tray 2 slot 11', giving tray 2 and slot 11; a missing marker or a non-numeric part
		// throws.
		int trayIndex = nameField.indexOf(TRAY_TAG);
		int slotIndex = nameField.indexOf(SLOT_TAG);
		String trayString = nameField.substring(
				trayIndex + TRAY_TAG.length(), slotIndex).trim();
		String slotString = nameField.substring(slotIndex + SLOT_TAG.length())
				.trim();
		int trayId = Integer.parseInt(trayString);
		int slotId = Integer.parseInt(slotString);
		d.setTrayNumber(trayId);
		d.setSlotNumber(slotId);
		
		Boolean fdeCapable = (Boolean)  inst.getProperty("FDECapable").getValue();
		Boolean fdeEnabled = (Boolean) inst.getProperty("FDEEnabled").getValue();
		Boolean fdeLocked = (Boolean) inst.getProperty("FDELocked").getValue();
		d.setFdeCapable(fdeCapable);
		d.setFdeEnabled(fdeEnabled);
		d.setFdeLocked(fdeLocked);
		
		DriveStatus status;

		// Any failure reading or mapping the status, including a missing property or an empty
		// array, gives unknown instead of failing the drive.
		try {
			UnsignedInteger16[] cimstatus = (UnsignedInteger16[]) inst.getProperty("OperationalStatus").getValue();
			status = convertStatus(cimstatus[0]);
		} catch (Throwable t) {
			status = DriveStatus.unknown;
		}
		d.setStatus(status);
		String description = inst.getProperty("Description").getValue()
				.toString().toLowerCase();

		// A drive counts as available when its Description contains 'unassigned'; the spare check
		// below overrides this.
		boolean available = description.indexOf("unassigned") != -1;
		UnsignedInteger64 blkkSize = (UnsignedInteger64) extentInst
				.getProperty("BlockSize").getValue();
		UnsignedInteger64 blkCount = (UnsignedInteger64) extentInst
				.getProperty("NumberOfBlocks").getValue();
		// Capacity is NumberOfBlocks times BlockSize from the extent, not from the drive.
		long size = blkCount.longValue() * blkkSize.longValue();
		d.setAvailable(available);
		d.setCapacity(size);

		Object val;
		CIMProperty<?> prop = inst.getProperty("SerialNumber");
		val = prop.getValue();
		String sn = val == null ? "" : val.toString();
		d.setSerialNumber(sn);

		UnsignedInteger16 value = (UnsignedInteger16) inst.getProperty(
				"NominalRotationRate").getValue();
		if (value != null) {
			d.setSpeed(value.intValue());
		}
		UnsignedInteger16[] extentStatus = (UnsignedInteger16[]) extentInst.getProperty("ExtentStatus").getValue();
		boolean hotSpareInUse = extentStatus[0].intValue() == 13;

		String extCop = extentInst.getObjectPath().toString();

		d.setUsedHotSpare(hotSpareInUse);
		
		if (spareList != null && spareList.indexOf(extCop) != -1) {
			d.setHotSpare(true);
			d.setAvailable(false);
		} else {
			d.setHotSpare(false);
		}
		d.setVolGroupId(null);
		return d;
	}
	
	/**
	 * Returns the volumes allocated from poolPath, each with mirror data from every
	 * RemoteMirrorSynchronized pair in the pool's namespace. The pool path string must match one
	 * of the system's pools, ignoring case; otherwise the result is null rather than an empty
	 * list.
	 */
	public List<Volume> fetchVolumesForPool(CIMObjectPath sysPath, CIMObjectPath poolPath) throws SanModelException {

		List<Volume> ret = null;		

		String[] props = {"StorageSystem_Name"};
		boolean validPool = false;
		
		try {
			CloseableIterator<CIMInstance> poolIt = getClient()
					.associatorInstances(sysPath, CIM_PREFIX + "_HostedStoragePool",
							CIM_PREFIX + "_StoragePool", "GroupComponent",
							null, false, props);

			while (poolIt.hasNext()) {
				CIMInstance poolInst = poolIt.next();
				// Pool paths are compared as whole strings ignoring case, so poolPath must be in
				// the same string form the provider returns.
				if (poolInst.getObjectPath().toString().compareToIgnoreCase(poolPath.toString()) == 0) {
					validPool = true;
					break;
				}
			}
		} catch (WBEMException e) {
			CimUtils.convertToSanModelException(e);
		}

		
		if (!validPool) {
			return ret;
		}
		
		try {
						
			CIMObjectPath assocPath = new CIMObjectPath(
					CIM_PREFIX + "_RemoteMirrorSynchronized",
					poolPath.getNamespace());

			// All mirror pairs in the namespace are loaded once, so each volume's mirror lookup is
			// done in memory.
			CloseableIterator<CIMInstance> rvmIt = getClient().enumerateInstances(assocPath, true, false,true, null);
			List<CIMInstance> rvmVolumes = buildCIMInstanceList(rvmIt);

			CloseableIterator<CIMInstance> it = getClient().associatorInstances(
					poolPath, "CIM_AllocatedFromStoragePool",
					CIM_PREFIX + "_StorageVolume", "Antecedent", null, true, VOLUME_PROPERTIES);
			ret = mkVolumeList(it, rvmVolumes);
			
			it.close();
	

		} catch (WBEMException e) {
			CimUtils.convertToSanModelException(e);
		}

		return ret;
	}
	private void example(CIMObjectPath storageSystem) throws WBEMException
	{
		   WBEMClient client = getClient();				
			   
		CloseableIterator<CIMInstance> poolIt = client.
				associatorInstances(storageSystem,	"CIM_HostedStoragePool", "CIM_StoragePool", "GroupComponent", null, false, null);
		while (poolIt.hasNext())
		{
			CIMInstance poolInst = poolIt.next();
			StoragePool p = new StoragePool();
			p.setId(poolInst.getObjectPath().toString());
			CIMProperty prop = poolInst.getProperty("ElementName");
			String s = prop.getValue().toString();
		}
		poolIt.close();
		}
	
	/**
	 * Builds one StoragePool per pool hosted by the system. Used space is TotalManagedSpace minus
	 * RemainingManagedSpace, the state comes from the first OperationalStatus entry, and the
	 * poolid cookie is the InstanceID text after its last underscore. Example: a total of 1000 and
	 * remaining 400 give used 600, and InstanceID 'A_B_7' gives poolid '7'.
	 */
	public List<StoragePool> fetchPools(CIMObjectPath storageSystem) throws SanModelException	
	{	
		List<StoragePool> ret = new ArrayList<StoragePool>();
		
		String[] props = null;
		
		try {
		
			CloseableIterator<CIMInstance> poolIt = getClient()
				.associatorInstances(storageSystem, CIM_PREFIX + "_HostedStoragePool",
						CIM_PREFIX + "_StoragePool", "GroupComponent", null, false, props);
		
		
		while (poolIt.hasNext()) {
			CIMInstance	poolInst = poolIt.next();
			StoragePool p = new StoragePool();
			p.setId(poolInst.getObjectPath().toString());
			String s = poolInst.getProperty("ElementName").getValue().toString();
			p.setName(s);
			
			s = poolInst.getProperty("RaidLevel").getValue().toString();

			RaidLevel rl = convertRaidLevel(s);
			p.setRaidLevel(rl);
			s =	poolInst.getProperty("Name").getValue().toString();
			
			UnsignedInteger64 avaialbleSpace = (UnsignedInteger64) poolInst.getProperty("RemainingManagedSpace").getValue();
			UnsignedInteger64 totalSpace = (UnsignedInteger64) poolInst.getProperty("TotalManagedSpace").getValue();
			p.setTotalRaidedSpace(totalSpace.longValue());
			p.setUsedSpace(totalSpace.longValue() - avaialbleSpace.longValue());
			UnsignedInteger16[] opStatus = (UnsignedInteger16[]) poolInst.getProperty("OperationalStatus").getValue();
			VolumeGroupState state;
		
			// 2 maps to complete, 3 to degraded and 6 to failed; 10 and any other code give
			// unknown.
			switch(opStatus[0].intValue()) {
				case 2:
					state = VolumeGroupState.complete;
					break;
				case 3:
					state = VolumeGroupState.degraded;
					break;
				case 6:
					state = VolumeGroupState.failed;
					break;
				case 0xa:
					state = VolumeGroupState.unknown;
					break;
				default:
					state = VolumeGroupState.unknown;	
			}
			p.setState(state);
			poolInst.getProperty("SecurityType");
			String poolId = poolInst.getProperty("InstanceID").getValue().toString();
			
			int lastIndex = poolId.lastIndexOf('_');
			// Without an underscore, the whole InstanceID is used.
			if (lastIndex > -1) {
				poolId = poolId.substring(lastIndex +1);
			}
			p.putCookie("poolid", poolId);
			ret.add(p);
		}
		poolIt.close();
		
		} catch (WBEMException e) {
			convertToSanModelException(e);
		}
		
		return ret;
	}
	
	/**
	 * Lists the free extents of one pool, each sized BlockSize times ConsumableBlocks. poolId is
	 * the pool's full object path string and must match one of the system's pools, ignoring case;
	 * otherwise an empty list is returned.
	 */
	public List<FreeExtent> fetchFreeExtentsForPool(CIMObjectPath sysPath, String poolId) throws SanModelException {
		
		List<FreeExtent> ret = new ArrayList<FreeExtent>();
				
		String[] props = {"StorageSystem_Name"};
		boolean validPool = false;
		
		try {
			CloseableIterator<CIMInstance> poolIt = getClient()
					.associatorInstances(sysPath, CIM_PREFIX + "_HostedStoragePool",
							CIM_PREFIX + "_StoragePool", "GroupComponent",
							null, false, props);

			while (poolIt.hasNext()) {
				CIMInstance poolInst = poolIt.next();
				if (poolInst.getObjectPath().toString().compareToIgnoreCase(poolId) == 0) {
					validPool = true;
					break;
				}
			}
		} catch (WBEMException e) {
			CimUtils.convertToSanModelException(e);
		}

		
		if (!validPool) {
			return ret;
		}
		
		try {
		
			CloseableIterator<CIMInstance> freeIt = getClient().associatorInstances(new CIMObjectPath(poolId), 
					"CIM_AssociatedRemainingExtent",
					CIM_PREFIX + "_FreeExtent",
					"GroupComponent",
					null, true, new String[] {"ConsumableBlocks", "BlockSize"});
		
			while (freeIt.hasNext()) {
				CIMInstance freeInst = freeIt.next();
				
				UnsignedInteger64 blocks = (UnsignedInteger64) freeInst.getProperty("ConsumableBlocks").getValue();
				UnsignedInteger64 blockSize = (UnsignedInteger64) freeInst.getProperty("BlockSize").getValue();
				long size = blockSize.longValue() * blocks.longValue();
				
				FreeExtent x = new FreeExtent(freeInst.getObjectPath().toString(), size);
				x.setPoolId(poolId);
				ret.add(x);
			}
			
			freeIt.close();
		} catch (WBEMException e) {
			CimUtils.convertToSanModelException(e);
		}
		
		return ret;
	}
	
	/**
	 * Builds a Host for each host collection on the system, with its ports and host group. The
	 * host type name is found by parsing the last colon segment of HostTypeID as an integer and
	 * matching it by index against fetchHostTypes; a parse failure or no match leaves it empty.
	 * The sr cookie is the last colon segment of InstanceID.
	 */
	public List<Host> fetchHosts(CIMObjectPath storageSystem) throws SanModelException {
		List<Host> ret = new ArrayList<Host>();	
		List<HostType> hostTypes = fetchHostTypes(storageSystem);	
		
		try {
			String[] props = { "InstanceID", "ElementName", "HostTypeID" };

			CloseableIterator<CIMInstance> hostIt = getClient()
					.associatorInstances(storageSystem, "CIM_HostedCollection",
							CIM_PREFIX + "_Host", "Antecedent", null, false,
							props);

			while (hostIt.hasNext()) {
				CIMInstance hostInst = hostIt.next();
				String hostPathId = hostInst.getObjectPath().toString();
				String hostInstId = hostInst.getProperty("InstanceID")
						.getValue().toString();
				String[] instIdParts = hostInstId.split(":");
				String hostSR = instIdParts[instIdParts.length - 1];
				String name = hostInst.getProperty("ElementName").getValue()
						.toString();

				String hostTypeId = hostInst.getProperty("HostTypeID").getValue()
						.toString();
				String[] idParts = hostTypeId.split(":");

				String hostType = "";
				try {
					int hostTypeCode = Integer.parseInt(idParts[idParts.length - 1]);
					
					for (HostType ht : hostTypes) {
						if (ht.getIndex() == hostTypeCode) {
							hostType = ht.getName();
							break;
						}
					}
				} catch (Throwable t) {

				}

				String[] portProps = { "ClusterID", "ElementName", "StorageID",
						"IDType" };

				CloseableIterator<CIMInstance> portIt = getClient()
						.associatorInstances(hostInst.getObjectPath(),
								"CIM_MemberOfCollection",
								CIM_PREFIX + "_HostInitiatorPort", null, null,
								true, portProps);

				String hostGroupId = null;

				List<HbaPort> ports = new ArrayList<HbaPort>();

				while (portIt.hasNext()) {
					CIMInstance portInst = portIt.next();
					String portName = portInst.getProperty("ElementName")
							.getValue().toString();

					UnsignedInteger16 value = (UnsignedInteger16) portInst
							.getProperty("IDType").getValue();
					int portType = value.intValue();
					String storageId = portInst.getProperty("StorageID")
							.getValue() != null ? portInst
							.getProperty("StorageID").getValue().toString()
							: "N/A";

					// IDType 0 or 2 yields a fibre port, 3 a SAS port and 5 an iSCSI port. Other
					// types add no port but still take part in the host group lookup.
					switch (portType) {
					case 0:
					case 2:
						FibreHbaPort p = new FibreHbaPort(portInst
								.getObjectPath().toString(), "", storageId,
								portName);
						ports.add(p);
						break;
					case 3:
						SasHbaPort p2 = new SasHbaPort(portInst.getObjectPath()
								.toString(), storageId, portName);
						ports.add(p2);
						break;
					case 5:
						IScsiHbaPort p3 = new IScsiHbaPort(portInst.getObjectPath()
								.toString(), storageId, portName);
						ports.add(p3);
						break;
					default:
						break;
					}

					String[] clusterProps = {"ElementName", "InstanceID"};
					CloseableIterator<CIMInstance> clusterIt =
						getClient().associatorInstances(portInst.getObjectPath(), 
								"CIM_MemberOfCollection", CIM_PREFIX + "_Cluster",
								"Member", null, 
								true, clusterProps);
					
					// Each port that belongs to a cluster overwrites the host group id, so the
					// last such port decides; ports in no cluster leave it as it was.
					if (clusterIt.hasNext()) {
						CIMInstance cluserInst = clusterIt.next();
						hostGroupId = cluserInst.getObjectPath().toString();
					}
					clusterIt.close();
				}
				
				portIt.close();
				
				Host h = new Host(hostPathId, name, hostType, hostGroupId);
				h.putCookie("sr", hostSR);
				h.setPorts(ports);
				ret.add(h);
			}
			
			hostIt.close();

		} catch (WBEMException e) {
			CimUtils.convertToSanModelException(e);
		}

		return ret;

	}

	/**
	 * Builds a HostGroup per cluster on the system. A group named 'Default Group', in any case, is
	 * flagged as the default, and the sr cookie is the last colon segment of InstanceID.
	 */
	public List<HostGroup> fetchHostGroups(CIMObjectPath storageSystem) throws SanModelException {

		List<HostGroup> ret = new ArrayList<HostGroup>();
		
		try {
			String[] props = {"ElementName", "InstanceID"};
			CloseableIterator<CIMInstance> clusterIt = 
				getClient().associatorInstances(storageSystem, "CIM_HostedCollection",
					CIM_PREFIX + "_Cluster", "Antecedent",	
					null, true, props);
	
			while (clusterIt.hasNext()) {
				CIMInstance cluserInst = clusterIt.next();
				String name = cluserInst.getProperty("ElementName").getValue().toString();
				boolean isDefault = "Default Group".equalsIgnoreCase(name);
				String instanceId = cluserInst.getProperty("InstanceID").getValue().toString();
				String[] instParts = instanceId.split(":");
				String sr = instParts[instParts.length - 1];
				String id = cluserInst.getObjectPath().toString();
				HostGroup hg = new HostGroup(id, name);
				hg.setDefaultGroup(isDefault);
				hg.putCookie("sr", sr);
				ret.add(hg);				
			}
			
			clusterIt.close();
		
		} catch (WBEMException e) {
			CimUtils.convertToSanModelException(e);
		}
				
		return ret;
	}
	
	/**
	 * Returns the system's snapshots: all of them when vol is null, otherwise only those whose
	 * BaseVolumeName equals the volume's WWN, ignoring case.
	 */
	public List<Snapshot> fetchSnapshots(CIMObjectPath storageSystem, Volume vol) throws SanModelException {
		List<Snapshot> ret = new ArrayList<Snapshot>();
		
		try {
			String[] props = { "Name", "ElementName", "DeviceID", "OperationalStatus", "BaseVolumeName",
					"BlockSize", "ConsumableBlocks", "Lun_Numbers",
					"ISASSIGNED", "View_DeviceIDs" };
			CloseableIterator<CIMInstance> volIt = getClient()
					.associatorInstances(storageSystem,	CIM_PREFIX + "_StorageSystemDevice",
							CIM_PREFIX + "_SnapshotVolume", "GroupComponent", null,
							false, props);

			while (volIt.hasNext()) {
				CIMInstance next = volIt.next();
				if (vol != null) {
					String baseVolDeviceId = next.getProperty("BaseVolumeName").getValue().toString();
					if (baseVolDeviceId.equalsIgnoreCase(vol.getWwn())) {
						Snapshot v = makeSnapFromInst(next);
						ret.add(v);
					}
				} else {
					Snapshot v = makeSnapFromInst(next);
					ret.add(v);
				}
			}

			volIt.close();
		} catch (WBEMException e) {
			CimUtils.convertToSanModelException(e);
		}
							
		return ret;
	}
	
	
	/**
	 * Builds an AccessVolume per access volume on the system. SystemName becomes its WWN, and the
	 * sr cookie is the DeviceID without its leading CIM_PREFIX and colon; with prefix 'P',
	 * DeviceID 'P:0F' gives '0F'. The DeviceID must be at least that long.
	 */
	public List<AccessVolume> fetchAccessVolunmes(CIMObjectPath storageSystem) throws SanModelException {
		
		List<AccessVolume> ret = new ArrayList<AccessVolume>();
		try {
			String[] props = { "SystemName", "ElementName", "DeviceID" };
			CloseableIterator<CIMInstance> volIt = getClient()
					.associatorInstances(storageSystem,	CIM_PREFIX + "_StorageSystemDevice",
							CIM_PREFIX + "_AccessVolume", "GroupComponent", null, false, props);

			while (volIt.hasNext()) {
				CIMInstance next = volIt.next();
				String id = next.getObjectPath().toString();
				String wwn = next.getProperty("SystemName").getValue().toString();
				String name = next.getProperty("ElementName").getValue().toString();
				String symbolRef = next.getProperty("DeviceID").getValue().toString();
						
				String cimPrefix = CIM_PREFIX + ":";
				
				symbolRef = symbolRef.substring(cimPrefix.length());
				
				AccessVolume v = new AccessVolume(id, wwn, name);
				v.putCookie("sr", symbolRef);
				ret.add(v);
			}
			volIt.close();
		} catch (WBEMException e) {
			convertToSanModelException(e);
		}
							
		return ret;
	}

	
	/**
	 * Returns every storage volume on the system, each with mirror type and status taken from all
	 * RemoteMirrorSynchronized pairs in the system's namespace.
	 */
	public List<Volume> fetchVolumesForArray(CIMObjectPath storageSystem)
			throws SanModelException {

		List<Volume> ret = null;
		try {
			
			CIMObjectPath assocPath = new CIMObjectPath(
					CIM_PREFIX + "_RemoteMirrorSynchronized",
					storageSystem.getNamespace());
			
			CloseableIterator<CIMInstance> rvmIt = getClient().enumerateInstances(assocPath, true, false, true, null);
			List<CIMInstance> rvmVolumes = buildCIMInstanceList(rvmIt);
			
			String[] props = VOLUME_PROPERTIES;

			CloseableIterator<CIMInstance> volIt = getClient()
					.associatorInstances(storageSystem,
							CIM_PREFIX + "_StorageSystemDevice",
							CIM_PREFIX + "_StorageVolume", "GroupComponent",
							null, false, props);

			ret = mkVolumeList(volIt, rvmVolumes);

			volIt.close();

		} catch (WBEMException e) {
			convertToSanModelException(e);
		}

		return ret;
	}

	/**
	 * Drains the iterator into volumes, building each with the given mirror list; the caller
	 * closes the iterator.
	 */
	private List<Volume> mkVolumeList(final CloseableIterator<CIMInstance> volIt, List<CIMInstance> rvmList) {

		List<Volume> ret = new ArrayList<Volume>();
		while (volIt.hasNext()) {
			CIMInstance volInst = volIt.next();
			Volume v = mkVolumeFromInst(volInst, rvmList);
			ret.add(v);
		}
		return ret;
	}

	/**
	 * Same as the two-argument form, with no mirror data.
	 */
	private List<Volume> mkVolumeList(final CloseableIterator<CIMInstance> volIt) {
		return mkVolumeList(volIt, null);
	}

	/**
	 * Maps a volume OperationalStatus code: 2 gives normal, 3 degraded, 6 failed, 10 offline and
	 * anything else unknown. isValidCandVolume relies on 2 being the only code that gives normal.
	 */
	public static VolumeStatus convertVolumeStatus(final int cimStatus) {
		VolumeStatus ret;
		switch (cimStatus) {
		case 2:
			ret = VolumeStatus.normal;
			break;
		case 3:
			ret = VolumeStatus.degraded;
			break;
		case 6:
			ret = VolumeStatus.failed;
			break;
		case 10:
			ret = VolumeStatus.offline;
			break;
		default:
			ret = VolumeStatus.unknown;
			break;
		}

		return ret;
	}

	/**
	 * Maps a SyncState code: 5 gives synching, 6 normal, 11 unsynched, 12 failed, 13 suspended and
	 * anything else unknown.
	 */
	public static MirrorStatus convertMirrorStatus(final int cimStatus) {
		MirrorStatus ret;
		switch (cimStatus) {
		case 5:
			ret = MirrorStatus.synching;
			break;
		case 6:
			ret = MirrorStatus.normal;
			break;
		case 11:
			ret = MirrorStatus.unsynched;
			break;
		case 12:
			ret = MirrorStatus.failed;
			break;
		case 13:
			ret = MirrorStatus.suspended;
			break;
		default:
			ret = MirrorStatus.unknown;
			break;
		}

		return ret;
	}

	/**
	 * Matches the provider's RAID text exactly and with case, so 'raid5' or null map to unknown.
	 */
	RaidLevel convertRaidLevel(final String s)
	{
		RaidLevel rl;
		if ("RAID0".equals(s)) {
			rl = RaidLevel.zero;
		} else if ("RAID1".equals(s)) {
			rl = RaidLevel.one;
		} else if ("RAID3".equals(s)) {
			rl = RaidLevel.three;
		} else if ("RAID5".equals(s)) {
			rl = RaidLevel.five;
		} else if ("RAID6".equals(s)) {
			rl = RaidLevel.six;
		} else {
			rl = RaidLevel.unknown;
		}
		
		return rl;		
	}
	
	/**
	 * Builds host types from the system's initiator setting data. The index is the text between
	 * the last colon and the last double quote of the InstanceID property's string form, parsed as
	 * an integer. The name is ElementName with as many leading characters removed as 'Host Type '
	 * has, so 'Host Type Linux' gives 'Linux'. An entry that fails to parse is skipped.
	 */
	public List<HostType> fetchHostTypes(CIMObjectPath path) throws SanModelException {
		List<HostType> ret = new ArrayList<HostType>();
		
		String hostTypeCode = "Unknown";
		String prefix = "Host Type ";
		
		try {
			CloseableIterator<CIMInstance> it = getClient()
					.associatorInstances(path,
							CIM_PREFIX + "_InitiatorElementSettingData",
							CIM_PREFIX + "_InitiatorSettingData",
							"ManagedElement", null, true, null);

			while (it.hasNext()) {
				CIMInstance next = it.next();

				try {
					String instId = next.getProperty("InstanceID").toString();
					int quoteIndex = instId.lastIndexOf("\"");
					int startIndex = instId.lastIndexOf(":") + 1;
					String candicateId = instId.substring(startIndex,
							quoteIndex);
					int index = Integer.valueOf(candicateId);

					String nameCode = (String) next.getProperty("ElementName")
							.getValue();
					
					int prefixIndex = nameCode.lastIndexOf(prefix);

					// hostTypeCode is declared outside the loop, so an ElementName without the
					// prefix reuses the name from the previous entry, or 'Unknown' for the first
					// entry.
					if (prefixIndex >= 0) {
						hostTypeCode = nameCode.substring(
								prefix.length(), nameCode.length());
					}

					ret.add(new HostType(hostTypeCode, index));
				} catch (Throwable t) {

				}
			}

		} catch (WBEMException e) {
			CimUtils.convertToSanModelException(e);
		}
		
		return ret;
		
	}
	
	/**
	 * Uses the same tray parsing as getTrays, but WBEM errors reach the caller directly and
	 * per-tray failures are printed instead of logged.
	 */
	public List<Tray> fetchTrays(CIMObjectPath array) throws WBEMException {
		List<Tray> ret = new ArrayList<Tray>();
		CloseableIterator<CIMInstance> it = getClient().associatorInstances(
				array, null, CIM_PREFIX + "_Enclosure", null, null, 
				true, null);

		int count = 0;

		final int elementNamePrefixLen = "Enclosure ".length();
		while (it.hasNext()) {
			++count;
			try {
				CIMInstance next = it.next();
				CIMProperty<?> serialProp = next.getProperty("SerialNumber");
				String serial = serialProp.getValue().toString();
				String elemName = next.getProperty("ElementName")
						.getValue().toString();

				String trayNumString = elemName
						.substring(elementNamePrefixLen);

				int trayId = Integer.parseInt(trayNumString);
				Tray x = new Tray(next.getObjectPath().toString());
				x.setSerialNumber(serial);
				x.setTrayId(trayId);
				ret.add(x);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * Fetches the mappings of each volume on the system with one request per volume and keeps only
	 * the first, so a volume mapped to several hosts contributes a single entry.
	 */
	public List<LunMapping> fetchLunMappings(CIMObjectPath storageSystem) throws SanModelException {
		List<LunMapping> lunMappings = new ArrayList<LunMapping>();	
				
		try {
			
			CloseableIterator<CIMInstance> volIt = getClient()
					.associatorInstances(storageSystem, CIM_PREFIX + "_StorageSystemDevice",
							CIM_PREFIX + "_StorageVolume", null, null,
							false, new String[0]);
			while (volIt.hasNext()) {
				CIMInstance volInst = volIt.next();
				List<LunMapping> volLunMapping = 
						fetchLunMapping(volInst.getObjectPath());
				if (!volLunMapping.isEmpty()) {
					lunMappings.add(volLunMapping.get(0));
				}
			}
			volIt.close();
		} catch (WBEMException e) {
			CimUtils.convertToSanModelException(e);
		}
	
		return lunMappings;
	}
	
	/**
	 * Gathers every mapping of every volume from the volume's own LUN properties through
	 * mkVolumeFromInst, using one volume query instead of one request per volume.
	 */
	public List<LunMapping> fetchLunMappings2(CIMObjectPath storageSystem) throws SanModelException {
		List<LunMapping> lunMappings = new ArrayList<LunMapping>();	
				
		try {
			
			CloseableIterator<CIMInstance> volIt = getClient()
					.associatorInstances(storageSystem, CIM_PREFIX + "_StorageSystemDevice",
							CIM_PREFIX + "_StorageVolume", null, null,
							false, VOLUME_PROPERTIES);
			while (volIt.hasNext()) {
				CIMInstance volInst = volIt.next();
				Volume v = mkVolumeFromInst(volInst, null);
				
				lunMappings.addAll(v.getListOfMappings());				
			}
			volIt.close();
		} catch (WBEMException e) {
			CimUtils.convertToSanModelException(e);
		}
	
		return lunMappings;

	}

	/**
	 * Concatenates the mappings of each object in order; a null list gives an empty result.
	 */
	public List<LunMapping> fetchLunMappings(
			List<? extends MappableObject> volumes) throws SanModelException {
		List<LunMapping> lunMappings = new ArrayList<LunMapping>();

		if (volumes != null) {
			for (MappableObject volume : volumes) {
				List<LunMapping> volLunMapping = fetchLunMappings(volume);
				for (LunMapping l : volLunMapping) {
					lunMappings.add(l);
				}
			}
		}

		return lunMappings;
	}
	
	/**
	 * Each of these overloads turns the model id back into a path and reads the LUN mapping
	 * associations that reference it.
	 */
	public List<LunMapping> fetchLunMappings(MappableObject volume) throws SanModelException {
		CIMObjectPath volRef = new CIMObjectPath(volume.getId());
		return fetchLunMapping(volRef);
	}
	
	public List<LunMapping> fetchLunMappings(Host host) throws SanModelException {
		CIMObjectPath hostRef = new CIMObjectPath(host.getId());
		return fetchLunMapping(hostRef);
	}

	public List<LunMapping> fetchLunMappings(HostGroup hostGroup) throws SanModelException {
		CIMObjectPath groupRef = new CIMObjectPath(hostGroup.getId());
		return fetchLunMapping(groupRef);
	}

	/**
	 * Reads the LUN mapping associations that reference the given endpoint. Each one gives a
	 * mapping whose id is the association path, whose volume id is the Dependent path string,
	 * whose target id is built from the Antecedent, and whose LUN is the hex DeviceNumber.
	 * Associations without a DeviceNumber value are skipped. Example: DeviceNumber '1F' gives LUN
	 * 31.
	 */
	private List<LunMapping> fetchLunMapping(CIMObjectPath endpointReference) throws SanModelException  {
		
		List<LunMapping> lunMappings = new ArrayList<LunMapping>();

		String[] lmProps = new String[]{"InstanceId", "DeviceNumber", "DeviceAccess", "Antecedent", "Dependent"};
		
		try {
			CloseableIterator<CIMInstance> lmIt = getClient().referenceInstances(endpointReference, CIM_PREFIX + "_LUNMapping", null, false, lmProps);

			while (lmIt.hasNext()) {
				CIMInstance lmInst = lmIt.next();
				CIMObjectPath lmRef = lmInst.getObjectPath();
				lmInst.getProperty("InstanceId");
				
				CIMObjectPath antecedentRef = 
					(CIMObjectPath) lmInst.getProperty("Antecedent").getValue();
				String targetId = convertAntecendentToTargetId(antecedentRef);
				
				CIMProperty volProp = lmInst.getProperty("Dependent");
				String volumeId = volProp.getValue().toString();
				
				String volWwn = ((CIMObjectPath) volProp.getValue()).getKey("DeviceId").getValue().toString();
				 
				Object lunValue = null;
				CIMProperty<?> lunProp = lmInst.getProperty("DeviceNumber");
				if (lunProp != null) {
					lunValue = lunProp.getValue();
				}
				int lunNum = -1;
				if (lunValue != null) {
					lunNum = Integer.parseInt(lunValue.toString(), 16);
					int permNum = Integer.valueOf(lmInst.getProperty("DeviceAccess").getValue().toString());
					LunMapping lunMapping = new LunMapping(lmRef.toString(), volumeId, targetId, lunNum);
					
					// Both branches set readwrite, so every mapping built here is read-write
					// whatever DeviceAccess holds.
					switch (permNum) {
						case 2:
							lunMapping.setPerm(MappingPermission.readwrite);
							break;
						default :
							lunMapping.setPerm(MappingPermission.readwrite);	
							break;
					}
				
					lunMapping.putCookie("sr", VOLID_PREFIX + volWwn);			
					lunMappings.add(lunMapping);
				}
			}
	
			lmIt.close();
		} catch (WBEMException e) {			
			CimUtils.convertToSanModelException(e);
		}
		
		return lunMappings;
	}

	/**
	 * Uses the Antecedent's DeviceId key as the view device ID, and the Antecedent itself for the
	 * namespace and SystemName.
	 */
	private String convertAntecendentToTargetId(CIMObjectPath antecedent) {
		String deviceId = (String)antecedent.getKey("DeviceId").getValue();
		return convertHostOrGroupDeviceIdToTargetId(antecedent, deviceId);
	}

	/**
	 * Turns each VolumeCopySynchronized instance into a VolumeCopyPair when its source path string
	 * is a key of vols and its target maps to a Volume; other instances are skipped. The pair id
	 * is the source id, a '|' and the target id. When WhenSynced is present it sets both the start
	 * and complete times; otherwise both are the epoch.
	 */
	public List<VolumeCopyPair> fetchVolumeCopyAssociations(
			Map<String, MappableObject> vols) throws SanModelException {

		List<VolumeCopyPair> ret = new ArrayList<VolumeCopyPair>();

		try {
			WBEMClient client = getClient();

			CIMObjectPath path = new CIMObjectPath(CIM_PREFIX
					+ "_VolumeCopySynchronized", CIM_NAMESPACE);
			
			
			CloseableIterator<CIMInstance> it = client.enumerateInstances(path, true, false,true, null);

			while (it.hasNext()) {
				CIMInstance inst = it.next();
				String target = inst.getProperty("SyncedElement").getValue()
						.toString();
				String src = inst.getProperty("SystemElement").getValue()
						.toString();
				String copyPriority = inst.getProperty("CopyPriority")
						.getValue().toString();
				String syncState = inst.getProperty("SyncState").getValue()
						.toString();
				CIMProperty<?> syncProp = inst.getProperty("WhenSynced");
				Object lastSyncedValue = syncProp == null ? null : syncProp
						.getValue();

				String lastSyncS = lastSyncedValue == null ? null
						: lastSyncedValue.toString();
				MappableObject srcOb = vols.get(src);
				if (srcOb == null) {
					continue;
				}

				MappableObject tmpTargetOb = vols.get(target);

				// A target that is a snapshot or any other non-Volume object is skipped, because
				// the pair needs a Volume target.
				if (tmpTargetOb == null || (!(tmpTargetOb instanceof Volume))) {
					continue;
				}

				Volume targetOb = (Volume) tmpTargetOb;

				int copyPriorityN = Integer.parseInt(copyPriority);
				int sycStateN = Integer.parseInt(syncState);
				VolumeCopyPair pair = new VolumeCopyPair();

				pair.setCopyPriority(copyPriorityN);
				pair.setSource(srcOb);
				pair.setTarget(targetOb);
				VolumeCopyStatus status;

				// SyncState 2 gives halted, 12 failed, 14 complete, 15 inProgress and anything
				// else unknown.
				switch (sycStateN) {
				case 2:
					status = VolumeCopyStatus.halted;
					break;
				case 12:
					status = VolumeCopyStatus.failed;
					break;
				case 14:
					status = VolumeCopyStatus.complete;
					break;
				case 15:
					status = VolumeCopyStatus.inProgress;
					break;
				default:
					status = VolumeCopyStatus.unknown;
				}
				pair.setId(srcOb.getId() + "|" + targetOb.getId());

				pair.setStatus(status);

				Date d;

				if (lastSyncS != null) {
					d = makeDateFromSMISDateTime(lastSyncS);
				} else {
					d = new Date(0);
				}

				pair.setLastCompleteTime(d);
				pair.setLastStartTime(d);

				ret.add(pair);
			}

		} catch (WBEMException e) {
			CimUtils.convertToSanModelException(e);
		}
		return ret;
	}

	public static Date makeDateFromSMISDateTime(final String source) {
		// format: yyyyMMddHHmmss.mmmmmm followed by the UTC offset
		String yearS = source.substring(0, 4);
		String moS = source.substring(4, 6);
		String dayS = source.substring(6, 8);
		String hourS = source.substring(8, 10);
		String minS = source.substring(10, 12);
		String secS = source.substring(12, 14);

		int year = Integer.parseInt(yearS);
		int month = Integer.parseInt(moS);
		int day = Integer.parseInt(dayS);
		int hour = Integer.parseInt(hourS);
		int min = Integer.parseInt(minS);
		int sec = Integer.parseInt(secS);

		// Only the first fourteen characters are read, so fractional seconds and the offset are
		// ignored, and the month is shifted to Calendar's zero-based form. The zone is set to GMT
		// before getTime computes the instant, so the fields are read as GMT.
		Calendar cal = Calendar.getInstance();
		cal.set(year, month - 1, day, hour, min, sec);
		cal.setTimeZone(TimeZone.getTimeZone("GMT"));

		return cal.getTime();
	}
	
	/**
	 * Reports premium features from the array's FeatureElementSettingData references. An entry
	 * counts when IsCurrent reads as '1' and its SettingData text contains Remote_Mirroring,
	 * Volume_Copy or Snapshot; these are checked in that order and the first match is used. WBEM
	 * errors are wrapped directly in a SanModelException.
	 */
	public List<PremiumFeatureType>  fetchFeatures(CIMObjectPath arrayPath) throws SanModelException {
		List<PremiumFeatureType> enabledTypes = new ArrayList<PremiumFeatureType>();
		try {
			CloseableIterator<CIMInstance> it = getClient()
					.referenceInstances(arrayPath, CIM_PREFIX + "_FeatureElementSettingData", null, false, null);

			while (it.hasNext()) {
				CIMInstance inst = it.next();

				String match = null;
				boolean enabled = false;
				CIMProperty<?> prop = inst.getProperty("SettingData");
				if (prop != null) {
					Object value = prop.getValue();
					if (value != null) {
						match = value.toString();
					}
				}

				prop = inst.getProperty("IsCurrent");

				if (prop != null) {
					Object value = prop.getValue();
					if (value != null) {
						String s = value.toString();
						enabled = "1".equals(s);
					}
				}

				if (enabled && match != null) {

					if (match.indexOf("Remote_Mirroring") > -1) {
						enabledTypes.add(PremiumFeatureType.rvm);
						continue;
					}

					if (match.indexOf("Volume_Copy") > -1) {
						enabledTypes.add(PremiumFeatureType.volumecopy);
						continue;
					}

					if (match.indexOf("Snapshot") > -1) {
						enabledTypes.add(PremiumFeatureType.snapshot);
						continue;
					}
				}
			}

			return enabledTypes;

		} catch (WBEMException e) {
			throw new SanModelException(e);
		}
	}
	
	/**
	 * Older lookup through associated Feature instances: an entry counts when IsCompliant parses
	 * as true and ElementName starts with one of the same three names.
	 */
	public List<PremiumFeatureType>  fetchFeatuesOld(CIMObjectPath arrayPath) throws SanModelException {
		List<PremiumFeatureType> enabledTypes = new ArrayList<PremiumFeatureType>();
		try {
			CloseableIterator<CIMInstance> it = getClient()
					.associatorInstances(arrayPath, "CIM_ElementSettingData",
							CIM_PREFIX + "_Feature", null, null, false, null);

			while (it.hasNext()) {
				CIMInstance inst = it.next();

				String match = null;
				boolean enabled = false;
				CIMProperty<?> prop = inst.getProperty("ElementName");
				if (prop != null) {
					Object value = prop.getValue();
					if (value != null) {
						match = value.toString();
					}
				}

				prop = inst.getProperty("IsCompliant");

				if (prop != null) {
					Object value = prop.getValue();
					if (value != null) {
						String s = value.toString();
						enabled = Boolean.parseBoolean(s);
					}
				}

				if (enabled && match != null) {

					if (match.startsWith("Remote_Mirroring")) {
						enabledTypes.add(PremiumFeatureType.rvm);
						continue;
					}

					if (match.startsWith("Volume_Copy")) {
						enabledTypes.add(PremiumFeatureType.volumecopy);
						continue;
					}

					if (match.startsWith("Snapshot")) {
						enabledTypes.add(PremiumFeatureType.snapshot);
						continue;
					}
				}
			}

			return enabledTypes;

		} catch (WBEMException e) {
			throw new SanModelException(e);
		}
	}
	
	/**
	 * Reads the current client under the holder's lock. A caller may keep using the returned
	 * client after reconnect swaps in a new one.
	 */
	public WBEMClient getClient() {
		WBEMClient ret;
		synchronized (clientHolder) {
			ret = clientHolder.client;
		}
		return ret;
	}
	
	
	/**
	 * Always throws. Codes 4 and 5 get fixed messages, 32770 becomes the program's
	 * SecurityException, and any other code becomes a SanModelException whose message is the
	 * number, such as '7'.
	 */
	private void throwConvertedException(final int smisrc) throws
	  SanModelException

	{
	  SanModelException e;
	
	  switch (smisrc)
	    {
	    case 4:
	      e = new SanModelException("Operation Failed, no further information is available");
	      break;
	    case 5:
	      e = new SanModelException("Invalid Parameter");
	      break;
	    case 32770:
	      e = new com.mibevan.vcenter2.common.exceptions.SecurityException();
	      break;
	    default:
	      e = new SanModelException(smisrc +"");
	      break;
	    }
	
	  throw e;
	}
	
	/**
	 * Estimates raw pool capacity from the smallest usable drive and the RAID level. It then asks
	 * the primordial pool for its supported sizes and returns the largest one not above that
	 * estimate, or 0 if all are larger. Example: four drives of 100 with RAID 5 give 300, and
	 * supported sizes 150, 280 and 320 give 280. A nonzero return code throws.
	 */
	private long findSizeForNewPool(final CIMObjectPath ppPath, CIMInstance storageSetting, final List<DiskDrive> drives, final RaidLevel rl) throws
	  WBEMException, SanModelException {

		long minDriveSpace = Long.MAX_VALUE;
		for (DiskDrive drive : drives) {
			minDriveSpace = drive.getUsableCapacity() < minDriveSpace ? drive.getUsableCapacity() : minDriveSpace; 
		}
		
		long calcedSpace = 0;
		
		switch (rl) {
		case zero :
			calcedSpace = minDriveSpace * drives.size();
			break;
		case one :
			calcedSpace = (minDriveSpace * drives.size()) / 2;
			break;
		case five :
			calcedSpace = minDriveSpace * (drives.size() - 1) ;
			break;
		case six :
			calcedSpace = minDriveSpace * (drives.size() -2) ;
			break;
		default:
			break;
		}
		
	  CIMArgument[] inArguments = new CIMArgument[]
	    {
	    new CIMArgument("ElementType", CIMDataType.UINT16_T, 2),
	    new CIMArgument("Goal", new CIMDataType(CIMDataType.REFERENCE,
	    1), storageSetting.getObjectPath()),
	    };
	  CIMArgument[] outArguments = new CIMArgument[1];
	
	  UnsignedInteger32 rc = (UnsignedInteger32)
	    getClient().invokeMethod(ppPath,"GetSupportedSizes",inArguments, outArguments);
	
		int rcValue = rc.intValue();
		if (rcValue != 0) {
			throw new SanModelException("Unable to find proper pool size");
		}
				
	  if (outArguments.length < 1) {
	  	throw new SanModelException("Unable to find proper pool size");
	  }
	  
	  Object value = outArguments[0].getValue();
	  UnsignedInteger64[] sizes = (UnsignedInteger64[]) value;
	  // Sizes are sorted ascending so the loop can stop at the first size above the estimate.
	  Arrays.sort(sizes);
		long ret = 0;
	  for (int i = 0; i < sizes.length; ++i) {
			if (sizes[i].longValue() <= calcedSpace) {
				ret = sizes[i].longValue();
			} else {
				break;
			}
		}		
		
		return ret;	  
	}
	
	/**
	 * Drains an iterator into a list without closing it; callers close it when they need to.
	 */
	private List<CIMInstance> buildCIMInstanceList(CloseableIterator<CIMInstance> iter) {
		List<CIMInstance> instanceList = new ArrayList<CIMInstance>();
		
		while (iter.hasNext()) {
			CIMInstance extInst = iter.next();
			instanceList.add(extInst);
		}
				
		return instanceList;
	}
	
	/**
	 * Returns the first list item whose listPropertyStr value equals the instance's
	 * instancePropertyStr value as text, ignoring case. Items missing the property are passed
	 * over. Returns null when the instance lacks the value or nothing matches.
	 */
	private CIMInstance matchProperties(CIMInstance instance, String instancePropertyStr, 
			List<CIMInstance> instanceList, String listPropertyStr) {
		
		if (instance.getProperty(instancePropertyStr) == null
				|| instance.getProperty(instancePropertyStr).getValue() == null) {
			return null;
		}
		
		String instanceProperty = instance.getProperty(instancePropertyStr).getValue().toString();
		
		ListIterator<CIMInstance> listIter = instanceList.listIterator();
		while(listIter.hasNext()) {
			CIMInstance listItem = listIter.next();
			
			if (listItem.getProperty(listPropertyStr) == null
					|| listItem.getProperty(listPropertyStr).getValue() == null) {
				continue;
			}
			
			String listProperty = listItem.getProperty(listPropertyStr).getValue().toString();
			if (listProperty.compareToIgnoreCase(instanceProperty) == 0) {
				return listItem;
			}
		}
		
		return null;		
	}
	
	/**
	 * Returns the path's Name key value as text, or empty text when the key or its value is
	 * missing; the array comparisons in this file use it as the system name.
	 */
	private String getName(CIMObjectPath path) {
		String name = "";
		CIMProperty nameProp = path.getKey("Name"); 
		
		if (nameProp != null && nameProp.getValue() != null) {
			name = nameProp.getValue().toString();
		}
		return name;
	}
	
	/**
	 * A volume qualifies only when HealthState is 5 and the first OperationalStatus entry maps to
	 * normal; a null volume does not qualify. Both properties must be present.
	 */
	private boolean  isValidCandVolume(CIMInstance volume) {
		if (volume == null) {
			return false;
		}

		UnsignedInteger16 healthy = new UnsignedInteger16(5);
		
		UnsignedInteger16[] operational =
				(UnsignedInteger16[]) volume.getProperty("OperationalStatus").getValue();
		
		UnsignedInteger16 healthState =  (UnsignedInteger16) volume.getProperty("HealthState").getValue();
		if (healthState.intValue() != healthy.intValue()) {
			return false;
		}
		

		if (convertVolumeStatus(operational[0].intValue()) != VolumeStatus.normal) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * True when the volume's DeviceID equals, ignoring case, the DeviceID of any replication log
	 * instance; entries without a DeviceID are skipped.
	 */
	private boolean  isRepositoryVolume(CIMInstance volume, List<CIMInstance> repLogInstList) {
		if (repLogInstList == null || repLogInstList.isEmpty() || volume == null) {
			return false;
		}
		
		String volWwn = volume.getProperty("DeviceID").getValue().toString();
		for (CIMInstance repInst : repLogInstList) {
			CIMProperty<?>	 repVolName = repInst.getProperty("DeviceID");
			if (repVolName == null || repVolName.getValue() == null) {
				continue;
			}
			if (volWwn.compareToIgnoreCase(repVolName.getValue().toString()) == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the volume's DeviceID equals some snapshot's RepositoryVolumeName, ignoring case.
	 */
	private boolean  isSnapshotRepVolume(CIMInstance volume, 
			List<CIMInstance> snapshotVolumes) {
		
		if (snapshotVolumes == null || snapshotVolumes.isEmpty() || volume == null) {
			return false;
		}
		
		String volWwn = volume.getProperty("DeviceID").getValue().toString();

		for (CIMInstance snapInst : snapshotVolumes) {
			CIMProperty<?>	 snapVolName = snapInst.getProperty("RepositoryVolumeName");
			if (snapVolName == null || snapVolName.getValue() == null) {
				continue;
			}
			if (volWwn.compareToIgnoreCase(snapVolName.getValue().toString()) == 0) {
				return true;
			}
		}
		return false;	
	}
	
	/**
	 * True when the volume's DeviceID equals the DeviceId key of some pair's SyncedElement,
	 * ignoring case; the SystemElement side is not checked.
	 */
	private boolean isMirrorTargetVolume(CIMInstance volume, List<CIMInstance> rvmVolumes) {
		if (rvmVolumes == null || volume == null) {
			return false;
		}
		
		String volumeWwn = volume.getProperty("DeviceID").getValue().toString();
		for (CIMInstance rvmPair : rvmVolumes) {
			CIMObjectPath synchedPath = 
					(CIMObjectPath) rvmPair.getPropertyValue("SyncedElement");
			String targetVolId = synchedPath.getKey("DeviceId").getValue().toString();
			if (volumeWwn.compareToIgnoreCase(targetVolId) == 0) {
				return true;
			}
		}
		return false;		
	}

	/**
	 * Returns the first mirror pair that has the volume on either side, comparing DeviceId keys
	 * ignoring case, or null if there is none.
	 */
	private CIMInstance getRvmInst(CIMInstance volume, List<CIMInstance> rvmVolumes) {
		if (rvmVolumes == null || volume == null) {
			return null;
		}

		String volumeWwn = volume.getProperty("DeviceID").getValue().toString();
		CIMInstance rvmInst = null;

		for (CIMInstance rvmPair : rvmVolumes) {
			CIMObjectPath systemPath = (CIMObjectPath) rvmPair
					.getPropertyValue("SystemElement");
			String baseVolId = systemPath.getKey("DeviceId").getValue()
					.toString();
			CIMObjectPath synchedPath = (CIMObjectPath) rvmPair
					.getPropertyValue("SyncedElement");
			String targetVolId = synchedPath.getKey("DeviceId").getValue()
					.toString();

			if (volumeWwn.compareToIgnoreCase(baseVolId) == 0 || volumeWwn.compareToIgnoreCase(targetVolId) == 0) {
				rvmInst = rvmPair;
				break;
			}
		}
		
		return rvmInst;
	}
	
	
	/**
	 * Takes the first mirror pair whose base volume has the given WWN and fetches both volumes.
	 * Returns the target size when the base is at least as large, otherwise 0. Example: base 100
	 * and target 80 give 80; base 80 and target 100 give 0. No matching pair or a WBEM failure
	 * also gives 0, which callers treat as keeping the raw size.
	 */
	private long getRvmUsableSize(String volumeWwn, List<CIMInstance> rvmVolumes) {
		long usableSize = 0;
		if (rvmVolumes == null || volumeWwn == null) {
			return usableSize;
		}

		CIMInstance rvmInst = null;

		try {

			for (CIMInstance rvmPair : rvmVolumes) {
				CIMObjectPath systemPath = (CIMObjectPath) rvmPair
						.getPropertyValue("SystemElement");
				String baseVolId = systemPath.getKey("DeviceId").getValue()
						.toString();

				if (volumeWwn.compareToIgnoreCase(baseVolId) == 0) {
					CIMInstance baseVolInst = getClient().getInstance(
							systemPath, true, false, null);
					CIMInstance targetVolInst = getClient().getInstance(
							(CIMObjectPath) rvmPair
									.getPropertyValue("SyncedElement"), true,
							false, null);

					UnsignedInteger64 numBlocks = (UnsignedInteger64) baseVolInst
							.getProperty("ConsumableBlocks").getValue();
					UnsignedInteger64 blkSize = (UnsignedInteger64) baseVolInst
							.getProperty("BlockSize").getValue();
					long baseSize = numBlocks.longValue() * blkSize.longValue();

					numBlocks = (UnsignedInteger64) targetVolInst.getProperty(
							"ConsumableBlocks").getValue();
					blkSize = (UnsignedInteger64) targetVolInst.getProperty(
							"BlockSize").getValue();
					long targetSize = numBlocks.longValue()
							* blkSize.longValue();

					if (baseSize < targetSize) {
						break;
					} else {
						usableSize = targetSize;
						break;
					}
				}
			}

		} catch (WBEMException e) {

		}

		return usableSize;
	}
	
	/**
	 * Uses the same match as getRvmInst but by WWN string, returning whether any pair has the
	 * volume on either side.
	 */
	private boolean isMirrorVolume(String volumeWwn, List<CIMInstance> rvmVolumes) {
		if (rvmVolumes == null || volumeWwn == null) {
			return false;
		}
		
		for (CIMInstance rvmPair : rvmVolumes) {
			CIMObjectPath systemPath = 
					(CIMObjectPath) rvmPair.getPropertyValue("SystemElement");
			String baseVolId = systemPath.getKey("DeviceId").getValue().toString();
			
			CIMObjectPath synchedPath = 
					(CIMObjectPath) rvmPair.getPropertyValue("SyncedElement");
			String targetVolId = synchedPath.getKey("DeviceId").getValue().toString();
			
			if (volumeWwn.compareToIgnoreCase(baseVolId) == 0 
					|| volumeWwn.compareToIgnoreCase(targetVolId) == 0) {
				return true;
			}
		}
		return false;		
	}

	/**
	 * True when the volume is the SyncedElement of some copy pair, compared ignoring case.
	 */
	private boolean isVolumeCopyTarget(CIMInstance volume, List<CIMInstance> volumeCopyVolumes) {
		if (volumeCopyVolumes == null || volume == null) {
			return false;
		}

		String volumeWwn = volume.getProperty("DeviceID").getValue().toString();
		for (CIMInstance volumeCopyPair : volumeCopyVolumes) {
			CIMObjectPath synchedPath = (CIMObjectPath) volumeCopyPair
					.getPropertyValue("SyncedElement");
			String targetVolId = synchedPath.getKey("DeviceId").getValue()
					.toString();
			if (volumeWwn.compareToIgnoreCase(targetVolId) == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the volume is on either side of some snapshot pair, comparing DeviceId keys
	 * ignoring case.
	 */
	private boolean isSnapshotVolumeOrBase(CIMInstance volume, List<CIMInstance> snapBaseVolumes) {
		if (snapBaseVolumes == null || volume == null) {
			return false;
		}

		String volumeWwn = volume.getProperty("DeviceID").getValue().toString();
		for (CIMInstance snapPair : snapBaseVolumes) {
			CIMObjectPath systemPath = 
					(CIMObjectPath) snapPair.getPropertyValue("SystemElement");
			String baseVolId = systemPath.getKey("DeviceId").getValue().toString();

			CIMObjectPath synchedPath = 
					(CIMObjectPath) snapPair.getPropertyValue("SyncedElement");
			String targetVolId = synchedPath.getKey("DeviceId").getValue().toString();
			
			if (volumeWwn.compareToIgnoreCase(baseVolId) == 0 
					|| volumeWwn.compareToIgnoreCase(targetVolId) == 0) {
				return true;
			}
		}
		return false;		
	}

	/**
	 * Keeps the pairs whose SystemElement or SyncedElement SystemName key equals the Name key of
	 * the system path. Unlike the other name checks, this comparison is case-sensitive. A null
	 * argument gives an empty list.
	 */
	private List<CIMInstance> getSynchronizedElements(CIMObjectPath sysPath, List<CIMInstance> instList) {
		List<CIMInstance> retList = new ArrayList<CIMInstance>();
		if (instList == null || sysPath == null) {
			return retList;
		}

		String systemId = getName(sysPath);
		for (CIMInstance inst : instList) {
			CIMObjectPath systemPath = 
					(CIMObjectPath) inst.getPropertyValue("SystemElement");
			String systemName = systemPath.getKey("SystemName").getValue().toString();
			
			CIMObjectPath synchedPath = 
					(CIMObjectPath) inst.getPropertyValue("SyncedElement");
			String synchedName = synchedPath.getKey("SystemName").getValue().toString();
			
			if (systemName.compareTo(systemId) == 0 || synchedName.compareTo(systemId) == 0) {
				retList.add(inst);
			} 
		}
		
		return retList;
	}
	
	/**
	 * Builds the drives backing one volume. It finds the volume's first storage system and loads
	 * that system's drives and parent pools. Each extent the volume depends on is then matched to
	 * a drive by DeviceID and to a parent pool. No system gives an empty list. Spares are not
	 * looked up, so every drive returned is marked as not a hot spare.
	 */
	private List<DiskDrive> getDrivesForVolume(CIMInstance volume) throws SanModelException {
		List<DiskDrive> volumeDisks = new ArrayList<DiskDrive>();	
		
		String[] props = {"Availability", "Description", "DeviceID",
				"Name", "NominalRotationRate", "OperationalStatus", "SerialNumber", "NominalRotationRate",
				"FDECapable", "FDEEnabled", "FDELocked"};

		String[] extProps = {"BlockSize", "NumberOfBlocks",  "ExtentStatus", "HealthState",
				"OperationalStatus", "ParentStoragePool_InstanceID",  "StorageRedundancySet_InstanceID", "StoragePool_InstanceID",  
				"DeviceID", "Caption"};
		String[] poolProps = {"ElementName", "PoolID"};

		try {
			CloseableIterator<CIMInstance> systemIt = getClient().associatorInstances(volume.getObjectPath(), 
					CIM_PREFIX + "_StorageSystemDevice", CIM_PREFIX + "_StorageSystem", "PartComponent", "GroupComponent",
					false, null);

			CIMObjectPath storageSystem = null;
			while (systemIt.hasNext()) {
				storageSystem = systemIt.next().getObjectPath();
				break;
			}
			
			if (storageSystem == null) {
				return volumeDisks;
			}
			
			
			CloseableIterator<CIMInstance> diskIt = getClient().associatorInstances(storageSystem, 
					CIM_PREFIX + "_StorageSystemDevice", "CIM_DiskDrive", "GroupComponent", null, 
					false, props);

			List<CIMInstance> diskDriveList = buildCIMInstanceList(diskIt);
			
			
			diskIt.close();
			
			CloseableIterator<CIMInstance> parentStoragePoolIt = getClient().associatorInstances(storageSystem, 
					CIM_PREFIX + "_HostedStoragePool", CIM_PREFIX + "_ParentStoragePool", "GroupComponent", null, 
					false, poolProps);
			List<CIMInstance> parentStoragePoolList = buildCIMInstanceList(parentStoragePoolIt);			

			parentStoragePoolIt.close();
			
			CloseableIterator<CIMInstance> extentIt = getClient().associatorInstances(volume.getObjectPath(), CIM_PREFIX + "_ConcreteDependency", 
							CIM_PREFIX + "_DiskExtent", "Dependent", "Antecedent", false, extProps);

			
			while (extentIt.hasNext()) {
				CIMInstance extentInst = extentIt.next();
			
				CIMInstance driveInst = 
					matchProperties(extentInst, "DeviceID", diskDriveList, "DeviceID");										
				
				if (driveInst != null)
				{
					CIMInstance parentPoolInst = 
							matchProperties(extentInst, "ParentStoragePool_InstanceID", parentStoragePoolList, "InstanceID");
					if (parentPoolInst != null) {
						DiskDrive d = makeDrive(driveInst, extentInst, parentPoolInst, null);
						volumeDisks.add(d);
					}
				}
			}
			
		} catch (WBEMException e) {
			convertToSanModelException(e);
		}
		
		return volumeDisks;
	}
	
	
	/**
	 * Returns the last status entry that is not 13 and, after the first position, not 2; returns
	 * -1 when none qualifies. Example: [2, 3] gives 3, [3, 2] gives 3, [2, 13] gives 2, and an
	 * empty array gives -1.
	 */
	private static int pickStatus(final UnsignedInteger16[] arrayStatus) {
		int ret = -1;

		for (int i = 0; i < arrayStatus.length; ++i) {
			if ((i <= 0) || (arrayStatus[i].intValue() != 2)) {
				final int tmp = arrayStatus[i].intValue();
				switch (tmp) {
				case 13:
					// skip
					break;
				default:
					ret = tmp;
				}
			}
		}
		return ret;
	}
	/**
	 * Turns an array's OperationalStatus into one status via pickStatus: 2 gives optimal, 3 or 4
	 * needsAttn, 6 failed, 11 servicemode and anything else unknown. A missing property, or a
	 * value that is neither a typed nor a plain Object array, gives unknown.
	 */
	public static StorageSystemStatus makeArrayStatus(
			final CIMInstance instance) {

		final CIMProperty<?> prop = instance.getProperty("OperationalStatus");
		if (prop == null)
			return StorageSystemStatus.unknown;
		UnsignedInteger16[] status;
		final Object value = prop.getValue();
		if (value instanceof UnsignedInteger16[]) {
			status = (UnsignedInteger16[]) value;
		} else if (value instanceof Object[]) {
			final Object[] ob = (Object[]) value;
			status = new UnsignedInteger16[ob.length];
			for (int i = 0; i < status.length; ++i) {
				status[i] = (UnsignedInteger16) ob[i];
			}
		} else {
			status = null;
		}
		if (status == null)
			return StorageSystemStatus.unknown;

		final int tmpstatus = pickStatus(status);
		StorageSystemStatus ret;
		switch (tmpstatus) {
		case 2:
			ret = StorageSystemStatus.optimal;
			break;
		case 3:
			ret = StorageSystemStatus.needsAttn;
			break;
		case 4:
			ret = StorageSystemStatus.needsAttn;
			break;
		case 6:
			ret = StorageSystemStatus.failed;
			break;
		case 11:
			ret = StorageSystemStatus.servicemode;
			break;
		default:
			ret = StorageSystemStatus.unknown;
		}

		return ret;
	}
	
	/**
	 * Keeps only volumes whose SystemName matches the array's Name key, ignoring case, and builds
	 * each with mirror data from rvmList.
	 */
	private List<Volume> getVolumesOfArray(CIMObjectPath arrayPath, List<CIMInstance> volumes, 
			List<CIMInstance>	rvmList) {
		List<Volume> volumeList = new ArrayList<Volume>();
		String arrayName = getName(arrayPath);

		for (CIMInstance volumeInst : volumes) {

			String volumeSystemName = volumeInst.getProperty("SystemName")
					.getValue().toString();

			if (volumeSystemName.compareToIgnoreCase(arrayName) == 0) {
				Volume v = mkVolumeFromInst(volumeInst, rvmList);
				volumeList.add(v);
			}
		}
		
		return volumeList;
	}
	
	/**
	 * Applies the same SystemName filter to snapshots, building each through makeSnapFromInst.
	 */
	private List<Snapshot> getSnapshotsOfArray(CIMObjectPath arrayPath, List<CIMInstance> snapshots) {
		List<Snapshot> snapshotList = new ArrayList<Snapshot>();
		String arrayName = getName(arrayPath);

		for (CIMInstance snapshotInst : snapshots) {

			String volumeSystemName = snapshotInst.getProperty("SystemName")
					.getValue().toString();

			if (volumeSystemName.compareToIgnoreCase(arrayName) == 0) {
				Snapshot s = makeSnapFromInst(snapshotInst);
				snapshotList.add(s);
			}
		}
		
		return snapshotList;
	}

	/**
	 * Maps a drive status code: 2 and 0x800e give optimal; 3 to 7, 0x800d, 0x800f, 0x8010 and
	 * 0x8011 give failed; any other code gives unknown.
	 */
	private DriveStatus convertStatus(final UnsignedInteger16 cimstatus) {
		DriveStatus ret;
		switch (cimstatus.intValue()) {
		case 2:
			ret = DriveStatus.optimal;
			break;
		case 3:
			ret = DriveStatus.failed;
			break;
		case 4:
			ret = DriveStatus.failed;
			break;
		case 5:
			ret = DriveStatus.failed;
			break;
		case 6:
			ret = DriveStatus.failed;
			break;
		case 7:
			ret = DriveStatus.failed;
			break;
		case 0x800d:
			ret = DriveStatus.failed;
			break;
		case 0x800e:
			ret = DriveStatus.optimal;
			break;
		case 0x800f:
			ret = DriveStatus.failed;
			break;
		case 0x8010:
			ret = DriveStatus.failed;
			break;
		case 0x8011:
			ret = DriveStatus.failed;
			break;

		default:
			ret = DriveStatus.unknown;
			break;
		}

		return ret;
	}

	/**
	 * Holds the current client; the wrapper instance is also the monitor that makeClient and
	 * getClient synchronize on.
	 */
	class ClientWrapper {
		WBEMClient client;
	}
}
