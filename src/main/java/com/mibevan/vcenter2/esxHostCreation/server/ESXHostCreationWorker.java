/*
 * Applies a user-edited tree of host groups, hosts and HBA ports to one storage array through its
 * HostManagementService. processStorageArray is the entry point: when the device is online it runs
 * deletions, then creations, then renames. Each step reads element states (DELETED, ADDED,
 * MODIFIED) from the StorageArrayME tree and matches them against the cached groups and hosts held
 * in the ArrayRecord. Creation is staged: groups are created and polled back until they appear,
 * then hosts are created into them and polled back, and only then are ports attached to the hosts
 * the array returned. Every attempted change writes one entry to the user log through
 * makeUserLogEntry, and exceptions from the service are rethrown as SanModelException, which stops
 * the remaining work.
 */
package com.mibevan.vcenter2.esxHostCreation.server;

import com.mibevan.vcenter2.common.exceptions.SanModelException;
import com.mibevan.vcenter2.common.exceptions.UnknownSanObjectException;
import com.mibevan.vcenter2.common.model.HbaPort;
import com.mibevan.vcenter2.common.model.Host;
import com.mibevan.vcenter2.common.model.HostGroup;
import com.mibevan.vcenter2.common.model.HostType;
import com.mibevan.vcenter2.esxHostCreation.client.AModelElement;
import com.mibevan.vcenter2.esxHostCreation.client.AModelElement.STATE;
import com.mibevan.vcenter2.esxHostCreation.client.ArrayRecord;
import com.mibevan.vcenter2.esxHostCreation.client.HbaME;
import com.mibevan.vcenter2.esxHostCreation.client.StorageArrayHostGroupME;
import com.mibevan.vcenter2.esxHostCreation.client.StorageArrayME;
import com.mibevan.vcenter2.esxHostCreation.client.UserDefinedHostME;
import com.mibevan.vcenter2.server.HostManagementService;
import com.mibevan.vcenter2.server.LogEntry;
import com.mibevan.vcenter2.server.LoggerManager;
import com.mibevan.vcenter2.server.StorageDevice;
import com.mibevan.vcenter2.server.StorageDeviceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ESXHostCreationWorker {
	private static final String DEFAULT_GROUP_REF = "0000000000000000000000000000000000000000";
	/**
	 * Lowercased address ids of ports already on the array, plus those this worker adds;
	 * processCreateHostPorts skips any HBA whose lowercased unique name is in this list.
	 */
	private ArrayList<String> existingHostPortIds = new ArrayList<String>();
	/**
	 * Port labels already in use on the array; calculateSuitableHBAName picks the first free name
	 * against this list, and each new label is appended after a successful add.
	 */
	private ArrayList<String> existingHostPortNames = new ArrayList<String>();
	
	/**
	 * Host type codes in order of preference: processCreateHost uses the first entry that matches,
	 * ignoring case, any type code the array reports.
	 */
	public static final String[] HOST_TYPES = { "VMWARE",/*ESX*/
												"LNXCLVMWARE", /*ESX-Cluster*/
												"LNX",
												"Linux"};

	MessageSessionLogger logger;
	ArrayRecord array;
	HashMap<StorageArrayHostGroupME, HostGroup> createdHostGroups = new HashMap<StorageArrayHostGroupME, HostGroup>();
	HashMap<UserDefinedHostME, Host> createdHost = new HashMap<UserDefinedHostME, Host>();
	StorageArrayME storageArray;
	private StorageDeviceManager sdMgr;

	private StorageDevice storageDevice;
	/**
	 * Seeds the two port lists from the array's cached HBA ports, skipping duplicates; ids are
	 * lowercased so that later checks against lowercased HBA names ignore case.
	 */
	public ESXHostCreationWorker(MessageSessionLogger logger, ArrayRecord array, StorageArrayME storageArray) {
		this.logger = logger;
		this.array = array;
		this.storageArray = storageArray;
		sdMgr = StorageDeviceManager.getInstance();
		for (HbaPort port : array.getHbaPorts()) {
			if (!existingHostPortIds.contains(port.getAddressId().toLowerCase())) {
				existingHostPortIds.add(port.getAddressId().toLowerCase());
			}
			if (!existingHostPortNames.contains(port.getLabel())) {
				existingHostPortNames.add(port.getLabel());
			}
		}

	}
	
	/**
	 * Fetches the live device for this array; if it is offline nothing is changed and no log
	 * entries are made. Deletes run first and refresh the cached lists, so the create step's
	 * existence checks no longer see deleted objects.
	 */
	public void processStorageArray() throws SanModelException{
		storageDevice = sdMgr.getDevice(array.getId());
		if (storageDevice.isOnline()) {
			processDeletes();
			processCreates();
			processModifies();
		}
	}
	
	private void processDeletes() throws SanModelException {
		// Only top-level children are examined, plus hosts one level inside a group that is not
		// itself DELETED; hosts under a DELETED group get no separate delete call.
		ArrayList<AModelElement> children = storageArray.getChildren();
		boolean deletion = false;
		for (AModelElement child : children) {
			if (child instanceof StorageArrayHostGroupME) {
				if (child.getState() == STATE.DELETED) {
					processDeleteGroup((StorageArrayHostGroupME)child);
					deletion = true;
				} else {
					ArrayList<AModelElement> hosts = child.getChildren();
					for (AModelElement host : hosts) {
						if (host instanceof UserDefinedHostME && host.getState() == STATE.DELETED) {
							processDeleteHost((UserDefinedHostME)host);
							deletion = true;
						}
					}
				}
				
			} else if (child instanceof UserDefinedHostME && child.getState() == STATE.DELETED) {
				processDeleteHost((UserDefinedHostME)child);
				deletion = true;
			}
		}
		// After any deletion the cached hosts and groups are reloaded from the array, so later
		// lookups in processCreateGroup and processCreateHost see the current state.
		if (deletion) {
			HostManagementService hms = storageDevice.getExpectedService(HostManagementService.class);
			array.setHosts(hms.getHosts());
			array.setGroups(hms.getHostGroups());
		}
	}


	/**
	 * Finds the group by id in the cached list; if it is absent, only a message and a failed
	 * user-log entry are written, and no exception is thrown.
	 */
	private void processDeleteGroup(StorageArrayHostGroupME hostGroupToDelete) throws SanModelException {
		HostGroup existingHostGroup = null;
		List<HostGroup> groups = array.getGroups();
		for (HostGroup group : groups) {
			if (group.getId().equals(hostGroupToDelete.getInstanceID())) {
				existingHostGroup = group;
				break;
			}
		}
		String errorMessage = "";
		boolean success = false;
		// Each outcome produces exactly one user-log entry in the finally block, with success true
		// only after the service call returned. A SanModelException from the service propagates
		// unchanged and any other Throwable is wrapped in UnknownSanObjectException; the same
		// pattern repeats in every process method below.
		try {
			if (existingHostGroup != null) {
				HostManagementService hms = storageDevice.getExpectedService(HostManagementService.class);
				hms.deleteHostGroup(existingHostGroup);
				logger.logMessage(array.getName()+": Deleted Host Group "+existingHostGroup.getName());
				success = true;
			} else {
				logger.logMessage(array.getName()+": Host Group "+hostGroupToDelete.getUniqueName()+" not found for deletion.");
			}
		} catch (SanModelException e) {
			errorMessage = e.getMessage();
			throw e;
		} catch (Throwable t) {
			errorMessage = t.getMessage();
			throw new UnknownSanObjectException(t);
		} finally {
			makeUserLogEntry("Delete", array.getName(), "Host Group "+hostGroupToDelete.getUniqueName(), errorMessage, success);
		}
	}
	
	/**
	 * Same lookup-and-log pattern as processDeleteGroup, keyed on the host's instance id.
	 */
	private void processDeleteHost(UserDefinedHostME udhToDelete) throws SanModelException {
		Host existingHost = null;
		List<Host> hosts = array.getHosts();
		for (Host host : hosts) {
			if (host.getId().equals(udhToDelete.getInstanceID())) {
				existingHost = host;
			}
		}
		String errorMessage = "";
		boolean success = false;
		try {
			if (existingHost != null) {
				HostManagementService hms = storageDevice.getExpectedService(HostManagementService.class);
				hms.deleteHost(existingHost);
				logger.logMessage(array.getName()+": Deleted Host "+existingHost.getName());
				success = true;
			} else {
				logger.logMessage(array.getName()+": Host "+udhToDelete.getUniqueName()+" not found for deletion.");
			}
		} catch (SanModelException e) {
			errorMessage = e.getMessage();
			throw e;
		} catch (Throwable t) {
			errorMessage = t.getMessage();
			throw new UnknownSanObjectException(t);
		} finally {
			// Names the host as the array knows it when found, otherwise by the element's unique
			// name.
			makeUserLogEntry("Delete", array.getName(), "Host "+(existingHost != null ? existingHost.getName() : udhToDelete.getUniqueName()), errorMessage, success);
		}
	}
	/**
	 * Only top-level children marked MODIFIED are handled, and a modification is always a rename
	 * to the element's unique name.
	 */
	private void processModifies() throws SanModelException {
		ArrayList<AModelElement> children = storageArray.getChildren();
		for (AModelElement child : children) {
			if (child.getState() == STATE.MODIFIED) {
				if (child instanceof StorageArrayHostGroupME) {
					processModifyGroup((StorageArrayHostGroupME)child);
				} else if (child instanceof UserDefinedHostME) {
					processModifyHost((UserDefinedHostME)child);
				}
			}
		}
	}

	/**
	 * Matches each group element to a cached HostGroup by instance id and logs an error line for
	 * each element with no match.
	 */
	private void processMoves() {
		ArrayList<AModelElement> children = storageArray.getChildren();
		for (AModelElement child : children) {
			if (child instanceof StorageArrayHostGroupME) {
				StorageArrayHostGroupME storageArrayHostGroup = (StorageArrayHostGroupME)child;
				HostGroup hostGroup = null;
				List<HostGroup> arrayHostGroups = array.getGroups();
				for (HostGroup hostGroupCandidate : arrayHostGroups) {
					if (hostGroupCandidate.getId().equals(storageArrayHostGroup.getInstanceID())) {
						hostGroup = hostGroupCandidate;
						break;
					}
				}
				if (hostGroup != null) {
					ArrayList<AModelElement> hosts = child.getChildren();
					for (AModelElement createdHostCandidate : hosts) {
						if ( createdHostCandidate instanceof UserDefinedHostME && createdHostCandidate.getState() == STATE.ADDED) {
						}
					}
				} else {
					logger.logMessage(array.getName()+": Error: Unable to find host group with name "+storageArrayHostGroup.getUniqueName());

				}
			}
		}
	}

	/**
	 * Looks up the group by id and renames it to the element's unique name; when no group matched,
	 * the log entry uses the instance id as the old name.
	 */
	private void processModifyGroup(StorageArrayHostGroupME groupToModify) throws SanModelException {
		HostGroup existingHostGroup = null;
		List<HostGroup> groups = array.getGroups();
		for (HostGroup group : groups) {
			if (group.getId().equals(groupToModify.getInstanceID())) {
				existingHostGroup = group;
			}
		}

		String errorMessage = "";
		boolean success = false;
		try {
			if (existingHostGroup != null) {
				HostManagementService hms = storageDevice.getExpectedService(HostManagementService.class);
				hms.renameHostGroup(existingHostGroup, groupToModify.getUniqueName());
				logger.logMessage(array.getName()+": Renamed Host Group from "+existingHostGroup.getName()+" to "+groupToModify.getUniqueName());
				success = true;
			} else {
				logger.logMessage(array.getName()+": Warning: Modifying Host Group: "+groupToModify.getUniqueName()+" does not exist.");
			}
		} catch (SanModelException e) {
			errorMessage = e.getMessage();
			throw e;
		} catch (Throwable t) {
			errorMessage = t.getMessage();
			throw new UnknownSanObjectException(t);
		} finally {
			makeUserLogEntry("Modify", array.getName(), "Rename Host Group from "+(existingHostGroup != null ? existingHostGroup.getName() : groupToModify.getInstanceID())+" to "+groupToModify.getUniqueName(), errorMessage, success);			
		}
		
	}
	/**
	 * Renames the host with the matching id to the element's unique name, with the same
	 * log-and-rethrow handling as the other steps.
	 */
	private void processModifyHost(UserDefinedHostME hostToModify) throws SanModelException {
		Host existingHost = null;
		List<Host> hosts = array.getHosts();
		for (Host host : hosts) {
			if (host.getId().equals(hostToModify.getInstanceID())) {
				existingHost = host;
			}
		}
		String errorMessage = "";
		boolean success = false;
		try {
			if (existingHost != null) {
				HostManagementService hms = storageDevice.getExpectedService(HostManagementService.class);
				hms.renameHost(existingHost, hostToModify.getUniqueName());
				logger.logMessage(array.getName()+": Renamed Host Group from "+existingHost.getName()+" to "+hostToModify.getUniqueName());
				success = true;
			} else {
				logger.logMessage(array.getName()+": Error: Modify unable to rename host. "+hostToModify.getUniqueName()+" does not exist.");
			}
		} catch (SanModelException e) {
			errorMessage = e.getMessage();
			throw e;
		} catch (Throwable t) {
			errorMessage = t.getMessage();
			throw new UnknownSanObjectException(t);
		} finally {
			makeUserLogEntry("Modify", array.getName(), "Rename Host Group "+(existingHost != null ? existingHost.getName() : hostToModify.getInstanceID())+" to "+hostToModify.getUniqueName(), errorMessage, success);			
		}
	}



	@SuppressWarnings("unchecked")
	private void processCreates() throws SanModelException {
		HostGroup defaultGroup = null;
		ArrayList<AModelElement> children = storageArray.getChildren();


		// One service reference is shared by both polling loops below.
		HostManagementService arrayHostms = storageDevice.getExpectedService(HostManagementService.class);
		int groupsCreated = 0;
		//create the groups first
		for (AModelElement child : children) {
			if (child instanceof StorageArrayHostGroupME) {
				StorageArrayHostGroupME storageArrayHostGroup = (StorageArrayHostGroupME)child;
				// groupsCreated counts every ADDED group element, including those
				// processCreateGroup skipped as already existing; such groups are matched by name
				// on the first poll.
				if (child.getState() == STATE.ADDED) {
					processCreateGroup(storageArrayHostGroup);
					groupsCreated++;


				}
			}
		}

		//wait up to 5 tries for all groups to be loaded
		int groupsLoaded = 0;
		// Polls up to 5 times, sleeping 1500 ms times the try number before tries 1 to 4 (15 s at
		// most), until every ADDED group element has been matched by name and given its HostGroup.
		// With no ADDED groups, groupsCreated is 0 and the loop never runs.
		for (int loadTries = 0; loadTries < 5 && groupsLoaded < groupsCreated; loadTries++) {
			if (loadTries > 0){
				try {
					Thread.sleep(1500 * loadTries);
				} catch (InterruptedException e) {
				}
			}
			groupsLoaded = 0;
			List<HostGroup> arrayGroups = arrayHostms.getHostGroups();

			if (groupsCreated > 0) {
				//need to reload in order to get the references to the newly created groups
				arrayGroups = arrayHostms.getHostGroups();
				// Replacing the cached group list here lets the default-group search below see the
				// newly created groups.
				array.setGroups(arrayGroups);

				for (AModelElement child : children) {
					if (child instanceof StorageArrayHostGroupME && child.getState() == STATE.ADDED) {
						StorageArrayHostGroupME groupEntry = (StorageArrayHostGroupME)child;

						String newGroupName = groupEntry.getUniqueName();

						for (HostGroup group : arrayGroups) {
							// Matching is by exact name, so it relies on the array keeping the
							// unique name that was passed to addHostGroup.
							if ( group.getName().equals(newGroupName)) {
								groupEntry.setGroup(group);
								groupsLoaded++;
								break;
							}
						}
					}
				}
			}
		}
		//now create hosts
		ArrayList<UserDefinedHostME> createdHosts = new ArrayList<>(); 
		for (AModelElement child : children) {
			if (child instanceof StorageArrayHostGroupME) {
				StorageArrayHostGroupME storageArrayHostGroup = (StorageArrayHostGroupME)child;
				ArrayList<AModelElement> hosts = child.getChildren();
				for (AModelElement host : hosts) {
					if (host instanceof UserDefinedHostME && host.getState() == STATE.ADDED) {
						UserDefinedHostME udhToCreate = (UserDefinedHostME)host;
						// Hosts inside a group element go into that element's HostGroup, set
						// when the tree was built or, for a new group, during the polling above.
						processCreateHost(udhToCreate, storageArrayHostGroup.getGroup());
						createdHosts.add(udhToCreate);
					}
				}
			} else if (child instanceof UserDefinedHostME && child.getState() == STATE.ADDED) {
				// Top-level hosts go into the array's default group, which is searched once and
				// then reused; if no group is flagged as default, null is passed as the parent.
				if (defaultGroup == null) {
					for (HostGroup group : array.getGroups()) {
						if (group.isDefaultGroup()) {
							defaultGroup = group;
							break;
						}
					}
				}
				UserDefinedHostME udhToCreate = (UserDefinedHostME)child;
				processCreateHost((UserDefinedHostME)child, defaultGroup);
				createdHosts.add(udhToCreate);
			}
		}
		int hostsLoaded = 0;
		// Polls up to 8 times, sleeping 1500 ms times the try number before tries 1 to 7 (42 s at
		// most). Each poll refreshes the cached hosts and links each created element to the host
		// with the same name. processCreateHostPorts relies on these links, and an element left
		// unlinked makes its ports fail there.
		for (int loadTries = 0; loadTries < 8 && hostsLoaded < createdHosts.size(); loadTries++) {
			if (loadTries > 0){
				try {
					Thread.sleep(1500 * loadTries);
				} catch (InterruptedException e) {
				}
			}
			hostsLoaded = 0;
			List<Host> arrayHosts = arrayHostms.getHosts();
			array.setHosts(arrayHosts);

			for (UserDefinedHostME createdHost : createdHosts) {
				String newHostName = createdHost.getUniqueName();

				for (Host host : arrayHosts) {
					if ( host.getName().equals(newHostName)) {
						createdHost.setHost(host);
						hostsLoaded++;
						break;
					}
				}
			}
		}

		//now create host ports

		processCreateHostPorts();
	}

	/**
	 * Skips creation when a cached group matches by id or by name. addHostGroup returns nothing
	 * here, so the new group's reference is picked up only by the polling in processCreates.
	 */
	private void processCreateGroup(StorageArrayHostGroupME hostGroupToCreate) throws SanModelException {
		HostGroup existingHostGroup = null;
		List<HostGroup> groups = array.getGroups();
		for (HostGroup group : groups) {
			if (group.getId().equals(hostGroupToCreate.getInstanceID())
					|| group.getName().equals(hostGroupToCreate.getUniqueName())) {
				existingHostGroup = group;
			}
		}
		String errorMessage = "";
		boolean success = false;
		try {
			if (existingHostGroup == null) {
				HostManagementService hms = storageDevice.getExpectedService(HostManagementService.class);
				hms.addHostGroup(hostGroupToCreate.getUniqueName());
				logger.logMessage(array.getName()+": Created Host Group "+hostGroupToCreate.getUniqueName());
				success = true;
			} else {
				logger.logMessage(array.getName()+": Warning: Host Group "+hostGroupToCreate.getUniqueName()+" already exists.");
			}
		} catch (SanModelException e) {
			errorMessage = e.getMessage();
			throw e;
		} catch (Throwable t) {
			errorMessage = t.getMessage();
			throw new UnknownSanObjectException(t);
		} finally {
			makeUserLogEntry("Create", array.getName(),  "Create Host Group "+hostGroupToCreate.getUniqueName(), errorMessage, success);			
		}
	}

	/**
	 * A host counts as existing only on a matching instance id. Otherwise the first HOST_TYPES
	 * entry the array supports supplies the type index, which is passed to addHost as a decimal
	 * string. If no entry matches, no host is created and a failed entry is logged.
	 */
	private void processCreateHost(UserDefinedHostME hostToCreate, HostGroup parentGroup) throws SanModelException {
		Host existingHost = null;
		List<Host> hosts = array.getHosts();
		for (Host host : hosts) {
			if (host.getId().equals(hostToCreate.getInstanceID())) {
				existingHost = host;
				break;
			}
		}
		if (existingHost == null) {
			String errorMessage = "";
			boolean success = false;;
			try {
				HostManagementService hms = storageDevice.getExpectedService(HostManagementService.class);
				List<HostType> hostTypes = hms.getHostTypes();
				String hostTypeIndex = null;
				for (int ht = 0;ht < HOST_TYPES.length && hostTypeIndex == null; ht++) {
					String typeCandidate = HOST_TYPES[ht];
					for (int i = 0; i < hostTypes.size() ; i++) {
						if (typeCandidate.equalsIgnoreCase(hostTypes.get(i).getCode())) {
							hostTypeIndex = Integer.toString(hostTypes.get(i).getIndex());
							break;
						}
					}
				}
				if (hostTypeIndex != null) {
					hms.addHost(hostToCreate.getUniqueName(), hostTypeIndex, parentGroup);
					logger.logMessage(array.getName()+": Created Host "+hostToCreate.getUniqueName());
					success = true;
				} else {
					logger.logMessage(array.getName()+": Unable to find appropriate host type to create host "+hostToCreate.getUniqueName());
				}
			} catch (SanModelException e) {
				errorMessage = e.getMessage();
				throw e;
			} catch (Throwable t) {
				errorMessage = t.getMessage();
				throw new UnknownSanObjectException(t);
			} finally {
				makeUserLogEntry("Create", array.getName(), "Create Host "+hostToCreate.getUniqueName(), errorMessage, success);			
			}
		} else {
			logger.logMessage(array.getName()+": Warning: Host "+hostToCreate.getUniqueName()+" already exists.");
			makeUserLogEntry("Create", array.getName(), "Create Host "+hostToCreate.getUniqueName(), "already exists", false);			
		}
	}
	
	/**
	 * Tries hostName_HBA0, hostName_HBA1 and so on, and returns the first name not in
	 * existingHostPortNames. For example, with esx1_HBA0 and esx1_HBA1 taken it returns esx1_HBA2;
	 * the loop ends because the list is finite.
	 */
	private String calculateSuitableHBAName(String hostName) {
		String candidateName = null;
		for (int i = 0; ;i++) {
			candidateName = hostName+"_HBA"+i;
			if (!existingHostPortNames.contains(candidateName)) {
				return candidateName;
			}
		}
	}

	/**
	 * Walks every UserDefinedHostME in the tree and treats each of its children as an HbaME. An
	 * ADDED port whose lowercased unique name is not already on the array gets a fresh label and
	 * is added to the host the polling step linked. Both lists are updated only after success, so
	 * the same name is offered again after a failure.
	 */
	private void processCreateHostPorts() throws SanModelException {
		ArrayList<AModelElement> hosts = new ArrayList<AModelElement>();
		storageArray.gatherElementsOfTypeRecursive(hosts, UserDefinedHostME.class.getName(), false);

		HostManagementService hms = storageDevice.getExpectedService(HostManagementService.class);
		for (AModelElement udhElement : hosts) {
			UserDefinedHostME udh = (UserDefinedHostME)udhElement;
			for (AModelElement portElement :  udh.getChildren()) {
				HbaME hba = (HbaME)portElement;
				if (hba.getState() == STATE.ADDED && !existingHostPortIds.contains(hba.getUniqueName().toLowerCase())) {
					String errorMessage = "";
					boolean success = false;
					try {
						String candidateName = calculateSuitableHBAName(udh.getUniqueName());
						Host arrayHost = udh.getHost();
						HbaPort port = hba.getPort();
						// The label is set on the element's port object before the null check, so
						// it changes even when no port is added.
						port.setLabel(candidateName);
						// A host that polling never linked yields a failed log entry but no
						// exception, so the remaining ports are still tried.
						if (arrayHost != null) {
							hms.addHostPort(arrayHost, hba.getPort());
							existingHostPortIds.add(hba.getUniqueName().toLowerCase());
							existingHostPortNames.add(candidateName);

							logger.logMessage(array.getName()+": Add Port "+hba.getUniqueName()+" to Host "+udh.getUniqueName());
							success = true;
						} else {
							logger.logMessage("FAILURE receiving created host '"+udh.getUniqueName()+"' back on array "+
									array.getName()+" adding port "+hba.getUniqueName());
						}
					} catch (SanModelException e) {
						errorMessage = e.getMessage();
						throw e;
					} catch (Throwable t) {
						errorMessage = t.getMessage();
						throw new UnknownSanObjectException(t);
					} finally {
						makeUserLogEntry("Create", array.getName(), "Add Port "+hba.getUniqueName()+" to Host "+udh.getUniqueName(), errorMessage, success);			
					}
				}
			}
		}

	}
	/**
	 * Writes one entry to the shared user log; a null message, which Throwable.getMessage can
	 * return, becomes an empty string.
	 */
	private void makeUserLogEntry(String action, String arrayName,
			String obName, String msg, boolean success) {
		if (msg == null) {
			msg = "";
		}
		LoggerManager.getInstance().getUserLog().log(new LogEntry(action, arrayName, obName, msg, success));
				
	}
}
