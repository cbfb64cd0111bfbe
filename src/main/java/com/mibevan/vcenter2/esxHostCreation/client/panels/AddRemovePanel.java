package com.mibevan.vcenter2.esxHostCreation.client.panels;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.mibevan.vcenter2.common.ui.VCenterTooltip;
import com.mibevan.vcenter2.esxHostCreation.client.AModelElement;
import com.mibevan.vcenter2.esxHostCreation.client.HbaME;
import com.mibevan.vcenter2.esxHostCreation.client.UserDefinedHostME;
import com.mibevan.vcenter2.security.client.User;

/**
 * The add/remove panel is the control panel in the center of the dialog
 * that allows the user to add an HBA in the right side of the dialog
 * to a user defined host in the left side of the dialog.
 * 
 *
 */
public class AddRemovePanel extends VerticalPanel implements ClickHandler, InterfaceTypePanel.SelectionChangeListener {

    private HostCreationDialogController controller;
    private PluginTreeItem arraySelectedItem;
    private PluginTreeItem esxSelectedItem;
    private Button mAddButton;
    
    private FocusPanel m_focusButtonPanel;
    private User m_user = null;
    private ESXHostCreationPanelMessages m_Message = GWT.create(ESXHostCreationPanelMessages.class);
	
    /**
	 * Creates a new instance of the add/remove panel.
	 * @param controller {@link HostCreationDialogController} Control logic for the dialog.
	 */
    public AddRemovePanel(HostCreationDialogController controller) {
    	
                
        this.controller = controller;
        
        VerticalPanel buttonPanel = new VerticalPanel();
        buttonPanel.setWidth("100%");
        buttonPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
        
        setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);

        setSize("100%", "100%");
        
        mAddButton = new Button("< Add");
        mAddButton.addClickHandler(this);
		mAddButton.setWidth("55px");
		buttonPanel.add(mAddButton);
        
        setSpacing(8);
        m_focusButtonPanel = new FocusPanel();
        m_focusButtonPanel.add(buttonPanel);
        buttonPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        add(m_focusButtonPanel);
        m_focusButtonPanel.setSize("100%", "40px");    
        // m_user is still null here, so the add button starts disabled and has no user tooltip
        // until setupControlsForUser(User) is called.
        setupControlsForUser();
        
    }

    /**
	 * Handle onClick events for the add button.
	 */
    @Override
    public void onClick(ClickEvent event) {
    	
        if (event.getSource() == mAddButton)                // Add HBA on the right to user defined host in the left.
            controller.hbaAdd();
    }

    /**
     * Replaces the current user and reapplies the rights check. Passing null disables adding.
     */
    public void setupControlsForUser(User user) {
    	m_user = user;
    	setupControlsForUser();
    }
    
    private void setupControlsForUser() {
    	// Only admin users may add. For other users the button stays disabled whatever the tree
    	// selection, because setupControlsForSelection does nothing for them.
    	if (!userChangeable()) {
    		mAddButton.setEnabled(false);
    		// With no user there is no name to show in the tooltip, so no tooltip is attached.
    		if (m_user != null)
    			VCenterTooltip.addToolTip(m_focusButtonPanel, m_Message.invalidUserTooltip(
    					m_user.getUserName(), "StorageAdmin.readwrite"), 3000);
    	} else {
    		setupControlsForSelection();
    	}
    }
    
    private boolean userChangeable() {
    	return m_user != null && m_user.isAdmin();
    }

    /**
	 * <ul>
	 * <li>
	 * <code>void setupListeners(Tree, Tree)</code>
	 * <ul>
	 * Sets up listeners to handle tree selection.
	 * <li>
	 * <code>Tree udhTree</code>:  Tree widget in the left part of the dialog
	 * that shows the user defined hosts.
     * <li>
	 * <code>Tree esxTree</code>:  Tree widget in the right part of the dialog
	 * that show the ESX hosts and their associated HBAs.
	 * </ul>
	 * </ul>
	 */
    public void setupListeners(Tree udhTree, Tree esxTree) {
    	
    
    	
        udhTreeEventSource = udhTree;
        esxTreeEventSource = esxTree;
        udhTree.addSelectionHandler(new udhTreeListener());
        esxTree.addSelectionHandler(new esxTreeListener());
        
    }
    
    Tree udhTreeEventSource;
    Tree esxTreeEventSource;
    
    /**
	 * <ul>
	 * <li>
	 * <code>private class udhTreeListener</code>
	 * <ul>Event listener for selected user defined host in left part of dialog.</ul>  
	 * <li>Listener method:
	 * <ul>
	 * <code>void onSelection(SelectionEvent<TreeItem> event) </code>
	 * <ul>
	 * <code>SelectionEvent</code>:  Identifies the user defined host HBA tree item
	 * in the left hand side of the dialog.
     * </ul>
	 * </ul>
	 * </ul>
	 */
    class udhTreeListener implements SelectionHandler<TreeItem> {

        @Override
        public void onSelection(SelectionEvent<TreeItem> event) {
        
        	// Selections of other item types are ignored and keep the previous choice. Reselecting
        	// the current item triggers no update.
        	if (event.getSelectedItem() instanceof PluginTreeItem) {
        		if (event.getSelectedItem() != arraySelectedItem) {
        			arraySelectedItem = (PluginTreeItem) event.getSelectedItem();
        			setupControlsForSelection();
        		}
        	}
        }

    }
    
    /**
	 * <ul>
	 * <li>
	 * <code>private class esxTreeListener</code>
	 * <ul>Event listener for selected ESX HBA in right part of dialog.</ul>  
	 * <li>Listener method:
	 * <ul>
	 * <code>void onSelection(SelectionEvent<TreeItem> event) </code>
	 * <ul>
	 * <code>SelectionEvent</code>:  Identifies the HBA tree item
	 * in the right hand side of the dialog.
     * </ul>
	 * </ul>
	 * </ul>
	 */
    class esxTreeListener implements SelectionHandler<TreeItem> {

        @Override
        public void onSelection(SelectionEvent<TreeItem> event) {
            // As on the left tree, only a change to a different PluginTreeItem updates the button.
            if (event.getSelectedItem() instanceof PluginTreeItem) {
        		if (event.getSelectedItem() != esxSelectedItem) {
        			esxSelectedItem = (PluginTreeItem) event.getSelectedItem();
                	setupControlsForSelection();
        		}
        	}
            
        }

    }

    /**
	 * <ul>
	 * <li><code>private setupControlsForSelection()</code>
	 * <ul>
	 * <li>Sets and unsets controls based on what tree user is currently navigating and what item(s)
	 * currently have focus.
	 * <li>For the add button:
	 * <ul>
     * <li>Enable add button when both left (user defined host) and right (ESX host)
     * items are selected, the right item is an HBA, and the left item is in state "ADDED".
     * <li>Disable the buttons otherwise.
	 * </ul>
	 * </ul>
	 * </ul>
	 */
    private void setupControlsForSelection() {
    	if (userChangeable()) {
    		// Adding needs an HBA selected on the right and, on the left, a user defined host in
    		// state ADDED. Any other pair disables the button.
    		if ((esxSelectedItem != null) && (esxSelectedItem.getModelElement() instanceof HbaME)
    				&& (arraySelectedItem!= null) && (arraySelectedItem.getModelElement() instanceof UserDefinedHostME)
    				&& (arraySelectedItem.getModelElement().getState() == AModelElement.STATE.ADDED)) {
    		
	    		mAddButton.setEnabled(true);
	    		// At most one add tooltip is attached at a time. It is removed when the button
	    		// becomes usable and recreated when the button is disabled again.
	    		if (addToolTip != null) {
					addToolTip.remove();
					addToolTip = null;
	    		}
    		} else {
    		mAddButton.setEnabled(false);
    			if (addToolTip == null)
    				addToolTip = VCenterTooltip.addToolTip(m_focusButtonPanel, m_Message.addButtonToolTip());
    		}
    	}
    }
	private VCenterTooltip addToolTip;
    
    @Override
    public void selectionChanged() {
    	// Interface filtering can hide the selected HBA, so both selections are cleared and the
    	// button disabled until new items are chosen. Clearing also lets the same items be picked
    	// again, since the listeners compare against these fields.
    	arraySelectedItem = null;
    	esxSelectedItem = null;
    	mAddButton.setEnabled(false);
    }
    
    
}
