/*
 * First wizard card, showing fixed introductory HTML about creating a mirrored volume pair: the
 * prerequisites and a caution that the secondary volume will be overwritten. The text is built
 * once in the constructor from branded strings, so display has nothing to do. Next is always
 * enabled and Back is always disabled. The card keeps none of the shared data or the wizard
 * container for its own behaviour.
 */
package com.mibevan.vcenter2.arrayhome.client.rvm;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.mibevan.vcenter2.arrayhome.common.ArrayDetails;
import com.mibevan.vcenter2.arrayhome.common.ArrayInfo;
import com.mibevan.vcenter2.common.ui.VCenterBrandedStrings;
import com.mibevan.vcenter2.common.ui.WizardContrainer;
import com.mibevan.vcenter2.common.ui.WizardPanel;

public class RvmIntroCard extends Composite implements WizardPanel
{
  RvmSharedData rvmData;
  VerticalPanel panel = new VerticalPanel();
  ArrayInfo arrayInfo;
  ArrayDetails arrayDetails;
  /**
   * Field initializers run before the constructor body, so resource is ready when the constructor
   * calls getText.
   */
  final VCenterBrandedStrings resource = (VCenterBrandedStrings) GWT.create(VCenterBrandedStrings.class);


  public RvmIntroCard(RvmSharedData rvmData, ArrayInfo arrayInfo, ArrayDetails arrayDetails)
  {
    initWidget(panel);
    // getText runs before rvmData and the array fields are assigned; it uses only resource, so
    // this order does not affect it.
    panel.add(new HTML(getText()));
    this.rvmData = rvmData;
    this.arrayInfo = arrayInfo;    
    this.arrayDetails = arrayDetails;

  }

  public String getInstructionText()
  {
    return "Create " + resource.remoteVolumeMirror() + " introduction.";
  }

  /**
   * Nothing to refresh, because the content never depends on shared data.
   */
  public void display()
  {
  }

  private String getText()
  {
    // Branded terms are lower-cased where they fall mid-sentence, paragraphs are split with p
    // tags, and the text is not escaped.
    return  "This wizard will guide you through the process of creating a mirrored " + resource.volume().toLowerCase() + " pair." +
            "<p>" +
            "Before starting the creation process, make sure you have completed the following tasks:" +
            "<p>" +
            "1. The " +resource.remoteVolumeMirror() + "ing Premium Feature has been enabled and activated on both the primary and secondary " + resource.storageArrays().toLowerCase() + "." +
            "<p>" +
            "2. The " + resource.storageArrays().toLowerCase() + " containing the two volumes you want to mirror are connected" +
            " together through a Fibre Channel fabric interface." +
            "<p>" +
            "3. The secondary " + resource.storageArray().toLowerCase() + " contains a " + resource.volume().toLowerCase() + " that is equal to or greater than the capacity of the primary " + resource.volume().toLowerCase() + " in the mirrored " +
            "pair." +
                        "<p>" +
            "4. Stopped all I/O and unmounted any file system on the secondary " + resource.volume().toLowerCase() + "." +
            "<p>" +
            "<b>CAUTION:</b> Creating a mirrored " + resource.volume().toLowerCase() + " pair will start a synchronization process between the primary and secondary " + resource.volumes().toLowerCase() + ".  " +
            "This will overwrite ALL existing data on the secondary " + resource.volume().toLowerCase() + " and make the secondary " + resource.volume().toLowerCase() + " READ-ONLY.  " +
            "If you have any existing data on the secondary " + resource.volume().toLowerCase() + ", make sure you no longer need the data or have it backed up before " +
            "creating the mirrored "  + resource.volume().toLowerCase() +" pair.";
  }

  public String getTOCText()
  {
    return "Introduction";
  }

  public Widget getWizardWidget()
  {
    return this;
  }

  /**
   * There is nothing to validate, so moving on always succeeds.
   */
  public boolean handleNext()
  {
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
    return true;
  }

  /**
   * The container is ignored; this card never calls finished() or otherwise drives the wizard.
   */
  public void setWizardContainer(WizardContrainer wiz)
  {
  }

}
