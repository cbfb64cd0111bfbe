package com.mibevan.vcenter2.arrayhome.client.rvm;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RadioButton;
import com.google.gwt.user.client.ui.Widget;
import com.mibevan.vcenter2.arrayhome.client.ArrayHomePageServiceAsync;
import com.mibevan.vcenter2.arrayhome.client.ArrayHomeUIMediator;
import com.mibevan.vcenter2.arrayhome.common.ArrayDetails;
import com.mibevan.vcenter2.arrayhome.common.ArrayInfo;
import com.mibevan.vcenter2.arrayhome.common.RemoteMirrorCandData;
import com.mibevan.vcenter2.arrayhome.common.RemoteMirrorCandListData;
import com.mibevan.vcenter2.common.model.RemoteMirrorCandidate;
import com.mibevan.vcenter2.common.model.Volume;
import com.mibevan.vcenter2.common.ui.MiscUIUtils;
import com.mibevan.vcenter2.common.ui.VCenterBrandedStrings;
import com.mibevan.vcenter2.common.ui.VCenterListBox;
import com.mibevan.vcenter2.common.ui.WizardContrainer;
import com.mibevan.vcenter2.common.ui.WizardPanel;

import java.util.Iterator;
import java.util.List;

/**
 * Second wizard card. The user picks the target array, then a target volume on it, and the write
 * mode. Array candidates come from the server per source volume, and target volumes come per array
 * and are cached on the candidate.
 */
public class RvmSettingsCard extends Composite implements WizardPanel {

    // fields
    FlexTable panel = new FlexTable();

    // shared data
    RvmSharedData rvmData;

    // branded UI strings
    final VCenterBrandedStrings resource = GWT.<VCenterBrandedStrings>create(VCenterBrandedStrings.class);

    // controls
    RadioButton syncButton = new RadioButton("write mode", "Synchronous " +
            getSynchText());
    /**
     * Both buttons share the group name "write mode", so selecting one clears the other.
     */
    RadioButton asyncButton = new RadioButton("write mode", "Asynchronous " +
            getAsynchText());

    /**
     * In both list boxes, index 0 is a "Choose ..." placeholder. A real selection is always at
     * index 1 or higher.
     */
    VCenterListBox<Volume> targetVolumeListBox = new VCenterListBox<Volume>(false);
    VCenterListBox<String> targetArrayListBox = new VCenterListBox<String>(false);

    // candidate data from the server
    RemoteMirrorCandidate rvmCand;
    /**
     * Filled only by the server response. Array entries beyond the placeholder come only from this
     * list, so it is non-null whenever getCandidate sees an index above 0.
     */
    List<RemoteMirrorCandidate> rvmCandidates;
    ArrayInfo arrayInfo;
    ArrayDetails arrayDetails;

    // state tracking
    boolean dataLoaded = false;

    // wizard container
    private WizardContrainer wiz;

    // constructor
    public RvmSettingsCard(RvmSharedData data, ArrayInfo info,
            ArrayDetails details) {

        // perform initialization
        initWidget(panel);
        panel.setHeight("5px");

        // save the references
        rvmData = data;
        arrayInfo = info;
        arrayDetails = details;

        // Add Selection Handler to volume list box
        targetVolumeListBox.addChangeHandler(new ChangeHandler() {
            public void onChange(ChangeEvent event) {
                handleTargetVolumeListBoxEvent();
            }
        });

        // Add Selection Handler to array list box
        targetArrayListBox.addChangeHandler(new ChangeHandler() {
            public void onChange(ChangeEvent event) {
                handleTargetArrayListBoxEvent();
            }
        });
    }

    // This will be used as text in the instructions area
    public String getInstructionText() {
        return "Select the secondary " + resource.volume().toLowerCase() +
        " and write mode for the " + resource.remoteVolumeMirror() + ".";
    }

    // ** WizardPanel Interface **
    // This will be used as text in the Table of Contents region
    public String getTOCText() {
        return "Select Secondary " + resource.volume();
    }

    // This will be used as the widget when displayed
    public Widget getWizardWidget() {
        return this;
    }

    // This will be used to gather data or save state information before
    // diplaying the next wizard card
    public boolean handleNext() {

        // get settings
        int targetIndex = targetVolumeListBox.getSelectedIndex();
        int arrayIndex = targetArrayListBox.getSelectedIndex();

        // Index 0 is the placeholder and -1 means no selection, so both lists need a real entry.
        if ((targetIndex > 0) && (arrayIndex > 0)) {

            // get copy/write new data setting
            if (syncButton.getValue()) {
                // Copy type 3 means synchronous and 2 means asynchronous. display() reads back 2
                // as asynchronous and any other value as synchronous.
                rvmData.setCopyType(3);
            } else {
                rvmData.setCopyType(2);
            }

            // get target volume and index
            rvmData.setTargetVolume(targetVolumeListBox.getUserData(targetIndex));
            // The indices are saved so that initArrayListBox and initTargetVolumeListBox can
            // restore the selections when the card is shown again.
            rvmData.setTargetVolumeIndex(targetIndex);

            // get target volumes id for creating db structures, name for
            // ui displays, and index to set arrays selection on Back key
            rvmData.setTargetArrayId(targetArrayListBox.getUserData(arrayIndex));
            rvmData.setTargetArrayName(targetArrayListBox.getItemText(arrayIndex));

            rvmData.setTargetArrayIndex(arrayIndex);

            // Clearing dirty lets a later display() skip the reload and lets the init methods
            // restore the saved indices, unless the primary card marks it dirty again.
            rvmData.dirty = false;

            return true;
        }

        return false;
    }

    // Is back enabled?
    public boolean isBackEnabled() {
        return true;
    }

    // Is this card the last card?
    public boolean isLast() {
        return false;
    }

    // Is next enabled?
    public boolean isNextEnabled() {

        // get target volume and index
        int targetIndex = targetVolumeListBox.getSelectedIndex();

        int targetArrayIndex = targetArrayListBox.getSelectedIndex();

        if ((targetIndex > 0) && (targetArrayIndex > 0)) {
            return true;
        } else {
            return false;
        }
    }

    // Set the associated wizard container
    public void setWizardContainer(WizardContrainer wiz) {
        this.wiz = wiz;
    }

    // Load data
    public void loadData() {

        // Shorthand references for UIMediator and Service
        final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
        final ArrayHomePageServiceAsync service = uim.getArrayHomeService();

        // Create Action and get array attributes
        final String loadingMirrorsAction = "Loading Secondary " + resource.array();
        final String arrayId = arrayInfo.getMetaData().getId();

        // Create AsyncCallback, Runnable and execute the run function
        final AsyncCallback<RemoteMirrorCandListData> loadDataCallback =
            new AsyncCallback<RemoteMirrorCandListData>() {
                public void onSuccess(RemoteMirrorCandListData result) {
                    uim.turnOffWait();

                    // Init Array List Box
                    rvmCandidates = result.getCandidates();
                    RvmSettingsCard.this.initArrayListBox(rvmData.getSourceVolume());
                    dataLoaded = true;
                    // re-evaluate button status
                    wiz.buttonStatusChange();
                }
                public void onFailure(Throwable caught) {
                    uim.turnOffWait();
                    uim.handleError(loadingMirrorsAction, caught);
                }
            };

        Runnable run = new Runnable() {
            public void run() {
                uim.turnOnWait(loadingMirrorsAction);
                Volume sourceVolume = rvmData.getSourceVolume();
                service.fetchRemoteMirrorArrayCandidates(arrayId, sourceVolume, loadDataCallback);
            }
        };

        // determine if we go to the server or not
        RemoteMirrorCandidate rvmCand = getCandidate();
        // This local shadows the rvmCand field. It is non-null only when an array beyond the
        // placeholder is selected and it matches the current source volume.
        if (rvmCand != null) {
            if ((rvmCand.getTargetVolumes() != null) &&
                    (rvmCand.getTargetVolumes().isEmpty() == false)) {
                // we have the data in local store so use it
                dataLoaded = true;
                // Cached target volumes are reused without a server call.
                initTargetVolumeListBox(rvmCand);
            } else {
                // no target data exists, so force an update to disable 'next' key
                dataLoaded = false;
                // The candidate exists but holds no volumes yet. Nothing is fetched here, and the
                // volume list keeps only its placeholder until the array selection changes.
                wiz.buttonStatusChange();
            }
        } else {
            // nothing is cached, so go to server
            run.run();
        }

        // force an update to disable 'next' key
        wiz.buttonStatusChange();
    }

    // This will be used to display the card
    public void display() {

        // The lists are rebuilt and reloaded when nothing is loaded yet or when the source or
        // array changed since the last Next.
        if ((dataLoaded == false) || (rvmData.dirty == true)) {
            // remove all strings and selections in lists
            initListBoxes();

            // retrieve array and volume data for use with selected source volume
            loadData();
        }

        // declare row var
        int row = 0;

        // add Target Array ListBox section
        panel.setWidget(row, 0, new Label("Secondary " + resource.volume() + " " +
                resource.storageArray() + ":"));
        // row++ formats the current row and then moves to the next one, so each row gets left
        // alignment.
        panel.getFlexCellFormatter().setHorizontalAlignment(row++, 0,
                HasHorizontalAlignment.ALIGN_LEFT);

        panel.setWidget(row, 0, targetArrayListBox);
        panel.getFlexCellFormatter().setHorizontalAlignment(row++, 0,
                HasHorizontalAlignment.ALIGN_LEFT);

        panel.setText(row, 0, " ");
        panel.getFlexCellFormatter().setHorizontalAlignment(row++, 0,
                HasHorizontalAlignment.ALIGN_LEFT);

        panel.setWidget(row, 0, new HTML(getWarningText()));
        panel.getFlexCellFormatter().setHorizontalAlignment(row++, 0,
                HasHorizontalAlignment.ALIGN_LEFT);

        panel.setText(row, 0, " ");
        panel.getFlexCellFormatter().setHorizontalAlignment(row++, 0,
                HasHorizontalAlignment.ALIGN_LEFT);

        // add Target Volume ListBox section
        panel.setWidget(row, 0, new Label("Secondary " + resource.volume() + ":"));
        panel.getFlexCellFormatter().setHorizontalAlignment(row++, 0,
                HasHorizontalAlignment.ALIGN_LEFT);

        panel.setWidget(row, 0, targetVolumeListBox);
        panel.getFlexCellFormatter().setHorizontalAlignment(row++, 0,
                HasHorizontalAlignment.ALIGN_LEFT);

        panel.setText(row, 0, " ");
        panel.getFlexCellFormatter().setHorizontalAlignment(row++, 0,
                HasHorizontalAlignment.ALIGN_LEFT);

        // add radio button section
        panel.setWidget(row, 0, new Label("Write mode:"));
        panel.getFlexCellFormatter().setHorizontalAlignment(row++, 0,
                HasHorizontalAlignment.ALIGN_LEFT);

        panel.setWidget(row, 0, syncButton);
        panel.getFlexCellFormatter().setHorizontalAlignment(row++, 0,
                HasHorizontalAlignment.ALIGN_LEFT);

        panel.setWidget(row, 0, asyncButton);
        panel.getFlexCellFormatter().setHorizontalAlignment(row++, 0,
                HasHorizontalAlignment.ALIGN_LEFT);

        // add row to force antire region to top
        panel.setText(row, 0, " ");
        panel.getFlexCellFormatter().setVerticalAlignment(row++, 0,
                HasVerticalAlignment.ALIGN_TOP);

        // The filler row takes the remaining height, which keeps the controls at the top of the
        // card.
        panel.getFlexCellFormatter().setHeight(row, 0, "100%");

        // set enabled state of radio buttons
        syncButton.setEnabled(true);
        asyncButton.setEnabled(true);

        // preserve settings (2 = asynchronous write mode)
        if (rvmData.getCopyType() == 2) {
            asyncButton.setValue(true);
        } else {
            syncButton.setValue(true);
        }
    }

    // handle volume list box change event
    public void handleTargetVolumeListBoxEvent() {
        wiz.buttonStatusChange();
    }

    // handle array list box change event
    public void handleTargetArrayListBoxEvent() {

        // Shorthand references for UIMediator and Service
        final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
        final ArrayHomePageServiceAsync service = uim.getArrayHomeService();

        // Create Action and get array attributes
        final String loadingMirrorsAction = "Loading Secondary " + resource.volumes();
        final String arrayId = arrayInfo.getMetaData().getId();

        // candidate selected when this event occurred
        final RemoteMirrorCandidate requestCand = getCandidate();

        // Create AsyncCallback
        final AsyncCallback<RemoteMirrorCandData> loadDataCallback =
            new AsyncCallback<RemoteMirrorCandData>() {
                public void onSuccess(RemoteMirrorCandData result) {
                    uim.turnOffWait();
                    // The response is assigned to the field, not to the local declared in
                    // loadData.
                    rvmCand = result.getCandidate();

                    // cache target volume list if not cached
                    RemoteMirrorCandidate rvmCacheCand = requestCand;
                    // The fetched target volumes are stored on the matching entry in
                    // rvmCandidates, so a later loadData or array change for this source and array
                    // uses the cache. A non-empty cache is never overwritten.
                    if ((rvmCacheCand.getTargetVolumes() == null) ||
                            (rvmCacheCand.getTargetVolumes().isEmpty())) {
                        rvmCacheCand.setTargetVolumes(rvmCand.getTargetVolumes());
                    }

                    RvmSettingsCard.this.initTargetVolumeListBox(rvmCand);
                    dataLoaded = true;

                    wiz.buttonStatusChange();
                }
                public void onFailure(Throwable caught) {
                    uim.turnOffWait();
                    uim.handleError(loadingMirrorsAction, caught);
                    wiz.buttonStatusChange();
                }
            };

        // Create Runnable
        Runnable run = new Runnable() {
            public void run() {
                RemoteMirrorCandidate cand = getCandidate();
                if (cand != null) {
                    uim.turnOnWait(loadingMirrorsAction);
                    // A request is made only when the selected array matches a candidate. With the
                    // placeholder selected, no wait indicator is shown and no call is made.
                    service.fetchRemoteMirrorTargetCandidates(arrayId, cand, cand.getTargetArrayId(), loadDataCallback);
                }
            }
        };

        // determine if we go to the server or not
        RemoteMirrorCandidate rvmCachedCand = getCandidate();
        if (rvmCachedCand != null) {
            if ((rvmCachedCand.getTargetVolumes() != null) &&
                    (rvmCachedCand.getTargetVolumes().isEmpty() == false)) {
                // we have the data in local store so use it
                dataLoaded = true;
                // Marking dirty stops initTargetVolumeListBox from restoring a volume index that
                // belonged to the previously selected array.
                rvmData.dirty = true;
                initTargetVolumeListBox(rvmCachedCand);
            } else {
                // no data exists, so force an update to disable 'next' key and
                // grab target data from server
                dataLoaded = false;
                rvmData.dirty = true;
                run.run();
                wiz.buttonStatusChange();
            }
        } else {
            // nothing is cached, so go to server
            run.run();
        }

        // always evaluate the 'next' button state when this event occurs
        wiz.buttonStatusChange();
    }

    /** Local Methods **/
    private void initListBoxes() {

        targetArrayListBox.clear();
        // The placeholder carries null user data, so index 0 never yields a target array id.
        targetArrayListBox.addItemWithUserData("Choose " + resource.storageArray(), null);

        targetVolumeListBox.clear();
        targetVolumeListBox.addItem("Choose " + resource.volume());
    }

    private void initArrayListBox(Volume sourceVolume) {

        // fill list box with any target candidates that have the
        // source volume, otherwise is disabled

        targetArrayListBox.clear();
        targetArrayListBox.addItemWithUserData("Choose " + resource.storageArray(), null);

        if ((sourceVolume != null) && (rvmCandidates != null)) {

            for (RemoteMirrorCandidate cand : rvmCandidates) {

                // if volume ids match, add candidate
                String candVolId = cand.getSourceVolume().getId().toString();
                // Source volume ids are compared as strings, ignoring case. Only candidates for
                // the current primary volume become array entries.
                if (candVolId.compareToIgnoreCase(sourceVolume.getId().toString()) == 0) {
                    targetArrayListBox.addItemWithUserData(cand.getTargetArrayName(),
                            cand.getTargetArrayId());
                }
            }

            // re-initialize if an array selection exists
            if ((rvmData.getTargetArrayIndex() > 0) && (rvmData.dirty == false)) {
                int index = rvmData.getTargetArrayIndex();
                targetArrayListBox.setSelectedIndex(index);
            }
            wiz.buttonStatusChange();
        } else {
            wiz.buttonStatusChange();
        }
    }

    private void initTargetVolumeListBox(RemoteMirrorCandidate cand) {

        // reset widget
        targetVolumeListBox.clear();
        targetVolumeListBox.addItem("Choose " + resource.volume());

        // if the candidate's source volume matches the user selected
        // source volume, fill the list box with the candidate's target volumes

        String candVolId = cand.getSourceVolume().getId().toString();
        String listVolId = rvmData.getSourceVolume().getId().toString();

        int arrayIndex = targetArrayListBox.getSelectedIndex();

        // Target volumes are listed only when the candidate matches both the current source volume
        // and the array name shown in the list. Otherwise only the placeholder remains.
        if ((candVolId.compareToIgnoreCase(listVolId) == 0) &&
                (cand.getTargetArrayName().compareToIgnoreCase(targetArrayListBox.getItemText(arrayIndex)) == 0)) {
            if (cand.getTargetVolumes() != null) {
                List<Volume> targetVolumes = cand.getTargetVolumes();
                for (Volume target : targetVolumes) {
                    targetVolumeListBox.addItemWithUserData(createVolumeInfo(target), target);
                }
            }
        }

        // re-initialize if a volume selection exists
        if ((rvmData.getTargetVolumeIndex() > 0) && (rvmData.dirty == false)) {
            // The saved volume index is reapplied only when not dirty, so a change of source or
            // array starts from the placeholder.
            targetVolumeListBox.setSelectedIndex(rvmData.getTargetVolumeIndex());
        }
    }

    private String createVolumeInfo(Volume volume) {

        // get raid level string
        String raidLevelStr = volume.getRaidLevel().toString();

        // get volume info to display in list box
        String volumeInfo = volume.getName() + " (" + raidLevelStr +
        ", " + MiscUIUtils.getCapacityString(volume.getTotalSizeInBytes(), 2) + ")";

        return volumeInfo;
    }

    // some strings
    private String getSynchText() {
        return " (Full data recovery at the expense of host I/O performance." +
        " Recommended.)";
    }

    private String getWarningText() {
        return "<b>IMPORTANT:</b> Secondary " + resource.volumes().toLowerCase() +
        " are READ-ONLY. Any hosts mapped to the secondary " + resource.volume().toLowerCase() + " will no " +
        "longer have write access. However, any defined mappings will remain and any mapped hosts will have " +
        "write access if the " + resource.volume().toLowerCase() +
        " role is ever changed to primary or the mirrored relationship is removed.";
    }

    private String getAsynchText() {
        return "with Write Consistency " +
        "(No host I/O performance impact, however successful write to secondary " +
        resource.volume().toLowerCase() + " is not guaranteed.)";
    }

    // get candidate data
    private RemoteMirrorCandidate getCandidate() {

        RemoteMirrorCandidate cand = null;

        // get source volume
        Volume sourceVolume = rvmData.getSourceVolume();

        // get array selection (use the controls here since rvmData contains
        // the last valid user-selected target array. Since this may be invalid
        // (for example the controls show the array when the user selects
        // choose array - the index is actually 0 and the control shows the
        // items text, so these may not match) we need to pull
        // the data directly from the controls for proper array identification
        int arrayIndex = targetArrayListBox.getSelectedIndex();

        // ensure we have a source volume and a selected target array
        if ((sourceVolume != null) && (arrayIndex > 0)) {

            // get name of user-chosen array
            String arrayName = targetArrayListBox.getItemText(arrayIndex);

            // iterate through candidates to see if any
            // match the source and target
            Iterator<RemoteMirrorCandidate> it = rvmCandidates.iterator();
            while (it.hasNext()) {

                // get the next candidate
                RemoteMirrorCandidate tmpCand = it.next();

                // compare local source volume ids to candidate source volume id
                if (tmpCand.getSourceVolume().getId().toString().compareTo(sourceVolume.getId().toString()) == 0) {
                    // get array from candidate
                    if (tmpCand.getTargetArrayName().compareToIgnoreCase(arrayName) == 0) {
                        cand = tmpCand;
                        break;
                    }
                }
            }

            return cand;

        } else {
            return cand;
        }
    }
}
