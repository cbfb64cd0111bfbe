package com.mibevan.vcenter2.esxHostCreation.client.panels;

import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TreeItem;
import com.mibevan.vcenter2.esxHostCreation.client.AModelElement;
import com.mibevan.vcenter2.esxHostCreation.client.StorageArrayME;

/**
 * A tree item that shows an icon and a label for one AModelElement. The label's styles follow
 * selection and selectability.
 */
public class PluginTreeItem extends TreeItem{

	private AModelElement mModel;	
	private Label label;
	
	boolean selectable = true;

	/**
	 * @return the mModel
	 */
	public AModelElement getModelElement() {
		return mModel;
	}
	

	
	@Override
	public void setSelected(boolean selected){
		
		// When not selectable, the call is ignored entirely, including the call to super, so the
		// tree's selection does not change.
		if(selectable){
			super.setSelected(selected);
			if(selected){
				label.removeStyleName("gwt-TreeItem");
				label.addStyleName("gwt-TreeItem-selected");
				// Added elements swap their primary style, which replaces the gwt-TreeItem base
				// styles on the label.
				if(mModel.getState()==AModelElement.STATE.ADDED)
					label.setStylePrimaryName("esxHostAddedEntrySelected");
			} else {
				label.removeStyleName("gwt-TreeItem-selected");
				label.addStyleName("gwt-TreeItem");
				if(mModel.getState() == AModelElement.STATE.ADDED)
					label.setStylePrimaryName("esxHostAddedEntry");
			}
		}
	}
	
	
	/**
	 * label is created in syncToModel, so this must be called after syncToModel. A later sync
	 * creates a fresh label without esxNonSelectable.
	 */
	public void setSelectable(boolean s){
		
		 selectable = s;
		 if(selectable){
			 label.removeStyleName("esxNonSelectable");
			 setState(true);
		 }
		 else {
			label.addStyleName("esxNonSelectable"); 
			setState(false);
		 }
		
	}
	
	/**
	 * This is the method that maps the model to the view
	 * @param model
	 */
	public void syncToModel(AModelElement model){
		TreeImages.getImageUrl(model.getModelElementConstant());
		
		// we stack an icon representing the model and a label separated by some space
		HorizontalPanel panel = new HorizontalPanel();
				
			// Get and place the icon representing this 
			Image icon = new Image();
			icon.setUrl(TreeImages.getImageUrl(model.getModelElementConstant()));
			
			// get the text to be displayed as the name 
			// of the current tree item
			String labelText = model.getDisplayName();

			// A new label is created on every sync. Styles added to the previous label are lost.
			label = new Label(labelText);
			label.setStylePrimaryName("gwt-TreeItem");
			
		// put the icon in the panel
		panel.add(icon); 
		panel.setCellHorizontalAlignment(icon, HasHorizontalAlignment.ALIGN_LEFT);
		panel.setSpacing(2);
		
		// put the label text in the panel
		panel.add(label);
		
		panel.setCellVerticalAlignment(label, HasVerticalAlignment.ALIGN_MIDDLE);
		
		
		// we set the newly constructed widget
		// into the tree item
		setWidget(panel);
		
		
		// Stored so that sync() can rebuild this item later.
		mModel = model;
		
		
		
		
		// for the storage array: add the supported interface types
		if (model instanceof StorageArrayME) {
		  StorageArrayME array = (StorageArrayME)model;
		  if(!array.isOnline()){
			  label.addStyleName("esxHostArrayOffline");
			  labelText+="  <Offline>";
			  // syncToModel never sets selectable back to true, so an array that comes back online
			  // stays unselectable until setSelectable(true) is called.
			  selectable = false;
		  } else {
			  // flag adds "/" only between names. Fibre plus SAS gives "name ( Fibre/SAS )", and
			  // no types gives "name (  )".
			  boolean flag = false;
			  labelText+=" ( ";
			  if (array.isFibreSupported()) {
				  if (flag) labelText+="/";
				  labelText+="Fibre";
				  flag = true;
			  }
			  if (array.isIscsiSupported()) {
				  if (flag) labelText+="/";
				  labelText+="iSCSI";
				  flag = true;
			  }
			  if (array.isSasSupported()) {
				  if (flag) labelText+="/";
				  labelText+="SAS";
				  flag = true;
			  }
			  labelText+=" )";
		  }
		}
		if(model.getState()==AModelElement.STATE.ADDED)
			label.addStyleName("esxHostAddedEntry");
		label.setText(labelText);
		
		// Children are rebuilt from scratch on every sync. DELETED children get no tree item.
		removeItems();
		for(AModelElement child: model.getChildren()){
			if (child.getState() != AModelElement.STATE.DELETED) {
				PluginTreeItem childTreeItem = new PluginTreeItem();
				addItem(childTreeItem);
				childTreeItem.syncToModel(child);	
			}
		}
		
		// Expands this item so its children are visible.
		setState(true);
	}
	
	public void sync(){
		if(mModel!=null)
			syncToModel(mModel);
	}
	
	/**
	 * Call this method to delete the specified element
	 */
	public void delete(){
		// cannot delete if no parent
		
		PluginTreeItem parentItem = (PluginTreeItem)getParentItem();
		
		// An item without a parent (the root) cannot be deleted. The cast assumes the parent is a
		// PluginTreeItem.
		if(parentItem!=null){
			// to remove the element from the model
			if(   this.getModelElement().getState() == AModelElement.STATE.ADDED   ){
				parentItem.getModelElement().removeChild(this.getModelElement());
			} else {
				this.getModelElement().setState(AModelElement.STATE.DELETED);
			}
			
			// to remove the element from the view(tree)
			parentItem.removeItem(this);
			// Resyncing the parent rebuilds its children from the model, which drops this item
			// again.
			parentItem.sync();
		}
	}
	
	
	/**
	 * Look for the corresponding treeItem by looking
	 * at the specified AModelElement e
	 * @param e - the AModelElement to be looked for
	 * @return the found treeItem or null
	 */
	public PluginTreeItem find(AModelElement e){
		
		// Matches by reference. Only this item and its direct children are searched, not deeper
		// levels.
		if(this.getModelElement() == e)
			return this;
		
		// otherwise look at the children
		int num_children = this.getChildCount();
		for(int i=0;i<num_children;i++){
			PluginTreeItem child = (PluginTreeItem)this.getChild(i);
			if( child.getModelElement() == e )
				return child;
		}
		return null;
	}



	
	/**
	 * @return the label
	 */
	public Label getLabel() {
		return label;
	}


	
	/**
	 * @param label the label to set
	 */
	public void setLabel(Label label) {
		this.label = label;
	}



	public boolean isSelectable() {
		return selectable;
	}
	
	
}
