/*
 * First card of the volume copy wizard: the user picks a source volume or snapshot from a tree of
 * the array's pools and decides whether a snapshot is made automatically for the copy. Tree
 * selection drives the card: handleTreeSelection decides whether Next and the snapshot checkbox
 * are enabled, and the checkbox handler updates the instruction text and the shared flag. The
 * details button opens a dialog whose OK stores custom snapshot settings into SharedData.
 * handleNext then copies the selected source, its pool and its tree item into SharedData for the
 * following cards, and the constructor calls display so that the tree is loaded once during
 * construction.
 */
package com.mibevan.vcenter2.arrayhome.client.volcopy;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.Widget;
import com.mibevan.vcenter2.arrayhome.client.voltab.AddSnapshotPanel;
import com.mibevan.vcenter2.arrayhome.client.voltab.SnapshotDialogCallback;
import com.mibevan.vcenter2.arrayhome.client.voltab.SnapshotTreeItem;
import com.mibevan.vcenter2.arrayhome.client.voltab.StoragePoolTreeItem;
import com.mibevan.vcenter2.arrayhome.client.voltab.VolTabTreeItem;
import com.mibevan.vcenter2.arrayhome.client.voltab.VolumeTreeItem;
import com.mibevan.vcenter2.arrayhome.client.voltab.VolumeWidget;
import com.mibevan.vcenter2.arrayhome.common.ArrayDetails;
import com.mibevan.vcenter2.arrayhome.common.ArrayInfo;
import com.mibevan.vcenter2.arrayhome.common.PremiumFeatureType;
import com.mibevan.vcenter2.common.model.Snapshot;
import com.mibevan.vcenter2.common.model.StoragePool;
import com.mibevan.vcenter2.common.model.Volume;
import com.mibevan.vcenter2.common.ui.VCenterBrandedStrings;
import com.mibevan.vcenter2.common.ui.VCenterDialogBox;
import com.mibevan.vcenter2.common.ui.WizardContrainer;
import com.mibevan.vcenter2.common.ui.WizardPanel;

import java.util.List;

public class VolCopyCard1 extends Composite implements WizardPanel
{

  private final VCenterBrandedStrings resource = (VCenterBrandedStrings)GWT
  .create(VCenterBrandedStrings.class);

  VolumeWidget volumes = new VolumeWidget();
  FlexTable panel = new FlexTable();
  CheckBox makeSnapshotCB = new CheckBox("Create "+  resource.snapshot() + " for " +    resource.volumeCopy());
  HTML snapInstructionLabel = new HTML("");
  Button snapDetailsButton = new Button("Customize "+  resource.snapshot() + " ...");
  SharedData data;
  /**
   * Set only by handleTreeSelection and returned by isNextEnabled, so Next stays off until a tree
   * item that reports itself as a copy source is chosen.
   */
  boolean validSourceSelected;
  List<StoragePool> currentPools;
  ArrayInfo info;
  ArrayDetails arrayDetails;
  /**
   * True when the array lists the snapshot premium feature; without it the checkbox is never
   * enabled.
   */
  boolean snapFeatureEnabled;
  /**
   * Stays false until display has loaded the tree, so handleTreeSelection touches the dirty flag
   * and the wizard container only after that first load.
   */
  boolean dataLoaded = false;
  WizardContrainer wiz;
  

  public VolCopyCard1(SharedData data, List<StoragePool> currentPools, ArrayInfo info, ArrayDetails details)
  {
    initWidget(panel);
    this.data = data;
    this.info = info;
    this.arrayDetails = details;
    this.currentPools = currentPools;
    snapFeatureEnabled = info.getPremiumFeatures().contains(PremiumFeatureType.snapshot);
    // The checkbox starts checked when snapshots are licensed but stays disabled until a snappable
    // item is selected. The call below syncs the button, the label and the SharedData flag with
    // that initial state, so useAutoSnap starts out true whenever the feature is present.
    makeSnapshotCB.setValue(snapFeatureEnabled);
    makeSnapshotCB.setEnabled(false);
    snapDetailsButton.setEnabled(false);
    handleCreateSnapCB();
    volumes.addSelectionHandler(new SelectionHandler<TreeItem>() {
      public void onSelection(SelectionEvent<TreeItem> event)
      {
        handleTreeSelection(event);
      }
    });
    
    snapDetailsButton.addClickHandler(new ClickHandler() {
      public void onClick(ClickEvent event)
      {
        handleDetailsButton();
      }
    });
    
    makeSnapshotCB.addClickHandler(new ClickHandler() {
      public void onClick(ClickEvent event)
      {
        handleCreateSnapCB();
      }
    });
    
    display();
  }
  
  private void handleDetailsButton()
  {
    // Only a selected volume opens the dialog; a snapshot, a pool or no selection leaves
    // everything unchanged.
    TreeItem item = volumes.getSelectedItem();
    if (item == null)
      return;
    
    Object ob = item.getUserObject();
    if (ob != null && ob instanceof VolumeTreeItem)
    {
      VolumeTreeItem volitem = (VolumeTreeItem)ob;
      final Volume vol = volitem.vol;
      final VCenterDialogBox dlg = new VCenterDialogBox(false, true);
      SnapshotDialogCallback callback = new SnapshotDialogCallback() {

        // OK stores the dialog's values in SharedData for later cards. Cancel only closes the
        // dialog, so any settings from an earlier OK are kept.
        @Override
        public void onOK(Volume vol, String snapLabel, String repoLabel, int percent,
            StoragePool pool)
        {
          data.setAutoSnapName(snapLabel);
          data.setAutoSnapRepoName(repoLabel);
          data.setAutoSnapPool(pool);
          data.setAutoSnapPercent(percent);
          dlg.hide();
        }

        @Override
        public void onCancel()
        {
          dlg.hide();
        }
        
      };
      
      // The volume's existing snapshots, looked up by its id in the tree's volume-to-snapshot map,
      // are handed to the dialog together with the pools and the volume's own pool.
      List<Snapshot> snaps = volumes.getVolToSnapMap().get(vol.getId());
      AddSnapshotPanel snapwidget = new AddSnapshotPanel(
          info.getMetaData().getId(), dlg, vol, snaps, currentPools, volitem.getPool(),
          callback);
      
      dlg.setWidget(snapwidget);
      dlg.setText(resource.snapshot());
      dlg.center();
      dlg.show();
    }
  }
  
  private void handleCreateSnapCB()
  {
    // Runs from the constructor, on each click and on each tree change. The button, the
    // instruction text and the SharedData flag therefore follow the checkbox value even while the
    // box is disabled; handleNext later drops that value when the box is disabled.
    Boolean enabled = makeSnapshotCB.getValue();
    snapDetailsButton.setEnabled(enabled);
    data.setUseAutoSnap(enabled);
    if (enabled)
      snapInstructionLabel.setHTML(getSnapshotInstructionText());
    else
      snapInstructionLabel.setHTML(getNoSnapshotInstructionText());
  }
  
  private void handleTreeSelection(SelectionEvent<TreeItem> event)
  {
    // Called when you select an entry in the tree
    boolean validSource = false;
    boolean isSnapable = false;
    TreeItem item = event.getSelectedItem();
    if (item != null)
    {
      // Each tree node's user object is cast to VolTabTreeItem, which reports whether the node can
      // be a copy source and whether it can be snapshotted.
      VolTabTreeItem x = (VolTabTreeItem) item.getUserObject();
      if (x != null)
      {
        validSource = x.isVolCopySource();
        isSnapable = x.isSnappable();
      }
    }
    validSourceSelected = validSource;
    // Example: a snappable volume on an array without the snapshot feature yields false here, so
    // the checkbox stays disabled.
    isSnapable = isSnapable && snapFeatureEnabled;
    makeSnapshotCB.setEnabled(isSnapable);
    handleCreateSnapCB();
    // Marks SharedData dirty so that VolCopyCard2 refetches targets for the new source instead of
    // restoring the old choice, then asks the wizard to re-evaluate Next.
    if (dataLoaded)
    {
      data.dirty = true;
      wiz.buttonStatusChange();
    }
  }

  public String getInstructionText()
  {
    return "Select a "+  resource.volume() + " or " + resource.snapshot() + " that you would like to copy.";
  }

  private String getSnapshotInstructionText()
  {
    return "A " + resource.snapshot() + " will automaticly be created.  Use the Customize Button to override the defaults.";
  }
  
  private String getNoSnapshotInstructionText()
  {
    return "<b><font color=red>CAUTION: Creating a " + resource.volumeCopy()+" of this " +
        resource.volume().toLowerCase() +" without a " + resource.snapshot() +
        " will cause the source "+  resource.volume().toLowerCase() + " to be read-only during the copy process.</font></b>";
  }

  public String getTOCText()
  {
    return "Select Source "+  resource.volume();
  }

  public Widget getWizardWidget()
  {
    return this;
  }

  public boolean handleNext()
  {
    TreeItem item = volumes.getSelectedItem();
    if (item != null)
    {
      Volume source = null;
      StoragePoolTreeItem poolItem = null;
      VolTabTreeItem x = (VolTabTreeItem) item.getUserObject();
      if (x instanceof VolumeTreeItem)
      {
        // A volume node sits directly under its pool node, so the pool is the parent; the volume's
        // snapshot list is saved too.
        VolumeTreeItem vti = (VolumeTreeItem)x;
        source = vti.getVol();
        data.setSource(source);
        
        data.setSnapListForVolumeSource(volumes.getVolToSnapMap().get(source.getId()));
        TreeItem parent = item.getParentItem();
        poolItem = (StoragePoolTreeItem)parent.getUserObject();
      }
      else if (x instanceof SnapshotTreeItem)
      {
        // A snapshot node sits under its volume, which sits under the pool, so the pool is two
        // levels up.
        SnapshotTreeItem y = (SnapshotTreeItem)x;
        data.setSource(y.getSnap());
        poolItem = (StoragePoolTreeItem)item.getParentItem().getParentItem().getUserObject();
      }
      data.setSelectSrcBasePool(poolItem.getPool());
      // Automatic snapshot is used only when the box is both enabled and checked; a checked box
      // left disabled by a non-snappable selection gives false.
      data.setUseAutoSnap(makeSnapshotCB.isEnabled() && makeSnapshotCB.getValue());
      data.setVolumeTreeItem(item);
 
    }
    // Always allows moving on, since isNextEnabled already keeps Next off without a valid source.
    return true;
  }

  public boolean isBackEnabled()
  {
    return false;
  }

  public boolean isLast()
  {
    return false;
  }

  public boolean isNextEnabled()
  {
    return validSourceSelected;
  }

  public void setWizardContainer(WizardContrainer wiz)
  {
    this.wiz = wiz;
  }

  public void display()
  {
    // The tree is loaded only on the first call; later calls rebuild the layout around the same
    // tree widget.
    if (!dataLoaded)
    {
      volumes.loadData(this.info, arrayDetails, this.currentPools);
      dataLoaded = true;
    }
    
    // Row layout: 0 is the heading, 1 the scrolling tree, 2 the checkbox, 3 the instruction text
    // and 4 the customize button.
    int row = 0;
    panel.setWidget(row, 0, new Label("Source "+  resource.volume() + " or "+resource.snapshot()+":"));
    row++;
    FlowPanel borderPanel = new FlowPanel();
    borderPanel.setStylePrimaryName("borderbox");
    ScrollPanel scroller = new ScrollPanel(volumes);
    scroller.setSize("600px", "300px");

    borderPanel.add(scroller);
    panel.setWidget(row, 0, borderPanel);
    row++;
    panel.setWidget(row, 0, makeSnapshotCB);
    row++;
    panel.setWidget(row, 0, snapInstructionLabel);
    row++;
    panel.setWidget(row, 0, snapDetailsButton);
    
    // When the card is revisited, this reselects the item saved by handleNext and lets the
    // container refresh its buttons.
    if (data != null)
    {
      if (data.getVolumeTreeItem() != null)
        volumes.setSelectedItem(data.getVolumeTreeItem());
      if (data.getContainer() != null)
        data.getContainer().buttonStatusChange();
    }
  }

}
