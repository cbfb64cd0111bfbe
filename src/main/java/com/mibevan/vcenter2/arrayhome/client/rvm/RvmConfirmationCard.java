/*
 * Final wizard card that summarises the remote mirror settings held in RvmSharedData and warns
 * that the secondary volume will be overwritten. display rebuilds the table from whatever the
 * shared data holds at that moment, and handleNext then tells the wizard container to finish.
 * setWizardContainer must be called before handleNext, which dereferences the stored container.
 * Branded terms come from VCenterBrandedStrings, and volume and array names are HTML-escaped
 * before they go into markup.
 */
package com.mibevan.vcenter2.arrayhome.client.rvm;

import com.google.gwt.core.client.GWT;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.mibevan.vcenter2.arrayhome.common.ArrayDetails;
import com.mibevan.vcenter2.arrayhome.common.ArrayInfo;
import com.mibevan.vcenter2.common.model.Volume;
import com.mibevan.vcenter2.common.ui.VCenterBrandedStrings;
import com.mibevan.vcenter2.common.ui.WizardContrainer;
import com.mibevan.vcenter2.common.ui.WizardPanel;

public class RvmConfirmationCard extends Composite implements WizardPanel
{
  FlexTable widget = new FlexTable();
  HTML htmlLabel = new HTML();
  RvmSharedData rvmData;
  ArrayInfo arrayInfo;
  ArrayDetails arrayDetails;
  private WizardContrainer wiz;
  /**
   * Created by GWT deferred binding; it supplies the branded terms used in labels and text.
   */
  final VCenterBrandedStrings resource = (VCenterBrandedStrings) GWT.create(VCenterBrandedStrings.class);


  public RvmConfirmationCard(RvmSharedData rvmData, ArrayInfo arrayInfo, ArrayDetails arrayDetails)
  {
    initWidget(widget);
    this.rvmData = rvmData;
    this.arrayInfo = arrayInfo;    
    this.arrayDetails = arrayDetails;
  }

  public String getInstructionText()
  {
    return "Confirm " + resource.remoteVolumeMirror() + " settings.";
  }

  public String getTOCText()
  {
    return "Confirmation";
  }

  public Widget getWizardWidget()
  {
    return this;
  }

  /**
   * Calls finished() on the stored container, then returns true; if setWizardContainer was never
   * called, this throws here.
   */
  public boolean handleNext()
  {
    wiz.finished();
    return true;
  }

  public boolean isBackEnabled()
  {
    return true;
  }

  public boolean isLast()
  {
    return true;
  }

  public boolean isNextEnabled()
  {
    return true;
  }

  public void setWizardContainer(WizardContrainer wiz)
  {
    this.wiz = wiz;
  }

  public void display()
  {    
	// Clearing first keeps repeated display calls, such as after going Back and returning, from
	// stacking duplicate rows.
	widget.removeAllRows();
	widget.clear();
	Volume srcOb = rvmData.getSourceVolume();
	// A missing volume shows as Undefined; srcOb is then reused to hold the target volume.
	String source = srcOb == null ? "Undefined" : srcOb.getName();
	srcOb = rvmData.getTargetVolume();
	String target = srcOb == null ? "Undefined" : srcOb.getName();
	// This name is not null-checked; escape renders a null as the text null.
	String targetArray = rvmData.getTargetArrayName();
	// Only copy type 3 shows Synchronous; any other value, including 0, shows Asynchronous.
	String copyType = rvmData.getCopyType() == 3 ? "Synchronous" : "Asynchronous";
    int row = 0;
    
    // Row 0 is a heading spanning both columns; rows 1 to 4 follow as label/value pairs.
    widget.setWidget(row, 0, new HTML("<b>A remote mirror will be created with the following settings:</b>"));
	widget.getFlexCellFormatter().setColSpan(row, 0, 2);
    row++;
    widget.setWidget(row, 0, new Label("Primary " + resource.volume() + ":"));
    widget.getFlexCellFormatter().setWordWrap(row, 0, false);
    // No wrapping plus a 10% width keeps the label column as narrow as its longest label.
    widget.getFlexCellFormatter().setWidth(row, 0, "10%");  
    // Names are escaped because they are embedded in HTML; for example, a<b becomes a&lt;b.
    widget.setWidget(row, 1, new HTML("<b>" + escape(source) +"</b>"));
    widget.getFlexCellFormatter().setHorizontalAlignment(row, 1, HasHorizontalAlignment.ALIGN_LEFT);    
    row++;

    widget.setWidget(row, 0, new Label("Secondary " + resource.storageArray() + ":"));
    widget.getFlexCellFormatter().setWordWrap(row, 0, false);
    widget.getFlexCellFormatter().setWidth(row, 0, "10%");  
    widget.setWidget(row, 1, new HTML("<b>" + escape(targetArray) +"</b>"));
    widget.getFlexCellFormatter().setHorizontalAlignment(row, 1, HasHorizontalAlignment.ALIGN_LEFT);    
    row++;

    widget.setWidget(row, 0, new Label("Secondary " + resource.volume() + ":"));
    widget.getFlexCellFormatter().setWordWrap(row, 0, false);
    widget.getFlexCellFormatter().setWidth(row, 0, "10%");  
    widget.setWidget(row, 1, new HTML("<b>" + escape(target) +"</b>"));
    widget.getFlexCellFormatter().setHorizontalAlignment(row, 1, HasHorizontalAlignment.ALIGN_LEFT);    
    row++;

    widget.setWidget(row, 0, new Label("Write Mode:"));
    widget.getFlexCellFormatter().setWordWrap(row, 0, false);
    widget.getFlexCellFormatter().setWidth(row, 0, "10%"); 
    // copyType is always one of two fixed literals, so it goes in unescaped.
    widget.setWidget(row, 1, new HTML("<b>" + copyType +"</b>"));
    widget.getFlexCellFormatter().setHorizontalAlignment(row, 1, HasHorizontalAlignment.ALIGN_LEFT);    
    row++;

    // Row 5 is a blank spacer; the post-increment moves row to 6 after the alignment is set.
    widget.setText(row, 0, " ");
    widget.getFlexCellFormatter().setHorizontalAlignment(row++, 0, HasHorizontalAlignment.ALIGN_LEFT);

    // Row 6 holds the htmlLabel field, refilled on every display, with the confirmation text
    // spanning both columns.
    htmlLabel.setHTML(getConfirmText());
    widget.setWidget(row, 0, htmlLabel);
    widget.getFlexCellFormatter().setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_LEFT);
    widget.getFlexCellFormatter().setColSpan(row, 0, 2);
    row++;

    // The last row takes 100% height, so leftover card space falls below the content and the rows
    // above stay packed at the top.
    widget.setText(row, 0, "");
    widget.getFlexCellFormatter().setVerticalAlignment(row, 0,  HasVerticalAlignment.ALIGN_TOP);
    widget.getFlexCellFormatter().setHeight(row, 0,  "100%");


  }

  
  /**
   * String.valueOf turns null into "null", so htmlEscape never receives null.
   */
  private static String escape(String text)
  {
    return SafeHtmlUtils.htmlEscape(String.valueOf(text));
  }

  /**
   * Unlike display, a missing volume here leaves an empty name rather than Undefined. Names are
   * escaped, while branded strings are inserted as given.
   */
  private String getConfirmText()
  {
    String sourceVolName = "";
    if (rvmData.getSourceVolume() != null)
    {
    	sourceVolName = escape(rvmData.getSourceVolume().getName());
    }
    String targetVolName = "";
    if (rvmData.getTargetVolume() != null)
    {
		targetVolName = escape(rvmData.getTargetVolume().getName());
    }
    return "The data on the primary " +resource.volume().toLowerCase() + " " + sourceVolName  +
           " will be synchronized with the data on the " +
           "secondary " +resource.volume().toLowerCase() + " " + targetVolName + " and a mirrored " + 
           resource.volume().toLowerCase() + " pair will be created. Until the synchronization " +
           "process is complete, the " + resource.remoteVolumeMirror() +
           " table will display a Synchronizing status for the mirrored " + resource.volume().toLowerCase() +
           " pair." + 
           "<p><b>CAUTION:</b> Creating a mirrored " + resource.volume().toLowerCase() + " pair will start a synchronization process " +
           "between the primary and secondary " + resource.volumes().toLowerCase() + ". This will overwrite " +
           "ALL existing data on the secondary " + resource.volume().toLowerCase() + " " +
           "and make the secondary " + resource.volume().toLowerCase() + " READ-ONLY.";

  }

}
