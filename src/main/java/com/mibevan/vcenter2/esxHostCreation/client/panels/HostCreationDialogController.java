package com.mibevan.vcenter2.esxHostCreation.client.panels;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.mibevan.vcenter2.common.model.FibreHbaPort;
import com.mibevan.vcenter2.common.model.HbaInterfaceType;
import com.mibevan.vcenter2.common.model.IScsiHbaPort;
import com.mibevan.vcenter2.common.model.SasHbaPort;
import com.mibevan.vcenter2.common.ui.RenameDialog;
import com.mibevan.vcenter2.common.ui.RenameDialogOnOKHandler;
import com.mibevan.vcenter2.common.ui.VCenterBrandedStrings;
import com.mibevan.vcenter2.common.ui.VCenterDialogBox;
import com.mibevan.vcenter2.common.ui.WaitDialog;
import com.mibevan.vcenter2.common.vmware.VCenterContext;
import com.mibevan.vcenter2.esxHostCreation.client.AModelElement;
import com.mibevan.vcenter2.esxHostCreation.client.EsxHostME;
import com.mibevan.vcenter2.esxHostCreation.client.HbaME;
import com.mibevan.vcenter2.esxHostCreation.client.StorageArrayHostGroupME;
import com.mibevan.vcenter2.esxHostCreation.client.StorageArrayListME;
import com.mibevan.vcenter2.esxHostCreation.client.StorageArrayME;
import com.mibevan.vcenter2.esxHostCreation.client.UserDefinedHostME;
import com.mibevan.vcenter2.security.client.ISecurity;
import com.mibevan.vcenter2.security.client.ISecurityAsync;
import com.mibevan.vcenter2.security.client.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Controller for the host creation dialog. It builds the panels, receives the fetched data through
 * complete(), and applies tree edits (new host or group, rename, remove, add HBA, suggest) to the
 * model elements before resyncing the trees.
 */
public class HostCreationDialogController implements IEsxHostCreationCompletionHandler {
	private StorageArrayListME arrayList;
	private EsxHostME esxHost;

	private MainPanel_HostConfig mainPanel;

	private UserDefinedHostsPanel mUserDefinedHostsPanel;
	private AddRemovePanel mAddRemovePanel;
	private InterfaceTypePanel mInterfacePanel;
	private ESXServersPanel mEsxServersPanel;
	private HostConfigContentPanel mHostConfigContentPanel;
	private VCenterContext context;

	private ESXHostCreationPanelMessages m_Messages = (ESXHostCreationPanelMessages) GWT
	.create(ESXHostCreationPanelMessages.class);
	private VCenterBrandedStrings brandedResource = GWT
	.create(VCenterBrandedStrings.class);
	// User info
	private User m_user = null;
	final protected ISecurityAsync securityService = GWT.create(ISecurity.class);
	
	private WaitDialog waitDialog;

	public HostCreationDialogController(VCenterContext context) {
		this.context = context;
		
		// dev mode applies development mode to user dialog
		final String devMode = GWT.isScript() ? null : Window.Location.getParameter("devmode");

		// The panels must exist before the fetch starts. complete() syncs the ESX and user-defined
		// panels, and fetchDataFromServer uses waitDialog, which initializeGUI creates. devMode is
		// always null in compiled script, so the admin override below applies only in hosted mode.
		initializeGUI();

		// fetch data from server
		try {
			fetchDataFromServer();
		} catch (Exception ex) {

			VCenterDialogBox errorWarning = new VCenterDialogBox();
			VerticalPanel panel = new VerticalPanel();
			panel.add(new Label(brandedResource.esxhostcreate_fetchError()));
			panel.add(new Label(ex.toString()));
			errorWarning.add(panel);
		}

		// get current user role
		securityService.getCurrentUser(
				context,
				new AsyncCallback<User>() {
					// onfailure sets the user role to no access, or admin in dev mode
					public void onFailure(Throwable caught) {
						// A fresh User is built here, so all three panels receive the same
						// fallback role and the name "Unknown".
						m_user = new User();
						if (devMode == null){
							m_user.setUserRole(User.UserRole.noaccess);
						} else {
							m_user.setUserRole(User.UserRole.admin);
						}
						m_user.setUserName("Unknown");

						System.out.println("Error requesting user: " + caught);
						if (mUserDefinedHostsPanel != null)
							mUserDefinedHostsPanel.setupControlsForUser(m_user);
						if (mAddRemovePanel != null)
							mAddRemovePanel.setupControlsForUser(m_user);
						if (mainPanel != null)
							mainPanel.setupControlsForUser(m_user);
					}

					// use the returned user, forcing admin role in dev mode
					@Override
					public void onSuccess(User result) {
						m_user = result;
						// dev mode applies development mode to user
						if (devMode != null) {
							m_user.setUserRole(User.UserRole.admin);
						}
						if (mUserDefinedHostsPanel != null)
							mUserDefinedHostsPanel.setupControlsForUser(m_user);
						if (mAddRemovePanel != null)
							mAddRemovePanel.setupControlsForUser(m_user);
						if (mainPanel != null)
							mainPanel.setupControlsForUser(m_user);
					}
				});
	}

	/**
	 * Order matters. The content and main panels take the panels created before them as arguments,
	 * and the trees must exist before setupListeners wires them.
	 */
	private void initializeGUI() {
		// create all panels
		mInterfacePanel = new InterfaceTypePanel();
		mEsxServersPanel = new ESXServersPanel();
		mAddRemovePanel = new AddRemovePanel(this);
		mUserDefinedHostsPanel = new UserDefinedHostsPanel(this);
		mHostConfigContentPanel = new HostConfigContentPanel(
				mUserDefinedHostsPanel, mAddRemovePanel, mEsxServersPanel);
		mainPanel = new MainPanel_HostConfig(this, mHostConfigContentPanel,
				mInterfacePanel);

		// setup the listeners for the appropriate panels
		mAddRemovePanel.setupListeners(mUserDefinedHostsPanel.getTree(),
				mEsxServersPanel.getTree());
		mInterfacePanel.addSelectionListener(mAddRemovePanel);
		mEsxServersPanel.setInterfaceSelector(mInterfacePanel);
		mUserDefinedHostsPanel.setInterfaceSelector(mInterfacePanel);
		
		waitDialog = new WaitDialog();
	}

	public Widget getMainPanel() {
		return mainPanel;
	}

	protected StorageArrayListME getStorageArrayList() {
		return arrayList;
	}

	protected EsxHostME getESXHost() {
		return esxHost;
	}

	// create the worker objects/data collectors
	protected void fetchDataFromServer() throws Exception {
		
		// wait 1 sec in between two calls of fetchData()

		waitDialog.turnOn(brandedResource.esxhostcreate_loadingArrayData());
		ESXHostCreationClientWorker collector =
		 new ESXHostCreationClientWorker(context, this);
		 // The worker fires every 1000 ms and reports through complete(), which turns the wait
		 // dialog off again.
		 collector.scheduleRepeating(1000);
	}
	
	// called when complete worker tasks are finished
	public void complete(EsxHostME host, StorageArrayListME storageArrayList) {
		// Both fields are stored even when null, so later actions see the same state that
		// complete() was given.
		this.esxHost = host;
		this.arrayList = storageArrayList;
		
		// The message names the ESX host when it is null, otherwise the storage array list. The
		// wait dialog is turned off in both branches.
		if (host == null || arrayList == null) {

			// if host information is not fetched, display error message.
			String alertStr = "Failure fetching "
					+ ((this.esxHost == null) ? "vCenter ESX"
							: "Storage Array") + " information.";
			
			Window.alert(alertStr);
		} else {
			mEsxServersPanel.syncToModel(this.esxHost);
			mUserDefinedHostsPanel.syncToModel(this.arrayList, this.esxHost);
		}
		waitDialog.turnOff();
	}

	/**
	 * Adds a host under a selected array or host group and ignores any other selection. The new
	 * host is marked ADDED and its parent tree item is expanded.
	 */
	public void newHost() {
		PluginTreeItem selectedElement = mUserDefinedHostsPanel
		.getSelectedItem();
		if (selectedElement == null) {
			return;
		}
		AModelElement modelElement = selectedElement.getModelElement();
		if (modelElement == null) {
			return;
		}
		if (modelElement instanceof StorageArrayME) {
			StorageArrayME array = (StorageArrayME) modelElement;

			String name = calculateSuitableNewHostName(array);
			UserDefinedHostME udh = new UserDefinedHostME(name, "");
			udh.setState(AModelElement.STATE.ADDED);
			array.addChild(udh);
			PluginTreeItem udhTreeItem = new PluginTreeItem();
			udhTreeItem.syncToModel(udh);
			selectedElement.addItem(udhTreeItem);
			selectedElement.setState(true);
		} else if (modelElement instanceof StorageArrayHostGroupME) {
			// This fallback name is kept when the group's parent tree item is not an array.
			String name = "UntitledHost";
			// Get Array tree item
			PluginTreeItem parentItem = (PluginTreeItem) selectedElement
			.getParentItem();
			if (parentItem.getModelElement() instanceof StorageArrayME) {
				name = calculateSuitableNewHostName((StorageArrayME) parentItem
						.getModelElement());
			}
			UserDefinedHostME udh = new UserDefinedHostME(name, "");
			udh.setState(AModelElement.STATE.ADDED);
			modelElement.addChild(udh);
			PluginTreeItem udhTreeItem = new PluginTreeItem();
			udhTreeItem.syncToModel(udh);
			selectedElement.addItem(udhTreeItem);
			selectedElement.setState(true);
		}
	}

	/**
	 * Host groups are only created directly under an array. The name is based on the interface
	 * type currently selected.
	 */
	public void newHostGroup() {
		PluginTreeItem selectedElement = mUserDefinedHostsPanel
		.getSelectedItem();
		if (selectedElement == null) {
			return;
		}
		AModelElement modelElement = selectedElement.getModelElement();
		if (modelElement == null) {
			return;
		}
		if (modelElement instanceof StorageArrayME) {
			StorageArrayME array = (StorageArrayME) modelElement;
			String name = calculateSuitableNewHostGroupName(array,
					mInterfacePanel.getSelectedType());
			StorageArrayHostGroupME group = new StorageArrayHostGroupME(name, "");
			group.setState(AModelElement.STATE.ADDED);
			array.addChild(group);
			PluginTreeItem groupTreeItem = new PluginTreeItem();
			groupTreeItem.syncToModel(group);
			selectedElement.addItem(groupTreeItem);
			selectedElement.setState(true);
		}
	}

	public void renameHostOrGroup() {
		PluginTreeItem selectedElement = mUserDefinedHostsPanel
		.getSelectedItem();
		if (selectedElement == null) {
			return;
		}
		final AModelElement modelElement = selectedElement.getModelElement();
		if (modelElement == null) {
			return;
		}

		if (modelElement instanceof StorageArrayHostGroupME
				|| modelElement instanceof UserDefinedHostME) {

			// Only UNCHANGED becomes MODIFIED, so an element already marked ADDED keeps that state
			// after a rename. A null value leaves the element untouched.
			RenameDialogOnOKHandler handler = new RenameDialogOnOKHandler() {
				@Override
				public void onOK(String newValue) {
					if (newValue != null) {
						modelElement.setUniqueName(newValue);
						if (modelElement.getState().equals(
								AModelElement.STATE.UNCHANGED)) {
							modelElement.setState(AModelElement.STATE.MODIFIED);
						} 
						selectedElement.sync();
					}
				}
			};

			RenameDialog dlg = new RenameDialog();
			dlg.setData(modelElement.getUniqueName(), handler);
			dlg.center();
			dlg.show();
		}
	}

	public void removeHostOrHostGroupOrHBA() {

		PluginTreeItem selectedElement = mUserDefinedHostsPanel
		.getSelectedItem();
		if (selectedElement == null) {
			return;
		}
		AModelElement modelElement = selectedElement.getModelElement();
		if (modelElement == null) {
			return;
		}
		if (modelElement instanceof StorageArrayHostGroupME
				|| modelElement instanceof UserDefinedHostME
				|| modelElement instanceof HbaME) {
			// An HBA may only be removed from a host in ADDED state. For any other host the
			// removal is refused with an alert.
			if (modelElement instanceof HbaME) {
				// check to see if it is in existing state, if it is in existing
				// state
				// it needs to be warned.
				PluginTreeItem parentElement = (PluginTreeItem) selectedElement
				.getParentItem();
				AModelElement parentModelElement = parentElement
				.getModelElement();
				if (parentModelElement.getState() != AModelElement.STATE.ADDED) {
					Window.alert(m_Messages.unableRemoveHBAText());
					return;
				}
			}
			if (Window.confirm(m_Messages.confirmDelete(modelElement.getDisplayName()))) {
				selectedElement.delete();
			}
		}
	}

	/**
	 * HBAs can only be attached to a host in ADDED state. An HBA is refused when an HBA with the
	 * same unique name is already found anywhere under the host's array.
	 */
	public void hbaAdd() {
		PluginTreeItem selectedElement = mUserDefinedHostsPanel
		.getSelectedItem();
		if (selectedElement.getModelElement() instanceof UserDefinedHostME) {
			UserDefinedHostME host = (UserDefinedHostME) selectedElement
			.getModelElement();
			// check to see if it is in existing state, if it is in existing
			// state
			// it needs to be warned.

			if (host.getState() != AModelElement.STATE.ADDED) {
				Window.alert(m_Messages.hbaNotInExistingHost());
				return;
			}

			StorageArrayME array = getParentArray(selectedElement);
			HbaME hba = mEsxServersPanel.getSelectedHBA();
			if (hba != null) {
				// Check this HBA is not being used, if it is used, inform user.
				// else,
				// add it to hostme.
				ArrayList<AModelElement> usedHbas = new ArrayList<AModelElement>();
				array.gatherElementsOfTypeRecursive(usedHbas, HbaME.class
						.getName(), false);
				for (AModelElement element : usedHbas) {
					if (element.getUniqueName().equals(hba.getUniqueName())) {

						// hba exists in one of the elements.
						Window.alert(m_Messages
								.hbaInUse());
						return;

					}
				}
				hba.setState(AModelElement.STATE.ADDED);
				host.addChild(hba);
				selectedElement.sync();
				selectedElement.setState(true);
				// The ESX panel is resynced so its tree reflects the HBA's new assignment.
				mEsxServersPanel.syncToModel(esxHost);
			}
		}
	}

	/**
	 * Walks up the tree items until an array item is found. Returns null when the root is reached
	 * without one.
	 */
	private StorageArrayME getParentArray(PluginTreeItem treeElement) {
		if (treeElement.getModelElement() instanceof StorageArrayME) {
			return (StorageArrayME) treeElement.getModelElement();
		}
		PluginTreeItem parentTreeItem = (PluginTreeItem) treeElement
		.getParentItem();
		if (parentTreeItem == null) {
			return null;
		}
		return getParentArray(parentTreeItem);
	}

	/**
	 * Example: ESX name "esx01.lab.local" keeps "local", so the candidates are ESX_local_A to
	 * ESX_local_Z and the first unused one wins. When all 26 are taken, "untitled" is returned.
	 */
	private String calculateSuitableNewHostName(StorageArrayME array) {
		ArrayList<AModelElement> udhs = new ArrayList<AModelElement>();
		array.gatherElementsOfTypeRecursive(udhs, UserDefinedHostME.class
				.getName(), false);
		// Needs esxHost, which is only set once complete() has run.
		String esxName = esxHost.getUniqueName();
		// keep only the part after the last dot
		int index = esxName.lastIndexOf(".");
		if (index != -1) {
			esxName = esxName.substring(index + 1);
		}
		// find first available for naming, assuming a maximum of 26
		for (int i = 0; i < 26; i++) {
			String candidateName = "ESX_" + esxName + "_" + (char) ('A' + i);
			// check if name is in use and return value is true, else check for
			// next value
			boolean nameInUse = false;
			for (AModelElement udh : udhs) {
				if (udh.getUniqueName().equals(candidateName)) {
					nameInUse = true;
					break;
				}
			}
			if (nameInUse == false) {
				return candidateName;
			}
		}
		return "untitled";
	}

	/**
	 * Counts from 1 with no upper bound. For example, with VMWare_HG1 and VMWare_HG2 present it
	 * returns VMWare_HG3. The loop ends because the list of existing names is finite.
	 */
	private String calculateSuitableNewHostGroupName(StorageArrayME array,
			HbaInterfaceType ifType) {
		ArrayList<AModelElement> hostGroups = new ArrayList<AModelElement>();
		array.gatherElementsOfTypeRecursive(hostGroups,
				StorageArrayHostGroupME.class.getName(), false);
		// find first available for naming
		String prefix = baseGroupNameForIfType(ifType);
		for (int i = 1; ; i++) {
			String candidateName = prefix + i;
			// check if name is in use and return value is true, else check for
			// next value
			boolean nameInUse = false;
			for (AModelElement udh : hostGroups) {
				if (udh.getUniqueName().equals(candidateName)) {
					nameInUse = true;
					break;
				}
			}
			if (nameInUse == false) {
				return candidateName;
			}
		}
	}
	
	/**
	 * Fibre, Unknown and any other type share the prefix "VMWare_HG".
	 */
	public String baseGroupNameForIfType(HbaInterfaceType ifType) {
		String prefix;
		if (ifType == HbaInterfaceType.Fibre) {
			prefix = "VMWare_HG";
		} else if (ifType == HbaInterfaceType.IScsi) {
			prefix = "VMWare_iSCSI_HG";
		} else if (ifType == HbaInterfaceType.Sas) {
			prefix = "VMWare_SAS_HG";
		} else {
			prefix = "VMWare_HG";
		}
		return prefix;
	}

	/**
	 * Replaces the whole root panel with a status label, which the worker updates as it runs every
	 * 1000 ms.
	 */
	public void commit_button() {
		HTML htmlLabel = new HTML("<b>Committing changes to server<br>");
		RootPanel.get().clear();
		RootPanel.get().add(htmlLabel);
		CommitWorker worker = new CommitWorker(arrayList, htmlLabel);
		worker.scheduleRepeating(1000);
	}

	public void suggest() {
		// get list of non-assigned hbas of proper hba interface type
		// get list of StorageArrayHostGroupME UserDefinedHostME such that the
		// contained hbas
		// are not in the above list
		// make sure StorageArrayHostGroupME has the correct hba type
		// make sure UserDefinedHostME has the correct hba type
		// Fibre :
		// distribute hbas per host
		// one Storage Array Host Group ME per UserDefinedHostME the hba count
		// per
		// StorageArrayHostGroupME equal 2
		// also check that hbas associated with the same hbacard are not
		// in the same Storage Array Host Group ME
		// Arbitrarly generate the UserDefined Host ME from this information
		// IScsi:
		// distribute hbas per host
		// one Storage Array Host Group ME per UserDefinedHostME the hba count
		// per
		// StorageArrayHostGroupME can be >= 1
		// Arbitrarly generate the UserDefined Host ME from this information

		List<HbaME> esxHbas = new ArrayList<HbaME>();
		// Only direct children of the ESX host that are HBAs of the selected interface type become
		// candidates.
		for (AModelElement me : esxHost.getChildren()) {
			if (me instanceof HbaME) {
				HbaME hba = (HbaME) me;
				if (mInterfacePanel.isFibreSelected()
						&& ((HbaME) me).getPort() instanceof FibreHbaPort) {
					esxHbas.add(hba);
				} else if (mInterfacePanel.isIscsiSelected()
						&& ((HbaME) me).getPort() instanceof IScsiHbaPort) {
					esxHbas.add(hba);
				} else if (mInterfacePanel.isSasSelected()
						&& ((HbaME) me).getPort() instanceof SasHbaPort) {
					esxHbas.add(hba);
				}
			}
		}

		// Check if the item is selected in the tree is of proper type.
		StorageArrayME array = null;
		PluginTreeItem selectedElement = mUserDefinedHostsPanel
		.getSelectedItem();
		if (selectedElement != null) {
			AModelElement modelElement = selectedElement
			.getModelElement();
			// The selected array must support the interface type currently selected.
			if (modelElement != null
					&& modelElement instanceof StorageArrayME
					&& ((((StorageArrayME) modelElement).isFibreSupported() && mInterfacePanel
							.isFibreSelected())
							|| (((StorageArrayME) modelElement)
									.isIscsiSupported() && mInterfacePanel
									.isIscsiSelected()) || (((StorageArrayME) modelElement)
											.isSasSupported() && mInterfacePanel.isSasSelected()))) {
				array = (StorageArrayME) modelElement;
			}
		}

		if (array == null) {
			Window.alert(brandedResource.esxhostcreate_selectStorageArray());
			return;
		}

		// loop through each storage array group and drop those that are not
		// valid
		ArrayList<StorageArrayHostGroupME> hostGroupsToReuse = new ArrayList<StorageArrayHostGroupME>();
		// Working copy of the candidates. HBAs already placed in a host or group of this array,
		// ignoring DELETED ones, are removed from it below.
		ArrayList<HbaME> hbasToAdd = new ArrayList<HbaME>();
		Iterator hbaIterator = esxHbas.iterator();
		while (hbaIterator.hasNext()) {
			AModelElement hbaElement = (AModelElement) hbaIterator.next();			
			hbasToAdd.add((HbaME) hbaElement);
		}
		
		for (AModelElement child : array.getChildren()) {
			if (child instanceof StorageArrayHostGroupME) {
				StorageArrayHostGroupME group = (StorageArrayHostGroupME) child;
				
				boolean hostGroupSuitable = true;
				// Mixed-type groups are not reused, and neither are groups whose known type differs from
				// the selected one. Groups of Unknown type stay candidates.
				if (group.isMixedTypes() || (group.getIfType() != HbaInterfaceType.Unknown &&
						(((mInterfacePanel.isFibreSelected() && group
								.getIfType() != HbaInterfaceType.Fibre)
								|| (mInterfacePanel.isSasSelected() && group
										.getIfType() != HbaInterfaceType.Sas) || (mInterfacePanel
												.isIscsiSelected() && group.getIfType() != HbaInterfaceType.IScsi))))) {
			
					hostGroupSuitable = false;
				}
				
				// check group is valid
				// if no hba in group then taken any order match type is good
				// if  hba group then none of the group hba can be in the host to add to array
				// Only valid host groups will appear in this list.
				ArrayList<AModelElement> hbasOfGroup = new ArrayList<AModelElement>();
				group.gatherElementsOfTypeRecursive(hbasOfGroup, HbaME.class.getName(),
						false);
				
				for (AModelElement hbaElement : hbasOfGroup) {
					//filter out the hba elements which are marked for deletion.
					if (hbaElement.getState() != AModelElement.STATE.DELETED) {						
						@SuppressWarnings("unchecked")
						ArrayList<HbaME> hbasToAddClone = (ArrayList<HbaME>) hbasToAdd.clone();
						for (HbaME hba : hbasToAddClone) {
							if (hba.getUniqueName().equals(hbaElement.getUniqueName())) {
								// A group that already holds a candidate HBA is not reused.
								hostGroupSuitable = false;
								hbasToAdd.remove(hba);
							}
						}
					}
				}	
				
				String baseGroupName = baseGroupNameForIfType(this.mInterfacePanel.getSelectedType());
				// Only groups named with the selected type's prefix are reused, for example
				// "VMWare_SAS_HG2" when SAS is selected.
				if (group.getUniqueName().startsWith(baseGroupName) == false) {
					//wrong group name, don't use group
					hostGroupSuitable = false;
				}
				
				if (hostGroupSuitable) {
					hostGroupsToReuse.add((StorageArrayHostGroupME) child);
				}

			} else if (child instanceof UserDefinedHostME) {
				// check host is valid
				// if no hba in host then any order then match type is good		
				ArrayList<AModelElement> hbasOfHost = child.getChildren();
				for (AModelElement hbaElement : hbasOfHost) {
					//filter out the hba elements which are marked for deletion.
					if (hbaElement.getState() != AModelElement.STATE.DELETED) {
						@SuppressWarnings("unchecked")
						ArrayList<HbaME> hbasToAddClone = (ArrayList<HbaME>) hbasToAdd.clone();
						for (HbaME hba : hbasToAddClone) {
							if (hba.getUniqueName().equals(hbaElement.getUniqueName())) {
								hbasToAdd.remove(hba);
							}
						}
					}				
				}
			}
		}

		// For iSCSI, all remaining HBAs go into one new host, placed in the first reusable group
		// or in a new group.
		if (mInterfacePanel.isIscsiSelected()) {
			if (hbasToAdd.size() > 0) {
				// Find a host group to associate with the new User Defined Host
				// there can be 1 to many groups to associate with the host, we
				// want a 1 to 1
				// relationship except for existing stuff if possible.
				int availableHostGroups = hostGroupsToReuse.size();
				int hostGroupsUsedSoFar = 0;
				StorageArrayHostGroupME group = null;
				if (hostGroupsUsedSoFar < availableHostGroups) {
					group = hostGroupsToReuse.get(hostGroupsUsedSoFar);
					group.setIfType(HbaInterfaceType.IScsi);
					hostGroupsUsedSoFar++;
				} else {
					// no group left to reuse, create a new one
					 group = new StorageArrayHostGroupME(
					 calculateSuitableNewHostGroupName(array,
					 HbaInterfaceType.IScsi), "");
					 group.setState(AModelElement.STATE.ADDED);
					 group.setIfType(HbaInterfaceType.IScsi);
					 array.addChild(group);
				}
				
				// create a User Defined Host ME 
				String name = calculateSuitableNewHostName(array);
				UserDefinedHostME udh = new UserDefinedHostME(name, "");
				udh.setState(AModelElement.STATE.ADDED);
				group.addChild(udh);
				for (HbaME hba : hbasToAdd) {
					udh.addChild(hba);
					hba.setState(AModelElement.STATE.ADDED);
				}
			}
		} else {
			// Every non-iSCSI type is paired two HBAs per host by generateFCHosts.
			generateFCHosts(array, hostGroupsToReuse, hbasToAdd);
		}

		// Sync the model to tree.
		mUserDefinedHostsPanel.syncToModel(arrayList, esxHost);
		mEsxServersPanel.syncToModel(esxHost);
	}

	private void generateIscsiHostAndAddToGroup(StorageArrayME array,
			StorageArrayHostGroupME group, HbaME hba) {
		if (hba != null) {
			String name = calculateSuitableNewHostName(array);
			UserDefinedHostME udh = new UserDefinedHostME(name, "");
			udh.setState(AModelElement.STATE.ADDED);
			group.addChild(udh);
			udh.addChild(hba);
			hba.setState(AModelElement.STATE.ADDED);
		}
	}

	/**
	 * Pairs HBAs two per new host, one host per group, using reusable groups in list order before
	 * creating new ones. Example: with 5 HBAs and one reusable group, two hosts are made (the
	 * first in the reused group, the second in a new group), and the fifth HBA stays unassigned.
	 * The list passed in is consumed.
	 */
	private void generateFCHosts(StorageArrayME array,
			ArrayList<StorageArrayHostGroupME> hostGroupsToReuse, ArrayList<HbaME> hbas) {
		// For the number of hosts and groups needed,
		// allocate one group per host
		// a. using group names first b. and then increment names if needed.
		// one hba in one card of first host,
		HbaME hba1 = null;
		HbaME hba2 = null;
		HbaInterfaceType ifType = (!hbas.isEmpty() && hbas.get(0).getPort() instanceof SasHbaPort)
				? HbaInterfaceType.Sas : HbaInterfaceType.Fibre;
		while (hbas.size() >= 2) {
			StorageArrayHostGroupME group;
			if (hostGroupsToReuse.size() > 0) {
				group = hostGroupsToReuse.remove(0);
				group.setIfType(ifType);

			} else {
				group = new StorageArrayHostGroupME(
						calculateSuitableNewHostGroupName(array,
								ifType), "");
				group.setState(AModelElement.STATE.ADDED);
				group.setIfType(ifType);
				array.addChild(group);
			}
			String name = calculateSuitableNewHostName(array);
			UserDefinedHostME udh = new UserDefinedHostME(name, "");
			udh.setState(AModelElement.STATE.ADDED);
			group.addChild(udh);

			hba1 = hbas.remove(0);
			hba1.setState(AModelElement.STATE.ADDED);
			udh.addChild(hba1);
			// The second HBA is preferably taken from a different card than the first, as decided
			// by isFromSameCard. Otherwise the next HBA in the list is used.
			FibreHBAInfo info1 = new FibreHBAInfo(hba1.getUniqueName());
			// find hba from diff hba card
			// otherwise take the first hba available
			boolean hbaFound = false;
			for (int i = 0; i < hbas.size(); i++) {
				hba2 = hbas.get(i);
				FibreHBAInfo info2 = new FibreHBAInfo(hba2.getUniqueName());
				if (!info2.isFromSameCard(info1)) {
					udh.addChild(hba2);
					hba2.setState(AModelElement.STATE.ADDED);
					hbas.remove(i);
					hbaFound = true;
					break;
				}
			}
			if (hbaFound == false) {
				hba2 = hbas.remove(0);
				udh.addChild(hba2);
				hba2.setState(AModelElement.STATE.ADDED);
			}
		}

	}
}
