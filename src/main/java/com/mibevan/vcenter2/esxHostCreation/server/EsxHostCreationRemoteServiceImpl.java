/*
 * Builds the client-side models for creating ESX hosts on storage arrays and applies the user's
 * changes. fetchEsxHost reads the selected host's HBA ports through a vCenter session and returns
 * an EsxHostME with HbaME children. fetchStorageArrays takes that host and matches each HBA name
 * against the host port address IDs on every online array, grouping the matches under host groups,
 * and stores the raw array records in the HTTP session. processStorageArray re-reads the arrays,
 * finds each modified one by WWN and runs ESXHostCreationWorker on it, logging progress into a
 * session-held queue that getStatusMessages drains. The two fetch calls require any logged-in
 * session user; processStorageArray requires an admin.
 */
package com.mibevan.vcenter2.esxHostCreation.server;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.mibevan.vcenter2.common.exceptions.SanModelException;
import com.mibevan.vcenter2.common.model.FibreHbaPort;
import com.mibevan.vcenter2.common.model.HbaInterfaceType;
import com.mibevan.vcenter2.common.model.HbaPort;
import com.mibevan.vcenter2.common.model.Host;
import com.mibevan.vcenter2.common.model.HostGroup;
import com.mibevan.vcenter2.common.model.IScsiHbaPort;
import com.mibevan.vcenter2.common.model.SasHbaPort;
import com.mibevan.vcenter2.common.vmware.VCenterContext;
import com.mibevan.vcenter2.datastoreToLun.server.VMWareSession;
import com.mibevan.vcenter2.esxHostCreation.client.AModelElement;
import com.mibevan.vcenter2.esxHostCreation.client.ArrayRecord;
import com.mibevan.vcenter2.esxHostCreation.client.EsxHostCreationRemoteService;
import com.mibevan.vcenter2.esxHostCreation.client.EsxHostME;
import com.mibevan.vcenter2.esxHostCreation.client.HbaME;
import com.mibevan.vcenter2.esxHostCreation.client.StorageArrayHostGroupME;
import com.mibevan.vcenter2.esxHostCreation.client.StorageArrayListME;
import com.mibevan.vcenter2.esxHostCreation.client.StorageArrayME;
import com.mibevan.vcenter2.esxHostCreation.client.UserDefinedHostME;
import com.mibevan.vcenter2.security.client.User;
import com.mibevan.vcenter2.server.HardwareManagementService;
import com.mibevan.vcenter2.server.HostManagementService;
import com.mibevan.vcenter2.server.StorageDevice;
import com.mibevan.vcenter2.server.StorageDeviceManager;
import com.mibevan.vcenter2.server.VCenterResourceBundle;
import com.mibevan.vcenter2.server.vmware.EsxHostHelper;
import com.mibevan.vcenter2.server.vmware.EsxHostRecord;
import com.vmware.vim25.ManagedObjectReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class EsxHostCreationRemoteServiceImpl extends RemoteServiceServlet implements
		EsxHostCreationRemoteService {

	private static final long serialVersionUID = 1L;
	/**
	 * Session attribute under which fetchStorageArrays stores the full ArrayRecord list it built,
	 * offline arrays included.
	 */
	public static final String SESSION_ARRAYS = "session_arrays";
	/**
	 * Session key of the progress queue that processStorageArray writes; passing this key to
	 * getStatusMessages drains the same queue.
	 */
	public static final String LOGGER_PROCESS_STORAGEARRAY = "loggerProcessStorageArray";

	public static ResourceBundle m_Messages = VCenterResourceBundle.getBundle();

	private StorageDeviceManager sdMgr;

	public EsxHostCreationRemoteServiceImpl() {
		super();
		// Obtained once per servlet instance, so every request handled by this servlet shares the
		// same manager.
		sdMgr = StorageDeviceManager.getInstance();
	}

	@Override
	public StorageArrayListME fetchStorageArrays(VCenterContext context,
			EsxHostME esxHost) throws SanModelException {

		// Perform validation check.
		doValidUserCheck();
		StorageArrayListME arrayList = new StorageArrayListME(
				m_Messages.getString("storageArrays"));

		// Each child of the host is cast to HbaME, so a child of any other type raises
		// ClassCastException here.
		ArrayList<String> hbas = new ArrayList<String>();
		ArrayList<AModelElement> hbaElements = esxHost.getChildren();
		for (AModelElement hbaElement : hbaElements) {
			HbaME hba_me = (HbaME) hbaElement;
			hbas.add(hba_me.getUniqueName());
		}

		// Offline records carry no ports, hosts or groups, which is why only online arrays are
		// walked below.
		List<ArrayRecord> arrays = fetchArrays();
		for (ArrayRecord array : arrays) {
			StorageArrayME sa = new StorageArrayME(array.getName(),
					array.getWwn(), array.isOnline());
			arrayList.addChild(sa);

			if (array.isOnline()) { // only care about hosts on online arrays
				// Support flags are only ever set to true for each port type found on the array,
				// never cleared.
				for (HbaPort port : array.getHbaPorts()) {
					if (port instanceof IScsiHbaPort) {
						sa.setIscsiSupported(true);
					} else if (port instanceof FibreHbaPort) {
						sa.setFibreSupported(true);
					}
					if (port instanceof SasHbaPort) {
						sa.setSasSupported(true);
					}
				}

				ArrayList<String> existingGroupNames = new ArrayList<String>();
				ArrayList<String> existingHostNames = new ArrayList<String>();
				for (Host host : array.getHosts()) {
					existingHostNames.add(host.getName());
				}
				for (HostGroup hostGroup : array.getGroups()) {
					existingGroupNames.add(hostGroup.getName());
				}
				sa.setExistingGroupNames(existingGroupNames);
				sa.setExistingHostNames(existingHostNames);
				ArrayList<UserDefinedHostME> udhList = new ArrayList<UserDefinedHostME>();

				ArrayList<StorageArrayHostGroupME> hgList = new ArrayList<StorageArrayHostGroupME>();

				// determines what hosts are likely matches,
				// based on matching addressId's
				for (String hba : hbas) { // for each HBA
					// The first host on the array with a port whose addressId equals the HBA name,
					// ignoring case, wins and later hosts are not checked; an HBA with no match
					// adds nothing to the tree.
					HostGroup matchedHostGroup = null;
					Host matchedHost = null;
					for (Host host : array.getHosts()) {
						for (HbaPort port : host.getPorts()) {
							String addressId = port.getAddressId();
							if (addressId.equalsIgnoreCase(hba)) {
								matchedHost = host;
								break;
							}
						}
						if (matchedHost != null) {
							break;
						}
					}
					if (matchedHost != null) {
						// Group lookup is by id equality; when no group matches, the host element
						// goes straight under the array instead.
						for (HostGroup group : array.getGroups()) {
							if (group.getId().equals(matchedHost.getGroupId())) {
								matchedHostGroup = group;
								break;
							}
						}
						HbaME hbaElement = new HbaME(hba);
						boolean foundHost = false;
						// A host matched by an earlier HBA already has an element, so this HBA is
						// attached to it and the continue skips regrouping it. Two HBAs on one
						// host give one UserDefinedHostME with two HbaME children.
						for (UserDefinedHostME udh : udhList) {
							if (udh.getInstanceID().equals(matchedHost.getId())) {
								udh.addChild(hbaElement);
								foundHost = true;
								break;
							}
						}
						if (foundHost) {
							continue;
						}
						UserDefinedHostME udh = new UserDefinedHostME(
								matchedHost);
						udh.addChild(hbaElement);
						udhList.add(udh);
						if (matchedHostGroup != null) {
							boolean foundHostGroup = false;
							// Group elements are reused by id so that several matched hosts in one
							// group share a single StorageArrayHostGroupME, which is added to the
							// array only when first created.
							for (StorageArrayHostGroupME sahg : hgList) {
								if (sahg.getInstanceID().equals(
										matchedHostGroup.getId())) {
									sahg.addChild(udh);
									foundHostGroup = true;
									setHostGroupIfTypeFromHost(sahg, udh.getHost());
									break;
								}
							}
							if (!foundHostGroup) {
								StorageArrayHostGroupME sahg = new StorageArrayHostGroupME(
										matchedHostGroup);
								hgList.add(sahg);
								sahg.addChild(udh);
								setHostGroupIfTypeFromHost(sahg, udh.getHost());
								sa.addChild(sahg);
							}
						} else {
							sa.addChild(udh);
						}
					}
				}

				// check if there's a VMWare host group
				for (HostGroup group : array.getGroups()) {
					if (group.getName().startsWith("VMWare_HG")) {
						StorageArrayHostGroupME sahg = null;
						for (StorageArrayHostGroupME identifiedGroup : hgList) {
							if (identifiedGroup.getInstanceID().equals(
									group.getId())) {
								sahg = identifiedGroup;
								break;
							}
						}
						if (sahg == null) {
							sahg = new StorageArrayHostGroupME(group);
							hgList.add(sahg);
							sa.addChild(sahg);
						}
						for (Host host : array.getHosts()) {
							String groupIdForHost = host.getGroupId();
							// Hosts without a group id are skipped here rather than failing on the
							// comparison.
							if (groupIdForHost != null
									&& host.getGroupId().equals(
											sahg.getInstanceID())) {
								if (host.getName().startsWith("ESX_")) {
									boolean foundHost = false;
									for (UserDefinedHostME udh : udhList) {
										if (udh.getInstanceID().equals(
												host.getId())) {
											// no child data for hosts
											foundHost = true;
											break;
										}
									}
									if (!foundHost) {
										UserDefinedHostME udh = new UserDefinedHostME(
												host.getName(), host.getId());
										udhList.add(udh);
										sahg.addChild(udh);
									}
								}
								// The interface type is merged for every host in the group, not
								// only the "ESX_" ones.
								setHostGroupIfTypeFromHost(sahg, host);
							}
						}
					}
				}
			}
		}
		// getSession() creates a session if none exists, so the store always succeeds.
		HttpSession httpSession = this.getThreadLocalRequest().getSession();
		httpSession.setAttribute(SESSION_ARRAYS, arrays);
		System.out.println(arrayList.toString());
		return arrayList;
	}

	// Sets the group's interface type from the host's ports, marking the
	// group as mixed when the ports have different types.
	private void setHostGroupIfTypeFromHost(StorageArrayHostGroupME group,
			Host host) {
		// Once the group is marked mixed, later calls change nothing. Unknown serves as "unset":
		// the first port's type is adopted, then any differing type resets it to Unknown and sets
		// mixed. Ports Fibre, Fibre, IScsi give Fibre, Fibre, then Unknown with mixed true.
		if (!group.isMixedTypes() && host != null && host.getPorts() != null) {
			for (HbaPort port : host.getPorts()) {
				HbaInterfaceType t = port.getInterfaceType();
				if (group.getIfType() == HbaInterfaceType.Unknown) {
					group.setIfType(t);
					continue;
				} else {
					if (group.getIfType() != t) {
						group.setIfType(HbaInterfaceType.Unknown);
						group.setMixedTypes(true);
						break;
					}
				}
			}
		}
	}

	/**
	 * Returns one ArrayRecord per device from the manager, in the manager's order. Online devices
	 * are queried for WWN, ports, groups, hosts and host types; offline ones get only id, name,
	 * status and info.
	 */
	private List<ArrayRecord> fetchArrays() throws SanModelException {
		ArrayList<ArrayRecord> arrays = new ArrayList<ArrayRecord>();
		Collection<StorageDevice> arrayDevices = sdMgr.listDevice();
		for (StorageDevice arrayDevice : arrayDevices) {
			ArrayRecord array;

			if (arrayDevice.isOnline()) {

				array = new ArrayRecord(arrayDevice.getId(),
						arrayDevice.getName(), arrayDevice.isOnline(),
						arrayDevice.getInfo());

				// Populate other fields such as wwn, hba ports, host groups
				// and hosts.
				HardwareManagementService arrayHms = arrayDevice
						.getExpectedService(HardwareManagementService.class);
				array.setWwn(arrayHms.getWwn());
				array.setHbaPorts(arrayHms.getHbaPorts());

				HostManagementService arrayHostms = arrayDevice
						.getExpectedService(HostManagementService.class);
				array.setGroups(arrayHostms.getHostGroups());
				array.setHosts(arrayHostms.getHosts());
				array.setHostTypes(arrayHostms.getHostTypes());

			} else {

				// An offline array is named by its first info URL, or "Unknown" when the list is
				// empty.
				List<String> urls = arrayDevice.getInfo().getUrls(); // Get the
																		// url
				String urlName = urls.size() > 0 ? urls.get(0) : "Unknown";

				array = new ArrayRecord(arrayDevice.getId(), urlName,
						arrayDevice.isOnline(), arrayDevice.getInfo());
			}

			arrays.add(array);
		}
		return (arrays);
	}

	@Override
	public EsxHostME fetchEsxHost(VCenterContext context)
			throws java.lang.Exception {
		// Perform validation check.
		doValidUserCheck();
		// The context ref is expected as "type:value" and is split at the first colon, so
		// "HostSystem:host-42" gives type "HostSystem" and value "host-42". A ref without a colon
		// makes indexOf return -1 and the first substring throws StringIndexOutOfBoundsException.
		ManagedObjectReference selectedMor = new ManagedObjectReference();
		String moRef = context.getRef();
		String selectionType = moRef.substring(0, moRef.indexOf(':'));
		String selectionInstance = moRef.substring(moRef.indexOf(':') + 1);
		selectedMor.setType(selectionType);
		selectedMor.set_value(selectionInstance);

		VMWareSession vmwareSession = new VMWareSession(context.getServiceUrl(),
				context.getSessionId());

		EsxHostRecord hostRecord = EsxHostHelper.getEsxHostInformation(
				vmwareSession, selectedMor);

		EsxHostME host = new EsxHostME(hostRecord.getHostName());
		// Only fibre, iSCSI and SAS ports become HbaME children; ports of any other type are
		// dropped.
		for (HbaPort port : hostRecord.getHbaPorts()) {
			if (port instanceof FibreHbaPort) {
				HbaME hba = new HbaME(port);
				host.addChild(hba);
			} else if (port instanceof IScsiHbaPort) {
				HbaME hba = new HbaME(port);
				host.addChild(hba);
			} else if (port instanceof SasHbaPort) {
				HbaME hba = new HbaME(port);
				host.addChild(hba);
			}

		}

		return host;
	}

	/**
	 * Any non-null "vcenteruser" session attribute counts as valid; a session newly created by
	 * getSession() has none and yields false.
	 */
	public boolean isValidUser() {
		boolean ret = false;

		// must have a session with the servlet to validate.
		HttpServletRequest req = this.getThreadLocalRequest();
		HttpSession sess = req.getSession();

		Object user = sess.getAttribute("vcenteruser");
		// if a user is found, then key on that
		ret = user != null ? true : false;

		return (ret);
	}

	private void doValidUserCheck() throws com.mibevan.vcenter2.common.exceptions.SecurityException {
		boolean validUser = isValidUser();

		if (!validUser) {
			throw new com.mibevan.vcenter2.common.exceptions.SecurityException(
			"Invalid User Account or an expired session.  Please restart the vSphere Client.");
		}
	}

	/**
	 * The session attribute is cast to User, so admin status comes from the stored object.
	 */
	public boolean isAdmin() {
		// admin defaults to false

		boolean ret = false;

		// must have a session with the servlet to validate.
		HttpServletRequest req = this.getThreadLocalRequest();
		HttpSession sess = req.getSession();

		Object sessionUser = sess.getAttribute("vcenteruser");
		// if a user is found, then key on that
		if (sessionUser != null)
		{
			User user = (User)sessionUser;
			ret = user.isAdmin();
		}

		return (ret);
	}

	private void doAdminCheck() throws com.mibevan.vcenter2.common.exceptions.SecurityException {
		boolean admin = isAdmin();
		if(! admin){
			throw new com.mibevan.vcenter2.common.exceptions.SecurityException();
		}
	}

	@Override
	public List<String> processStorageArray(StorageArrayListME list)
			throws SanModelException {
		// Applying changes requires an admin, not just a logged-in user.
		doAdminCheck();

		HttpSession session = this.getThreadLocalRequest().getSession();
		// Passing true clears any queue left under this key before the run starts.
		MessageSessionLogger logger = new MessageSessionLogger(LOGGER_PROCESS_STORAGEARRAY, session, true);
		ArrayList<AModelElement> storageArrays = list.getChildren();
		for (AModelElement e : storageArrays) {
			StorageArrayME storageArray = (StorageArrayME) e;
			// only process those that have been modified; log the others
			// as unchanged
			if (!storageArray.isModified()) {
				logger.logMessage(storageArray.getUniqueName() + ": " + "No changes detected.");
				continue;
			}
			logger.logMessage(storageArray.getUniqueName() + ": " + "Started processing " + m_Messages.getString("array").toLowerCase());
			ArrayRecord array = null;

			// refresh the list of arrays and locate the array based on wwn
			List<ArrayRecord> arrays = fetchArrays();

			for (ArrayRecord anArray : arrays) {
				if (anArray.isOnline() && anArray.getWwn() != null
						&& anArray.getWwn().equals(storageArray.getWWN())) {
					array = anArray;
					break;
				}
			}

			if (array == null) {
				logger.logMessage("Error: Unable to locate "+ m_Messages.getString("storageArray").toLowerCase() + " " + storageArray.getWWN());
				// An array that cannot be located ends the whole run; later arrays in the list are
				// not processed, and the messages logged so far are returned.
				return logger.flushMessages();
			}

			ESXHostCreationWorker worker = new ESXHostCreationWorker(logger,
					array, storageArray);
			try {
				worker.processStorageArray();
			} catch (Throwable t) {
				t.printStackTrace();
				logger.logMessage(storageArray.getUniqueName() + ": "
						+ "Error: " + t.getLocalizedMessage());
			}
			logger.logMessage(storageArray.getUniqueName() + ": " + "Finished processing " + m_Messages.getString("array").toLowerCase() + ".");
		}

		// Returns the whole queue for this run and leaves an empty list in the session.
		return logger.flushMessages();
	}

	/**
	 * Returns the current messages queued in the session under the given key
	 * and flushes the queue.
	 */
	@Override
	public List<String> getStatusMessages(String key) {

		HttpSession session = this.getThreadLocalRequest().getSession();
		// Passing false attaches to the existing queue without clearing it. The flush then returns
		// what was queued and replaces it with an empty list, so each message is delivered once; a
		// missing queue yields an empty list.
		MessageSessionLogger logger = new MessageSessionLogger(key, session, false);

		return logger.flushMessages();
	}

}
