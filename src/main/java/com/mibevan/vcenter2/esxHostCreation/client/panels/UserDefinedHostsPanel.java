package com.mibevan.vcenter2.esxHostCreation.client.panels;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DockPanel;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;
import com.mibevan.vcenter2.common.model.HbaInterfaceType;
import com.mibevan.vcenter2.common.ui.VCenterBrandedStrings;
import com.mibevan.vcenter2.common.ui.VCenterTitledPanel;
import com.mibevan.vcenter2.common.ui.VCenterTooltip;
import com.mibevan.vcenter2.esxHostCreation.client.AModelElement;
import com.mibevan.vcenter2.esxHostCreation.client.EsxHostME;
import com.mibevan.vcenter2.esxHostCreation.client.HbaME;
import com.mibevan.vcenter2.esxHostCreation.client.StorageArrayHostGroupME;
import com.mibevan.vcenter2.esxHostCreation.client.StorageArrayListME;
import com.mibevan.vcenter2.esxHostCreation.client.StorageArrayME;
import com.mibevan.vcenter2.security.client.User;

public class UserDefinedHostsPanel extends VCenterTitledPanel implements
		SelectionHandler<TreeItem>, ClickHandler, InterfaceTypePanel.SelectionChangeListener {
	private static ESXHostCreationPanelMessages m_Messages = GWT
			.create(ESXHostCreationPanelMessages.class);
	private static VCenterBrandedStrings brandedResource = GWT.create(VCenterBrandedStrings.class);

	/**
	 * These labels double as dispatch keys: onClick matches the clicked button's text against
	 * them, so the five strings must stay distinct.
	 */
	private static String ADD_HOST_BUTTON = m_Messages.addHost();
	private static String ADD_HOSTGROUP_BUTTON = m_Messages.addHostGroup();
	private static String RENAME_BUTTON = m_Messages.renameText();
	private static String REMOVE_BUTTON = m_Messages.removeText();
	private static String SUGGEST_BUTTON = m_Messages.suggestText();

	private Tree mStorageArray;
	private PluginTreeItem mSelectedItem;
    private PluginTreeItem mRootItem;

	private HostCreationDialogController controller;

	private ScrollPanel treeScroll;
	private DockPanel mainPanel;

	// LOWER buttons
	private Button m_hostButton;
	private Button m_groupButton;
	private Button m_renameButton;
	private Button m_removeButton;
	private Button m_suggestButton;

	// panel that wraps the buttons
	private FocusPanel m_bottomButtonsFocusPanel;

	// window resize handling, registered while the panel is attached
	private ResizeHandler m_resizeHandler;
	private HandlerRegistration m_resizeRegistration;

	/**
	 * While null, every button stays disabled and no tooltip is added.
	 */
	private User m_user = null;
	
	private InterfaceTypePanel mInterfaceSelector;

	/**
	 * Buttons start disabled because m_user is still null when setupControlsForUser runs.
	 * setInterfaceSelector must be called before attach, resize or syncToModel, since
	 * setComponentSizes and setupForInterfaceTypes read mInterfaceSelector.
	 */
	public UserDefinedHostsPanel(HostCreationDialogController controller) {
		super(brandedResource.esxhostcreate_arrayConfigPanelTitle());

		this.controller = controller;

		VcenterTreeImageBundle treeImageBundle = GWT	
			.create(VcenterTreeImageBundle.class);

		mStorageArray = new Tree(treeImageBundle, false);
		mainPanel = new DockPanel();
		
		// set up the label for a bottom-control panel that we will add below
		// the tree
			HorizontalPanel bottomButtonsPanel = new HorizontalPanel();

		m_bottomButtonsFocusPanel = new FocusPanel(); // focuspanel because we
														// want mouseovers on
														// the buttons to work
														// properly

		HorizontalPanel innerBottomButtonsPanel = new HorizontalPanel();
		
		
		// the idea is to store references to each of the buttons below and call
		// setEnabled()
		// on them as we see fit...
		m_hostButton = new Button(ADD_HOST_BUTTON);
		m_hostButton.setWidth("76px");
		
		m_groupButton = new Button(ADD_HOSTGROUP_BUTTON);
		m_groupButton.setWidth("100px");
		
		m_renameButton = new Button(RENAME_BUTTON);
		m_renameButton.setWidth("66px");
		m_removeButton = new Button(REMOVE_BUTTON);
		m_removeButton.setWidth("66px");
		m_suggestButton= new Button(SUGGEST_BUTTON);
		m_suggestButton.setWidth("60px");
		
		
		innerBottomButtonsPanel.add(m_hostButton);
		innerBottomButtonsPanel.add(m_groupButton);
		innerBottomButtonsPanel.add(m_renameButton);
		innerBottomButtonsPanel.add(m_removeButton);
		innerBottomButtonsPanel.add(m_suggestButton);
		innerBottomButtonsPanel.setSpacing(8); // a few pixels between buttons

		bottomButtonsPanel.add(innerBottomButtonsPanel); // so we can right-align
		innerBottomButtonsPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		bottomButtonsPanel.setCellHorizontalAlignment(innerBottomButtonsPanel, 
													  HasHorizontalAlignment.ALIGN_RIGHT);
		// add event listener to the buttons
		m_hostButton.addClickHandler(this);
		m_groupButton.addClickHandler(this);
		m_renameButton.addClickHandler(this);
		m_removeButton.addClickHandler(this);
		m_suggestButton.addClickHandler(this);
		
		mStorageArray.addSelectionHandler(this);
		
		treeScroll = new ScrollPanel(mStorageArray);

		mainPanel.add(treeScroll, DockPanel.CENTER);

		treeScroll.setSize("100%", "100%");

		bottomButtonsPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		
		m_bottomButtonsFocusPanel.add(bottomButtonsPanel);
		m_bottomButtonsFocusPanel.setSize("100%", "20%"); // takes up as much horizontal space as it can...
		
		
		mainPanel.add(m_bottomButtonsFocusPanel, DockPanel.SOUTH);

		setupControlsForUser(); // initialize each button's state depending on user privs
		
		this.add(mainPanel);
		mainPanel.setSize("100%", "100%");
		this.setSize("100%", "100%");

		// recompute the component sizes whenever the browser window is resized
		m_resizeHandler = new ResizeHandler() {
			public void onResize(ResizeEvent event) {
				setComponentSizes();
			}
		};
		m_resizeRegistration = Window.addResizeHandler(m_resizeHandler);
	}

	public void addSelectionHandler(SelectionHandler<TreeItem> handler) {
		mStorageArray.addSelectionHandler(handler);
	}

	/**
	 * For an admin this enables all five buttons regardless of the current selection, until the
	 * next selection or sync narrows them.
	 */
	public void setupControlsForUser(User user){
		m_user = user; // save the reference
		setupControlsForUser();
	}
	
	/**
	 * A null user counts as read-only.
	 */
	private boolean userChangeable() {
		return (m_user != null && m_user.isAdmin());
	}
	
	private void setupControlsForUser(){
		// if the user is not a StorageAdmin (and can't readwrite), disable all the buttons, and use a tooltip to explain why
		if (!userChangeable()){
			m_hostButton.setEnabled(false);
			m_groupButton.setEnabled(false);
			
			m_renameButton.setEnabled(false);
			m_removeButton.setEnabled(false);
			m_suggestButton.setEnabled(false);
			
			if (m_user != null){
				String tmpString = "User '"+m_user.getUserName()+"' does not have '"+"StorageAdmin.readwrite"+"' role.";
				VCenterTooltip.addToolTip(m_bottomButtonsFocusPanel, tmpString, 3000);
			}
		} else {
			m_hostButton.setEnabled(true);
			m_groupButton.setEnabled(true);
			
			m_renameButton.setEnabled(true);
			m_removeButton.setEnabled(true);
			m_suggestButton.setEnabled(true);
		}
	}
	
	/**
	 * Callers run this before setupControlsForSelection, which re-enables only what the selection
	 * allows.
	 */
	private void clearControls(){
		// don't know what is selected anymore, all buttons are off...
		// group->off, host->off, rename->off, remove->off, suggest->off
			m_renameButton.setEnabled(false);
			m_removeButton.setEnabled(false);
			
			m_renameButton.setEnabled(false);
			m_groupButton.setEnabled(false);

			m_hostButton.setEnabled(false);
			
			m_suggestButton.setEnabled(false);
	}
	
	/**
	 * Does nothing for a non-admin or with no selection, leaving buttons as clearControls set
	 * them. Rename and remove need an ADDED element, and rename is never allowed for an HBA. Add
	 * host needs an array or host group; add group and suggest need an array.
	 */
	private void setupControlsForSelection(){
		if (userChangeable() && (getSelectedItem() != null)){
			AModelElement me_ =  getSelectedItem().getModelElement();
			
			AModelElement.STATE state = me_.getState();
			// if state is "ADDED", Rename or Remove can be used
			if (state == AModelElement.STATE.ADDED) {
				m_renameButton.setEnabled(true);
				m_removeButton.setEnabled(true);
			} else {
				m_renameButton.setEnabled(false);
				m_removeButton.setEnabled(false);
			}
			// if an Hba is selected, renaming should be disabled
			if (me_ instanceof HbaME){
				m_renameButton.setEnabled(false);
			}
			//
			// if a storagearray/hostgroup is selected, 
			// enable HOST and GROUP, otherwise disable them
			if ((me_ instanceof StorageArrayME) ||
			    (me_ instanceof StorageArrayHostGroupME)){
				
				if (me_ instanceof StorageArrayME){
					m_groupButton.setEnabled(true);
				} else {
					m_groupButton.setEnabled(false); // hostgroup can't add hostgroups
				}
				
				m_hostButton.setEnabled(true);
			} else {
				m_groupButton.setEnabled(false);
				m_hostButton.setEnabled(false);
			}
			if (me_ instanceof StorageArrayME){
				m_suggestButton.setEnabled(true);
			} else {
				m_suggestButton.setEnabled(false);
			}

		}
		
	}
	
	@Override
	protected void onLoad() {
		super.onLoad();
		if (m_resizeRegistration == null) {
			m_resizeRegistration = Window.addResizeHandler(m_resizeHandler);
		}
		setComponentSizes();
	}

	@Override
	protected void onUnload() {
		if (m_resizeRegistration != null) {
			m_resizeRegistration.removeHandler();
			m_resizeRegistration = null;
		}
		super.onUnload();
	}

	/**
	 * Rebuilds the tree from scratch, discarding old items and selection. Sizes are computed after
	 * the tree is added, and selectability is set before the buttons are recomputed from the root
	 * selection.
	 */
	public void syncToModel(StorageArrayListME root, EsxHostME esxHost) {
    	mStorageArray.removeItems();
    	// Assigned before setSelectedItem so the selection event that call fires equals
    	// mSelectedItem and onSelection ignores it; the root therefore becomes the selection
    	// without any isSelectable check.
    	mRootItem = new PluginTreeItem();
        mSelectedItem = mRootItem;
        mRootItem.syncToModel(root);
    	mStorageArray.addItem(mRootItem);
    	mStorageArray.setSelectedItem(mRootItem);
    	setComponentSizes();
    	// now setup the 'selectable' bits for the selected interface types...
    	setupForInterfaceTypes(mRootItem);
    	
    	// and also setup the rename/remove/host/group buttons if necessary:::
    	clearControls();
    	setupControlsForSelection();

	}

	/**
	 * Example: panel 600, buttons 60, selector 40, title 25 gives a 475px tree.
	 */
	private void setComponentSizes() {
		// the tree gets whatever height is left after the buttons, the interface selector and the title
		int overallHeight = getOffsetHeight(); // this panel (the big one)
		int bottomPanelHeight = m_bottomButtonsFocusPanel.getOffsetHeight();
		
		// align with the interface type panel and the bottom buttons
		int ifPanelHeight = mInterfaceSelector.getOffsetHeight();		
		int titleHeight = getTitleHeight();
		
		int newTreePanelHeight = overallHeight - bottomPanelHeight - ifPanelHeight - titleHeight;

		treeScroll.setHeight(String.valueOf(newTreePanelHeight) + "px");

		Window.getClientHeight();
		
		if (getParent() != null && getParent().getParent() != null) {
			getParent().getOffsetHeight(); /* VCenterTabLayout (ESXHostCreationDialog) */				
			getParent().getParent().getOffsetHeight(); /* SubTabPanel (left panel with constants of width, height) */
		}
		mainPanel.getOffsetHeight();
		getOffsetHeight();
		mainPanel.getOffsetWidth();
		
	}

	/**
	 * Reselecting the current item, or a non-PluginTreeItem, changes nothing. An unselectable item
	 * leaves mSelectedItem null, so all buttons stay off.
	 */
	public void onSelection(SelectionEvent<TreeItem> event) {
		if ((event.getSelectedItem() instanceof PluginTreeItem)
				&& (event.getSelectedItem() != mSelectedItem)) {
			if (mSelectedItem != null) {
				mSelectedItem.setSelected(false);
			}
            // as user clicks the various tree items, disable/enable the Add, Rename, Remove, and Suggest buttons
			// in order to ensure that the various tree items stay consistent
			clearControls();

			if (((PluginTreeItem) event.getSelectedItem()).isSelectable()) {
				mSelectedItem = (PluginTreeItem) event.getSelectedItem();
				setupControlsForSelection(); // enables/disables, if necessary...
			} else {
				mSelectedItem = null;
			}
		}
	}

	public PluginTreeItem getSelectedItem() {
		return mSelectedItem;
	}
	
	
	
	/**
	 * Depth-first, parent before children; matches by identity (==), not equals, and returns the
	 * first hit or null. Every child is cast to PluginTreeItem.
	 */
	private PluginTreeItem findMatchingTreeItem(PluginTreeItem startingElement, 
											    AModelElement element) {
		// we walk the tree starting from 'startingElement', letting 'element' point to the editable 
		// item that we are looking for...
		if (startingElement.getModelElement() == element){
			return startingElement;
		}
		
		for (int i=0; i < startingElement.getChildCount(); i++){
			// recursion: walk the tree until we find the match or until we reach the end... 
			PluginTreeItem matchedItem = findMatchingTreeItem((PluginTreeItem)startingElement.getChild(i), element);
			if (matchedItem != null){
				return matchedItem;
			}
		}
		return null; // if we get here, we didn't find it
	}
	
	/**
	 * Requires syncToModel to have set mRootItem.
	 */
	public PluginTreeItem findMatchingTreeItem(AModelElement element){
		return findMatchingTreeItem(mRootItem, element);
	}

	/**
	 * Only button clicks act here; interface type changes arrive through selectionChanged.
	 */
	public void onClick(ClickEvent event) {
		Object source = event.getSource();
		// if it is one of the buttons, call the respective click handler
		if (source instanceof Button){
			Button sourceButton = (Button)source;
			
			if (sourceButton.getText().equals(ADD_HOST_BUTTON)){
				controller.newHost();
			} else if (sourceButton.getText().equals(ADD_HOSTGROUP_BUTTON)){
				controller.newHostGroup();
			} else if (sourceButton.getText().equals(RENAME_BUTTON)){
				controller.renameHostOrGroup();
			} else if (sourceButton.getText().equals(SUGGEST_BUTTON)){
				controller.suggest();
			} else if (sourceButton.getText().equals(REMOVE_BUTTON)){
				controller.removeHostOrHostGroupOrHBA();
			}
		} else {
			// otherwise, see if it was the  InterfaceSelectorPanel
			if (source instanceof InterfaceTypePanel){
				// do nothing
			}
		}
	}

	public Tree getTree(){
		return mStorageArray;
	}
	
	/**
	 * Only arrays decide selectability. Nodes above an array keep their current flag and are just
	 * walked through. An array is selectable if any type it supports is selected in the panel.
	 */
	private void setupForInterfaceTypes(PluginTreeItem treeItem){
		if (treeItem != null) {
			if (treeItem.getModelElement() instanceof StorageArrayME) {
				// an array is selectable only if it supports one of the selected interface types;
				// its children inherit that
				boolean supported = false;
				StorageArrayME arrayMe = (StorageArrayME)treeItem.getModelElement();
				
				if (arrayMe.isFibreSupported() && mInterfaceSelector.isFibreSelected()){
					supported = true;
				} else if (arrayMe.isIscsiSupported() && mInterfaceSelector.isIscsiSelected()){
					supported = true;
				} else if (arrayMe.isSasSupported() && mInterfaceSelector.isSasSelected()){
					supported = true;
				}
				
				treeItem.setSelectable(supported);
				
				for (int i=0; i < treeItem.getChildCount(); i++){
					setupForInterfaceTypes((PluginTreeItem)treeItem.getChild(i), supported);
				}
			} else {
				// not an array: keep looking further down the tree
	            for (int i=0; i < treeItem.getChildCount(); i++){
	            	setupForInterfaceTypes((PluginTreeItem)treeItem.getChild(i));
	            }
			}
		}
		
	}
	
    // go through the various types of trees and compare the current one to what the interface
	// panel has selected in terms of interface types, and settings
	private void setupForInterfaceTypes(PluginTreeItem treeItem, boolean selectable){
		if (treeItem != null) {

			if (selectable) {
				// take the appropriate action... only need to make sure that the items are selectable here...
		
				if (treeItem.getModelElement() instanceof StorageArrayHostGroupME){
					StorageArrayHostGroupME gme = (StorageArrayHostGroupME)treeItem.getModelElement();
					
					// a group that is of MIXED types will, of course, not be enabled...
					if (gme.isMixedTypes()){
						selectable = false;
					} else {
						// also disable if the wrong type is selected: ie: hostgroup of fibre type, but panel has iscsi intftype selected
						if (gme.getIfType() != HbaInterfaceType.Unknown){					
							if (mInterfaceSelector.isFibreSelected() && gme.getIfType() != HbaInterfaceType.Fibre){
								selectable = false;
							} else if (mInterfaceSelector.isIscsiSelected() && gme.getIfType() != HbaInterfaceType.IScsi){
								selectable = false;
							} else if (mInterfaceSelector.isSasSelected() && gme.getIfType() != HbaInterfaceType.Sas){
								selectable = false;
							}
						} 
					}
				}
				
			}
			treeItem.setSelectable(selectable);
			for (int i=0; i < treeItem.getChildCount(); i++){
				setupForInterfaceTypes((PluginTreeItem)treeItem.getChild(i), selectable);
			}
		}
	}
	
	/**
	 * Registers this panel as a listener on every call.
	 */
	public void setInterfaceSelector(InterfaceTypePanel interfaceSelector){
		mInterfaceSelector = interfaceSelector;
		// register this panel as a listener so that we get notified of when radio button
		// selection changes...
		mInterfaceSelector.addSelectionListener(this);
	}
	
	/**
	 * The selection is cleared first so no item that may become unselectable stays selected with
	 * its buttons enabled. Before syncToModel, mRootItem is null and the walk does nothing.
	 */
	@Override
	public void selectionChanged() {
		// we're called when the selection changes on mInterfaceSelector; ie: when the user toggles 
		// fibre, iscsi, sas, all, etc. We need to traverse the tree items and disable those which aren't applicable
		
		
		//PART ONE: deselect anything that was selected
		if (mSelectedItem != null){
			// 'deselect' anything that was selected
			mSelectedItem.setSelected(false);
			mSelectedItem = null;		
			clearControls();
		}
		//PART TWO: un-do any selections in the tree
		mStorageArray.setSelectedItem(null);
		

		// PART THREE: go through the entire tree to determine what is disabled/enabled
		setupForInterfaceTypes(mRootItem);
		
	}

}
