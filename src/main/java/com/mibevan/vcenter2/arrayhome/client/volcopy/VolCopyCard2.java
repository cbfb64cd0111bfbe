/*
 * Second card of the volume copy wizard: lets the user choose a target volume for the source
 * picked on the first card, and a copy priority. display either fetches target candidates for the
 * current source through the array home service or reuses a cached candidate. It then fills the
 * target list with a placeholder followed by one entry per target volume. Fetched candidates are
 * kept in vcopyCandidates and searched by source id. handleNext writes the chosen target, its
 * index and the priority into SharedData and clears the dirty flag, which the first card sets when
 * the source changes.
 */
package com.mibevan.vcenter2.arrayhome.client.volcopy;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.mibevan.vcenter2.arrayhome.client.ArrayHomePageServiceAsync;
import com.mibevan.vcenter2.arrayhome.client.ArrayHomeUIMediator;
import com.mibevan.vcenter2.arrayhome.common.ArrayDetails;
import com.mibevan.vcenter2.arrayhome.common.ArrayInfo;
import com.mibevan.vcenter2.arrayhome.common.VolumeCopyCandData;
import com.mibevan.vcenter2.common.model.MappableObject;
import com.mibevan.vcenter2.common.model.StoragePool;
import com.mibevan.vcenter2.common.model.Volume;
import com.mibevan.vcenter2.common.model.VolumeCopyCandidate;
import com.mibevan.vcenter2.common.ui.MiscUIUtils;
import com.mibevan.vcenter2.common.ui.VCenterBrandedStrings;
import com.mibevan.vcenter2.common.ui.VCenterListBox;
import com.mibevan.vcenter2.common.ui.WizardContrainer;
import com.mibevan.vcenter2.common.ui.WizardPanel;

import java.util.ArrayList;
import java.util.List;

public class VolCopyCard2 extends Composite implements WizardPanel
{

  FlexTable panel = new FlexTable();
  /**
   * Item 0 is always the "Choose Target" placeholder; the target entries after it carry their
   * Volume as user data.
   */
  VCenterListBox<Volume> targetVolumeListBox = new VCenterListBox<Volume>(false);
  
  /**
   * Values are the strings 0 to 4 at matching indexes, which lets a stored priority double as a
   * selection index.
   */
  VCenterListBox<String> priority = new VCenterListBox<String>(false);
    
  /**
   * Cache of candidates returned by the service, one appended per successful fetch.
   */
  List<VolumeCopyCandidate> vcopyCandidates = new ArrayList<VolumeCopyCandidate>();

  /**
   * Candidate whose targets the list currently shows.
   */
  VolumeCopyCandidate vcopyCandidate;

  private WizardContrainer wiz;

  SharedData data;
  
  ArrayInfo info;
  
  ArrayDetails arrayDetails;
  
  List<StoragePool> currentPools;
  
  /**
   * Set after a successful fetch or a usable cache hit; until then display always calls loadData.
   */
  private boolean dataLoaded = false;
  
  private final VCenterBrandedStrings resource = (VCenterBrandedStrings)GWT
      .create(VCenterBrandedStrings.class);

  public VolCopyCard2(SharedData data, List<StoragePool> currentPools, ArrayInfo info, ArrayDetails details)
  {
    this.data = data;
    this.info = info;
    this.arrayDetails = details;
    this.currentPools = currentPools;
    initWidget(panel);

    targetVolumeListBox.addChangeHandler(new ChangeHandler()
    {

      public void onChange(ChangeEvent event)
      {
        handleTargetVolumeListBoxEvent();
      }

    });
  }


  public String getInstructionText()
  {
    return "Please select the copy target " + resource.volume().toLowerCase() + " and priority.<br><font "
      + "color=red><b>All data on the " +
      "target " + resource.volume().toLowerCase() + " will be overwritten.</b></font> ";
  }
  

  public void loadData(ArrayInfo info, ArrayDetails arrayDetails, List<StoragePool> pools)
  {}
  
  public String getTOCText()
  {
    return "Select Target "+  resource.volume() + " and Priority";
  }

  public Widget getWizardWidget()
  {
    return this;
  }

  public boolean handleNext()
  {
    // isNextEnabled keeps the placeholder at index 0 from reaching here through Next. The priority
    // value is parsed back to an int, e.g. selected index 2 holds the value "2" and stores 2.
    int priIndex = priority.getSelectedIndex();
    int targetVolumeIndex = targetVolumeListBox.getSelectedIndex();
    data.setTargetVolume(targetVolumeListBox.getUserData(targetVolumeIndex));
    String v = priority.getValue(priIndex);
    int copyPrior = Integer.parseInt(v);
    data.setCopyPriority(copyPrior);
    data.setTargeVolumeIndex(targetVolumeIndex);
    // Clearing dirty lets later visits restore the saved target index.
    data.dirty = false;
    return true;
  }

  public boolean isBackEnabled()
  {
    return true;
  }

  public boolean isLast()
  {
    return false;
  }

  public boolean isNextEnabled()
  {
    // Index 0 is the placeholder and -1 means nothing is selected, so only a real target enables
    // Next.
    return targetVolumeListBox.getSelectedIndex() > 0;
  }

  public void setWizardContainer(WizardContrainer wiz)
  {
    this.wiz = wiz;
  }

  public void display()
  {
    // A changed source (dirty) or no earlier load forces loadData; otherwise the list is rebuilt
    // from the candidate already held.
    if (!dataLoaded || data.dirty)
      loadData();
    else
      initTargetVolumeListBox();

    int row = 0;

    panel.setCellSpacing(6);

    panel.setWidget(row, 0, new HTML(getSelectionText()));
    panel.getFlexCellFormatter().setHorizontalAlignment(row++, 0, HasHorizontalAlignment.ALIGN_LEFT);

    panel.setWidget(row, 0, new Label("Target "+  resource.volume() + ":"));
    panel.getFlexCellFormatter().setHorizontalAlignment(row++, 0, HasHorizontalAlignment.ALIGN_LEFT);
    
    panel.setWidget(row, 0, targetVolumeListBox);
    panel.getFlexCellFormatter().setHorizontalAlignment(row++, 0, HasHorizontalAlignment.ALIGN_LEFT);

    panel.setWidget(row, 0, new Label("Copy Priority:"));
    panel.getFlexCellFormatter().setColSpan(row, 0, 2);
    row++;

    // The priority list is rebuilt on every display, so the saved priority is reapplied below.
    priority.clear();
    priority.addItem(VolCopyHelper.getTextForPriority(0), "0");
    priority.addItem(VolCopyHelper.getTextForPriority(1), "1");
    priority.addItem(VolCopyHelper.getTextForPriority(2), "2");
    priority.addItem(VolCopyHelper.getTextForPriority(3), "3");
    priority.addItem(VolCopyHelper.getTextForPriority(4), "4");

    panel.setWidget(row, 0, priority);
    panel.getFlexCellFormatter().setColSpan(row, 0, 2);
    row++;
    
    // An empty, top-aligned cell at full height takes up the spare space below the controls.
    panel.setText(row, 0, "");
    panel.getFlexCellFormatter().setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_TOP);
    panel.getFlexCellFormatter().setHeight(row, 0, "100%");
    
    // a negative priority means none has been chosen yet
    if (data.getCopyPriority() >= 0)
      priority.setSelectedIndex(data.getCopyPriority());
    else
      priority.setSelectedIndex(2);
    
  }

  public void loadData()
  {
    final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
    final ArrayHomePageServiceAsync service = uim.getArrayHomeService();
    final String loadingCandidatesAction = "Loading "+  resource.volumeCopy() + " Candidates";
    final String arrayId = info.getMetaData().getId();

    // On success the returned candidate becomes current, is appended to the cache and fills the
    // list. On failure the wait indicator is removed and the error is reported, leaving the list
    // as it was.
    final AsyncCallback<VolumeCopyCandData> loadDataCallback = new AsyncCallback<VolumeCopyCandData>()
    {

      public void onSuccess(VolumeCopyCandData result)
      {
        uim.turnOffWait();
        vcopyCandidate = result.getCandidate();
        vcopyCandidates.add(vcopyCandidate);
        initTargetVolumeListBox();
        dataLoaded = true;
      }

      public void onFailure(Throwable caught)
      {
        uim.turnOffWait();
        uim.handleError(loadingCandidatesAction, caught);
      }
    };

    // Sends a request candidate holding only the source. The answer arrives later in
    // loadDataCallback, so the list is filled asynchronously.
    Runnable run = new Runnable()
    {
      public void run()
      {
        uim.turnOnWait(loadingCandidatesAction);
        vcopyCandidate = new VolumeCopyCandidate();
        vcopyCandidate.setSourceVolume(data.getSource());
        service.fetchVolumeCopyTargetCandidates(arrayId,
            vcopyCandidate, loadDataCallback);
      }
    };

    // A cached candidate with targets is reused without a call. One with no targets is fetched
    // again after the wizard buttons are refreshed, so wiz must be set before that branch runs.
    VolumeCopyCandidate cachedCand = getCachedCandidate();
    if (cachedCand != null)
    {
      if (cachedCand.getTargetVolumes() != null && !cachedCand.getTargetVolumes().isEmpty())
      {
        vcopyCandidate = cachedCand;
        dataLoaded = true;
        initTargetVolumeListBox();
      }
      else
      {
        dataLoaded = false;
        wiz.buttonStatusChange();
        run.run();
      }
    }
    else
    {
      run.run();
    }
    
  }
  
  private void initTargetVolumeListBox()
  {
    // Clearing and re-adding keeps the placeholder at index 0.
    targetVolumeListBox.clear();
    targetVolumeListBox.addItem("Choose Target "+resource.volume());
    
    MappableObject source = data.getSourceVolume();
    if (source != null && vcopyCandidate != null)
    {
      // Targets are added only when the held candidate belongs to the current source, so a
      // candidate left over from an earlier source shows just the placeholder.
      if (vcopyCandidate.getSource().getId().compareTo(source.getId()) == 0)
      {
        List<Volume> targetVolumes = vcopyCandidate.getTargetVolumes();
        if (targetVolumes != null)
        {
          for (Volume target : targetVolumes)
          {
            targetVolumeListBox.addItemWithUserData(createVolumeInfo(target), target);
          }
        }
      }
    }
    // The saved index is restored only while the source is unchanged; after a source change the
    // same index could point at a different target.
    if (data.getTargetVolumeIndex() > 0 && !data.dirty)
      targetVolumeListBox.setSelectedIndex(data.getTargetVolumeIndex());
    if (data.getContainer() != null)
      data.getContainer().buttonStatusChange();
  }
  

  public void handleTargetVolumeListBoxEvent()
  {
    // Lets the container re-query isNextEnabled after the target changes.
    wiz.buttonStatusChange();
  }
   
  /**
   * Builds a list entry of the form name (RAID level, capacity).
   */
  private String createVolumeInfo(Volume volume)
  {
    String raidLevelStr = volume.getRaidLevel().toString();
    String volumeInfo =  volume.getName() + " (" + raidLevelStr + ", "
        + MiscUIUtils.getCapacityString(volume.getTotalSizeInBytes(), 2) + ")";

    return volumeInfo;
  }
  
  private String getSelectionText()
  {
    // The source name is HTML-escaped because the text goes into an HTML widget; String.valueOf
    // turns a null name into the text "null".
    return "Select the copy target " + resource.volume().toLowerCase() + " for source <b>"
        + SafeHtmlUtils.htmlEscape(String.valueOf(data.getSource().getName())) +"</b>.";
  }

  private VolumeCopyCandidate getCachedCandidate()
  {
    // Linear search that returns the first cached candidate whose source id string matches the
    // current source's id string. It returns null when no source is set or none matches.
    VolumeCopyCandidate cand = null;
    MappableObject source = data.getSource();
    if (source != null && vcopyCandidates != null)
    {
      for (VolumeCopyCandidate tmpCand : vcopyCandidates)
      {
        if (tmpCand.getSource().getId().toString().compareTo(source.getId().toString()) == 0)
        {
          cand = tmpCand;
          break;
        }
      }
    }
    return cand;
  }
  
}
