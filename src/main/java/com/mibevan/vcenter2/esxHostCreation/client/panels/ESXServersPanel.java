/*
 * Shows the ESX host and its HBAs as a tree on the right of the dialog and tracks the item the
 * user picked. syncToModel rebuilds the tree from an EsxHostME. setupForInterfaceTypes then shows
 * and enables only the HBA items whose port type (fibre, iSCSI or SAS) is selected in the
 * InterfaceTypePanel, and it runs again whenever that panel reports a change. onSelection records
 * the picked item, and getSelectedHBA returns it when it is an HBA. Filtering reads
 * mInterfaceSelector whenever it meets an HBA item, so the selector must be set by then.
 */
package com.mibevan.vcenter2.esxHostCreation.client.panels;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;
import com.mibevan.vcenter2.common.model.FibreHbaPort;
import com.mibevan.vcenter2.common.model.IScsiHbaPort;
import com.mibevan.vcenter2.common.model.SasHbaPort;
import com.mibevan.vcenter2.common.ui.VCenterTitledPanel;
import com.mibevan.vcenter2.esxHostCreation.client.AModelElement;
import com.mibevan.vcenter2.esxHostCreation.client.EsxHostME;
import com.mibevan.vcenter2.esxHostCreation.client.HbaME;

/**
 * This is the right side of the dialog that shows the VMWare host and the associated HBAs.
 * 
 *
 */
public class ESXServersPanel extends VCenterTitledPanel implements SelectionHandler<TreeItem>, InterfaceTypePanel.SelectionChangeListener {
    
	private Tree mRootTree;
    private PluginTreeItem mRootItem;
    /**
     * The last selectable item clicked, or null after a click on an unselectable item. syncToModel
     * resets it to the root.
     */
    private PluginTreeItem mSelectedItem;
    private InterfaceTypePanel mInterfaceSelector;
    /**
     * Ensures repeated syncToModel calls register this panel as the tree's selection handler only
     * once; otherwise each rebuild would add another handler.
     */
    private boolean mSelectionHandlerAdded;
    // window resize handling, registered while the panel is attached
    private ResizeHandler mResizeHandler;
    /**
     * Null while no window resize handler is registered. onLoad and onUnload use it to add and
     * remove the handler as the panel is attached and detached.
     */
    private HandlerRegistration mResizeRegistration;
    
    /**
     * Static so the constructor can pass a message to super(), before any instance field is
     * usable.
     */
    private static ESXHostCreationPanelMessages m_Messages;
    
    static {
   	 m_Messages = GWT.create(ESXHostCreationPanelMessages.class);
   }
    
    /**
	 * Creates an instance of the panel that shows the vCenter host and associated HBAs.
	 */
    public ESXServersPanel() {
    	super(m_Messages.esxServer());

        VcenterTreeImageBundle treeImageBundle = GWT.create(VcenterTreeImageBundle.class);
    
        mRootTree = new Tree(treeImageBundle, false);
        setSize("100%", "100%");
        ScrollPanel spanel = new ScrollPanel();
        spanel.add(mRootTree);        
        add(spanel);
        
        mRootTree.setSize("100%", "200px");
        
        mResizeHandler = new ResizeHandler() {
			
			@Override
			public void onResize(ResizeEvent arg0) {
				//This will force the table to fill the panel
				ESXServersPanel.this.setHeight("100%");
						
			}
		};
        mResizeRegistration = Window.addResizeHandler(mResizeHandler);
         
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        if (mResizeRegistration == null) {
            mResizeRegistration = Window.addResizeHandler(mResizeHandler);
        }
    }

    @Override
    protected void onUnload() {
        if (mResizeRegistration != null) {
            mResizeRegistration.removeHandler();
            mResizeRegistration = null;
        }
        super.onUnload();
    }
    
    

    /**
	 * The esxHost object contains information related to the vCenter host and as associated
	 * HBAs.  A graphical representation of these objects is constructed in this method.
	 */
    public void syncToModel(EsxHostME host) {
    	
        // Clears the old items so a repeated sync replaces the host rather than adding a second
        // one.
        mRootTree.removeItems();   
        mRootItem = new PluginTreeItem();
        mRootItem.syncToModel(host);
        mRootTree.addItem(mRootItem);
        mRootTree.setSelectedItem(mRootItem);
        if (!mSelectionHandlerAdded) {
            mRootTree.addSelectionHandler(this);
            mSelectionHandlerAdded = true;
        }
        mSelectedItem = mRootItem;
        
        // mSelectedItem is the root at this point, so the filter first unselects the root and then
        // walks every item.
        setupForInterfaceTypes(mRootItem);
    }
    
    
    public HbaME getSelectedHBA() {
    	if ((mSelectedItem != null) && (mSelectedItem.getModelElement() instanceof HbaME))
    		return (HbaME) mSelectedItem.getModelElement();
    	return null;
    }
    
    /**
	 * Selection handler method for tree item that represents an HBA in
	 * vCenter.  This is the event called when user clicks on an item in
	 * the server panel on the right side of the dialog.
	 */
    @Override
	public void onSelection(SelectionEvent<TreeItem> event) {
        
    	if(event.getSelectedItem() instanceof PluginTreeItem) {
    		
    		// Reselecting the current item is ignored. Otherwise the old item is unselected, and a
    		// click on an unselectable item leaves no selection, so getSelectedHBA returns null.
    		if (event.getSelectedItem() != mSelectedItem) {  
    			if (mSelectedItem != null)
    				mSelectedItem.setSelected(false);
    			if (((PluginTreeItem)event.getSelectedItem()).isSelectable())
    				mSelectedItem = (PluginTreeItem) event.getSelectedItem();
    			else
    				mSelectedItem = null;
    		}
    	}
    	
    }
   
    public void setEnabled(AModelElement element, boolean enabled) {
        PluginTreeItem treeItem = mRootItem.find(element);
        // The element must be in the current tree; the assert checks this only when assertions are
        // enabled.
        assert(treeItem != null);
        treeItem.setVisible(enabled);
    }

	public void addSelectionHandler(SelectionHandler<TreeItem> handler) {
		mRootTree.addSelectionHandler(handler);
	}

	public Tree getTree() {
		return mRootTree;
	}
	
	/**
	 * Walks the subtree depth first. For each HBA item it sets selectable and visible together, to
	 * true only when the selector reports that item's port type as selected. For example, with
	 * only iSCSI selected, a FibreHbaPort item is hidden and an IScsiHbaPort item is shown. Items
	 * that are not HBAs, and HBAs with other port types, keep their state, but their children are
	 * still visited. A null item only triggers the unselect.
	 */
	private void setupForInterfaceTypes(PluginTreeItem treeItem) {
		
		
		if (mSelectedItem != null)
			mSelectedItem.setSelected(false);
		
		if (treeItem != null)  {
			if (treeItem.getModelElement() instanceof HbaME)  {
				HbaME hbaMe = (HbaME) treeItem.getModelElement();
				
				if (hbaMe.getPort() instanceof FibreHbaPort) {
					if (mInterfaceSelector.isFibreSelected()) {
						treeItem.setSelectable(true);
						treeItem.setVisible(true);
					} else {
						treeItem.setSelectable(false);
						treeItem.setVisible(false);
					}
				} else if (hbaMe.getPort() instanceof IScsiHbaPort) {
					if (mInterfaceSelector.isIscsiSelected()) {
						treeItem.setSelectable(true);
						treeItem.setVisible(true);
					} else {
						treeItem.setSelectable(false);
						treeItem.setVisible(false);
					}
				} else if (hbaMe.getPort() instanceof SasHbaPort) {
					if (mInterfaceSelector.isSasSelected()) {
						treeItem.setSelectable(true);
						treeItem.setVisible(true);
					} else {
						treeItem.setSelectable(false);
						treeItem.setVisible(false);
					}
				}
				
				
			}
			for (int i = 0; i < treeItem.getChildCount(); i++)
				setupForInterfaceTypes((PluginTreeItem) treeItem.getChild(i));
		}
		
	}

	public void setInterfaceSelector(InterfaceTypePanel interfaceSelector) {
		mInterfaceSelector = interfaceSelector;
		// Registering makes later interface type changes call selectionChanged, which reruns the
		// filter; the call below applies the current choice right away.
		mInterfaceSelector.addSelectionListener(this);
		
		setupForInterfaceTypes(mRootItem);
	}



	@Override
	public void selectionChanged() {
		setupForInterfaceTypes(mRootItem);
	}

}
