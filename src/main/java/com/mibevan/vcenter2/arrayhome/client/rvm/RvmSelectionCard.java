package com.mibevan.vcenter2.arrayhome.client.rvm;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.Widget;
import com.mibevan.vcenter2.arrayhome.client.ArrayHomePageServiceAsync;
import com.mibevan.vcenter2.arrayhome.client.ArrayHomeUIMediator;
import com.mibevan.vcenter2.arrayhome.client.voltab.VolTabTreeItem;
import com.mibevan.vcenter2.arrayhome.client.voltab.VolumeTreeItem;
import com.mibevan.vcenter2.arrayhome.client.voltab.VolumeWidget;
import com.mibevan.vcenter2.arrayhome.common.ArrayDetails;
import com.mibevan.vcenter2.arrayhome.common.ArrayInfo;
import com.mibevan.vcenter2.common.model.StoragePool;
import com.mibevan.vcenter2.common.model.Volume;
import com.mibevan.vcenter2.common.model.VolumeStatus;
import com.mibevan.vcenter2.common.ui.VCenterBrandedStrings;
import com.mibevan.vcenter2.common.ui.WizardContrainer;
import com.mibevan.vcenter2.common.ui.WizardPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * First wizard card. The user picks the primary volume in the tree, and Next stores that volume
 * and its tree item in the shared data for the later cards.
 */
public class RvmSelectionCard extends Composite implements WizardPanel {

    // fields
    FlexTable panel = new FlexTable();

    // the tree object
    VolumeWidget volumes = new VolumeWidget();

    // references to shared settings
    RvmSharedData rvmData;
    boolean dataLoaded;
    /**
     * Set only by tree selection events. isNextEnabled still re-reads the tree and checks the
     * volume status on every call.
     */
    boolean validSourceSelected;

    // vCenter data objects
    ArrayInfo arrayInfo;
    ArrayDetails arrayDetails;

    // branded UI strings
    final VCenterBrandedStrings resource = GWT.<VCenterBrandedStrings>create(VCenterBrandedStrings.class);

    // wizard container
    private WizardContrainer wiz;

    // constructor
    public RvmSelectionCard(RvmSharedData data,
            ArrayInfo info,
            ArrayDetails details) {

        // initialize
        initWidget(panel);
        dataLoaded = false;

        // save the references
        rvmData = data;
        arrayInfo = info;
        arrayDetails = details;

        // Add Selection Handler
        volumes.addSelectionHandler(new SelectionHandler<TreeItem>() {
            public void onSelection(SelectionEvent<TreeItem> event) {
                handleTreeSelection(event);
            }
        });
    }

    // This will be used as text in the instructions area
    public String getInstructionText() {
        return "Select the primary " + resource.volume().toLowerCase() +
        " to be mirrored.";
    }

    // ** WizardPanel Interface **
    // This will be used as text in the Table of Contents region
    public String getTOCText() {
        return "Select Primary " + resource.volume();
    }

    // This will be used as the widget when displayed
    public Widget getWizardWidget() {
        return this;
    }

    // This will be used to gather data or save state information before
    // diplaying the next wizard card
    public boolean handleNext() {

        TreeItem treeItem = volumes.getSelectedItem();
        // Returns null unless the selection is a remote mirror source volume, so Next does not
        // proceed and the shared data keeps its earlier values.
        Volume sourceVolume = getTreeSelection();

        if (sourceVolume != null) {
            rvmData.setSourceVolume(sourceVolume);
            // The tree item is kept so that display() can reselect it when the user comes back to
            // this card.
            rvmData.setVolumeTreeItem(treeItem);
            return true;
        }

        return false;

    }

    // Is back enabled?
    public boolean isBackEnabled() {

        // Back stays disabled until the pool load succeeds. A failed load leaves this false.
        if (dataLoaded == false) {
            return false;
        } else {
            return true;
        }
    }

    // Is this card the last card?
    public boolean isLast() {
        return false;
    }

    // Is next enabled?
    public boolean isNextEnabled() {

        Volume sourceVolume = null;
        // Next requires a selection flagged as a valid source and a volume in normal or init
        // status. Any other status keeps Next disabled.
        if (validSourceSelected == true) {
            sourceVolume = getTreeSelection();
        }

        if (sourceVolume != null) {
            if ((sourceVolume.getStatus() == VolumeStatus.normal) ||
                    (sourceVolume.getStatus() == VolumeStatus.init)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    // Set the associated wizard container
    public void setWizardContainer(WizardContrainer wiz) {
        this.wiz = wiz;
    }

    // ** External Interface **
    public void loadData() {

        // Shorthand references for UIMediator and Service
        final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
        final ArrayHomePageServiceAsync service = uim.getArrayHomeService();

        // Create Action and get array attributes
        final String loadingPoolsAction = "Loading Source " + resource.volumes();
        final String arrayId = arrayInfo.getMetaData().getId();

        // Create AsyncCallback, Runnable and execute the run function
        final AsyncCallback<List<StoragePool>> loadPoolsCallback =
            new AsyncCallback<List<StoragePool>>() {
                public void onSuccess(List<StoragePool> result) {
                    uim.turnOffWait();
                    RvmSelectionCard.this.initTree(result);
                    // Must be set before buttonStatusChange so that isBackEnabled sees the loaded
                    // state.
                    dataLoaded = true;
                    // re-evaluate button status (back is disabled until data is loaded)
                    wiz.buttonStatusChange();
                }
                public void onFailure(Throwable caught) {
                    uim.turnOffWait();
                    // On failure the tree is shown empty and dataLoaded stays false, so the next
                    // display() requests the pools again.
                    RvmSelectionCard.this.initTree(new ArrayList<StoragePool>());
                    uim.handleError(loadingPoolsAction, caught);
                }
            };

        Runnable run = new Runnable() {
            public void run() {
                uim.turnOnWait(loadingPoolsAction);
                service.getStoragePools(arrayId, loadPoolsCallback);
            }
        };

        // execute runner task
        run.run();
    }

    // This will be used to display the card
    public void display() {

        // load data if needed
        if (dataLoaded == false) {
            loadData();
        }

        // layout instructions
        int row = 0;
        panel.setWidget(row, 0, new Label("Primary " + resource.volume() + ":"));
        row++;

        // add scroll panel and put it in a border box
        ScrollPanel scroller = new ScrollPanel(volumes);
        scroller.setSize("450px", "300px");

        FlowPanel borderPanel = new FlowPanel();
        borderPanel.setStylePrimaryName("borderbox");
        borderPanel.add(scroller);
        borderPanel.setSize("450px", "300px");

        panel.setWidget(row, 0, borderPanel);

        // re-initialize if a tree selection exists
        if (rvmData.getVolumeTreeItem() != null) {
            // Restores the selection made before the user left this card.
            volumes.setSelectedItem(rvmData.getVolumeTreeItem());
        }
    }

    /** Local Methods **/
    private void initTree(List<StoragePool> storagePools) {
        volumes.loadData(arrayInfo, arrayDetails, storagePools);
    }

    private void handleTreeSelection(SelectionEvent<TreeItem> event) {

        // Any selection, even of the same volume, marks the shared data dirty. The settings card
        // then rebuilds its lists and does not restore its earlier indices.
        rvmData.dirty = true;

        // see if the selected object contains a valid remote mirror source.
        // if so, enable the next button, otherwise disable it
        boolean validSource = false;

        TreeItem item = event.getSelectedItem();
        if (item != null) {
            VolTabTreeItem x = (VolTabTreeItem)item.getUserObject();
            if (x != null) {
                validSource = x.isRemoteMirrorSource();
            }
        }

        validSourceSelected = validSource;

        // evaluate the next button state
        wiz.buttonStatusChange();
    }

    // method to get selected tree object
    private Volume getTreeSelection() {

        // Any exception yields null. This covers no selected item and a user object that is not a
        // VolumeTreeItem.
        Volume sourceVolume = null;
        try {
            // retrieve the tree selection item and see if it contains a valid remote
            // mirror source volume
            VolumeTreeItem x = (VolumeTreeItem)volumes.getSelectedItem().getUserObject();
            if (x.isRemoteMirrorSource()) {
                sourceVolume = x.getVol();
            }
        }
        catch (Exception e) {
            // no selection or not a volume item: no source volume
        }

        return sourceVolume;
    }
}
