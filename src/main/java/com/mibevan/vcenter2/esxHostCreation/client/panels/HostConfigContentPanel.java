package com.mibevan.vcenter2.esxHostCreation.client.panels;

import com.google.gwt.user.client.ui.HorizontalPanel;

/**
 * The HostConfigContentPanel contains the three main panels of the dialog:<BR>
 * <ul>
 * <BR>
 * <li>
 * <code>UserDefinedHostsPanel</code>
 * <ul>The Host Groups panel.  This panel shows the user defined hosts and their associated HBAs.
 *     These host objects are stored in the storage array.
 * </ul>
 *   
 * <li>
 * <code>AddRemovePanel </code>
 * <ul>The add remove panel handles the movement of user defined objects to the ESX host in
 *     the VMWare vCenter.
 * </ul>
 * 
 * <li>
 * <code>ESXServersPanel</code>
 * <ul>The hosts panel.  This panel shows the vCenters host defined in VMWare.
 * </ul>
 * 
 * </ul>
 * 
 * 
 *
 */
public class HostConfigContentPanel extends HorizontalPanel {

    
    /**
	 * Creates a new instance of the content panel for the dialog.  Specifically, it lays out
	 * three sub-panels that display different host configurations.
	 * @param userDefinedHostsPanel {@link UserDefinedHostsPanel} Panel that shows user defined
	 * hosts in the RAID storage array.
	 * @param addRemovePanel {@link AddRemovePanel} Add/remove buttons to move HBA elements between
	 * ESX hosts in vCenter and user defined host objects in the RAID storage array.
	 * @param esXServersPanel {@link ESXServersPanel} Host configurations from VMWare vCenter.
	 */
    
    public HostConfigContentPanel(UserDefinedHostsPanel userDefinedHostsPanel, AddRemovePanel addRemovePanel, ESXServersPanel esXServersPanel) {
    	
        // Fills the container's width and most of its height.
        this.setSize("100%", "95%");
        setSpacing(8);
        
        //--------------------------------------------    
        //User Defined Hosts panel in left side of dialog.
        add(userDefinedHostsPanel);
        // The two tree panels each take half the width. The middle add panel has no cell width
        // set.
        setCellWidth(userDefinedHostsPanel, "50%");
        // The left panel's own height is set, while the right panel's cell height is set instead.
        userDefinedHostsPanel.setHeight("100%");

        //--------------------------------------------    
        //Add/Remove button panel in center of dialog.
        add(addRemovePanel);
        
        // Full cell height lets the add panel's middle alignment center its button vertically.
        setCellHeight(addRemovePanel, "100%");
                 
        //--------------------------------------------    
        //ESX hosts configurations on right side.
        add(esXServersPanel);
        setCellWidth(esXServersPanel, "50%");
        setCellHeight(esXServersPanel, "100%");
        
        	
    }
    
}
