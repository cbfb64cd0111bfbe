/*
 * Renders the final preview page of the volume copy wizard into a FlexTable, built from the values
 * held in the shared SharedData. Each call to display rebuilds the whole table. It shows either
 * the auto-snapshot name and repository or the chosen source, then the target, the priority text
 * from VolCopyHelper and a caution list. With auto-snapshot on, display also writes the snapshot
 * name, repository name, a 20 percent size and the source base pool back into SharedData.
 * setWizardContainer must be called before handleNext, which calls finished on that container.
 */
package com.mibevan.vcenter2.arrayhome.client.volcopy;

import com.google.gwt.core.client.GWT;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.mibevan.vcenter2.arrayhome.common.ArrayDetails;
import com.mibevan.vcenter2.arrayhome.common.ArrayInfo;
import com.mibevan.vcenter2.common.model.MappableObject;
import com.mibevan.vcenter2.common.model.StoragePool;
import com.mibevan.vcenter2.common.model.Volume;
import com.mibevan.vcenter2.common.ui.MiscUIUtils;
import com.mibevan.vcenter2.common.ui.VCenterBrandedStrings;
import com.mibevan.vcenter2.common.ui.WizardContrainer;
import com.mibevan.vcenter2.common.ui.WizardPanel;

import java.util.List;

/**
 * class VolCopyCard3
 *
 * Preview of the volume copy settings
 *
 */
public class VolCopyCard3 extends Composite implements WizardPanel {

	
	/**
	 * The table that getWizardWidget returns and that display empties and refills on every call.
	 */
	FlexTable widget = new FlexTable();
	WizardContrainer wiz;
	/**
	 * Shared wizard state: display reads it, and in auto-snapshot mode also writes the snapshot
	 * settings into it.
	 */
	SharedData data;
	List<StoragePool> currentPoolList;
	ArrayInfo currentArrayInfo;
	ArrayDetails arrayDetails;
	
	/**
	 * Reported by isNextEnabled; display resets it to true and sets it to false only when no
	 * default snapshot name can be found.
	 */
	boolean nextEnabled = true;
	private final VCenterBrandedStrings resource = GWT.create(VCenterBrandedStrings.class);
	
	VolCopyCard3(SharedData data, List<StoragePool> currentPoolList, ArrayInfo currentArrayInfo, ArrayDetails arrayDetails) {
		this.data = data;
		this.currentPoolList = currentPoolList;
		this.arrayDetails = arrayDetails;
		this.currentArrayInfo = currentArrayInfo;
	}
	
	/**
	 * String.valueOf turns a null argument into the text "null" before HTML escaping, so a missing
	 * name never throws here.
	 */
	private static String escape(String s) {
		return SafeHtmlUtils.htmlEscape(String.valueOf(s));
	}

	@Override
	public String getInstructionText() {
		return "Verify the " + resource.volumeCopy().toLowerCase() + " settings.";
	}

	@Override
	public String getTOCText() {
		return "Preview";
	}

	@Override
	public Widget getWizardWidget() {
		return widget;
	}

	@Override
	public boolean handleNext() {
		// Uses the container set by setWizardContainer, so that call must happen before Next is
		// handled.
		wiz.finished();
		return true;
	}

	@Override
	public boolean isBackEnabled() {
		return true;
	}

	@Override
	public boolean isLast() {
		return true;
	}

	@Override
	public boolean isNextEnabled() {
		return nextEnabled;
	}

	@Override
	public void setWizardContainer(WizardContrainer wiz) {
		this.wiz = wiz;
	}

	@Override
	public void display() {
		// Clearing rows and widgets first means repeated display calls start from an empty table
		// instead of adding rows below the old ones.
		widget.removeAllRows();
		widget.clear();
		MappableObject srcOb = data.getSource();
		// A missing source or target is shown as "Undefined" rather than failing.
		String source = srcOb == null ? "Undefined" : srcOb.getName();
		
		Volume targetVolume = data.getTargetVolume();
		String target = targetVolume == null ? "Undefined" : targetVolume.getName();
		
		String copyPri = VolCopyHelper.getTextForPriority(data.getCopyPriority());
		
		int row = 0;
		
		// Reset on each display so that a failed name lookup from an earlier call does not keep
		// Next disabled.
		nextEnabled = true;
		
		if(data.isUseAutoSnap()) {
			
			widget.setWidget(row, 0, new HTML("<b>A "+ resource.snapshot() +" will be created on your selected source "+resource.volume().toLowerCase()+".</b>"));
			widget.getFlexCellFormatter().setColSpan(row, 0, 2);
			
			row++;
			
			String name = data.getAutoSnapName();
			String repoName = data.getAutoSnapRepoName();
			// A default name is looked up only when the user left the snapshot name empty. The
			// repository is then named after it, so a found name "X" gives repository "X-R".
			if(name == null || name.length() == 0) {
				
				name = MiscUIUtils.findDefaultSnapshotName(data.getSource().getName(), data.getSnapListforVolumeSource());
				if(name == null || name.length() == 0) {
					// When no unique name exists, Next is blocked and the user is told to go back,
					// but the empty name is still stored below.
					nextEnabled = false;
					Window.alert("Unable to find a unique " + resource.snapshot() +" Name.  Please go back and specify a "+resource.snapshot()+" name.");
				} else {
					repoName = name +"-R";
				}
				
			}
			
			// These values are written back even when the lookup failed. The size percent is fixed
			// at 20 and the pool is always the source's base pool.
			data.setAutoSnapName(name);
			data.setAutoSnapRepoName(repoName);
			data.setAutoSnapPercent(20);
			data.setAutoSnapPool(data.getSelectSrcBasePool());
			
			widget.setWidget(row, 0, new Label("Source:"));
			widget.getFlexCellFormatter().setWordWrap(row, 0, false);
			widget.getFlexCellFormatter().setWidth(row, 0, "10%");
			// In auto-snapshot mode the Source row shows the snapshot name, not the selected
			// source volume.
			widget.setWidget(row, 1, new HTML("<b>" + escape(name) + "</b>"));
			widget.getFlexCellFormatter().setHorizontalAlignment(row, 1, HasHorizontalAlignment.ALIGN_LEFT);
			
			row++;
			widget.setWidget(row, 0, new Label("Repository " + resource.volume() +":"));
			widget.getFlexCellFormatter().setWordWrap(row, 0, false);
			widget.getFlexCellFormatter().setWidth(row, 0, "10%");
			widget.setWidget(row, 1, new HTML("<b>" + escape(repoName) + "</b>"));
			widget.getFlexCellFormatter().setHorizontalAlignment(row, 1, HasHorizontalAlignment.ALIGN_LEFT);

		} else {
			widget.setWidget(row, 0, new Label("Source:"));
			widget.getFlexCellFormatter().setWordWrap(row, 0, false);
			widget.getFlexCellFormatter().setWidth(row, 0, "10%");
			widget.setWidget(row, 1, new HTML("<b>" + escape(source) + "</b>"));
			widget.getFlexCellFormatter().setHorizontalAlignment(row, 1, HasHorizontalAlignment.ALIGN_LEFT);

		}
		
		row++;
		widget.setWidget(row, 0, new Label("Target " + resource.volume()+":"));
		widget.getFlexCellFormatter().setWordWrap(row, 0, false);
		widget.getFlexCellFormatter().setWidth(row, 0, "10%");
		widget.setWidget(row, 1, new HTML("<b>" + escape(target) + "</b>"));
		widget.getFlexCellFormatter().setHorizontalAlignment(row, 1, HasHorizontalAlignment.ALIGN_LEFT);
		
		row++;
		widget.setWidget(row, 0, new Label("Priority:"));
		widget.getFlexCellFormatter().setWordWrap(row, 0, false);
		widget.getFlexCellFormatter().setWidth(row, 0, "10%");
		// The priority text is not escaped because it is one of VolCopyHelper's fixed strings.
		widget.setWidget(row, 1, new HTML("<b>" + copyPri + "</b>"));
		widget.getFlexCellFormatter().setHorizontalAlignment(row, 1, HasHorizontalAlignment.ALIGN_LEFT);
		
		// The double increment leaves one empty row as spacing before the caution block.
		row++;

		row++;
		StringBuilder warningText = new StringBuilder("<br><b>CAUTION:</b>  Staring a " + resource.volumeCopy().toLowerCase() + " operation will:");
		warningText.append("<ul>");
		if(!data.isUseAutoSnap()) {
			// the source read-only bullet only applies when no auto-snapshot is used
			warningText.append("<li><font color=red>Make the source READ-ONLY to hosts</font></li>");
		}
		warningText.append("<li>Overwrite ALL existing data on the target " + resource.volume().toLowerCase() +"</li>");
		warningText.append("<li>Make the target "+ resource.volume().toLowerCase() +" READ-ONLY to hosts</li>");
		warningText.append("<li>Fail ALL " +resource.snapshot().toLowerCase() + " " + resource.volume().toLowerCase() + " associated with the target "+resource.volume().toLowerCase()+".</li>");
		warningText.append("</ul>");
		warningText.append("If you have used " + resource.volume().toLowerCase() + " ");
		// The target name is user-visible data, so it is escaped before it goes into the HTML.
		warningText.append(escape(target));
		warningText.append(" as a copy before, be sure you no longer need that data or have it backed up.");
		
		
		widget.setWidget(row, 0, new HTML(warningText.toString()));
		widget.getFlexCellFormatter().setColSpan(row, 0, 2);
		
		row++;
		
		// A final empty top-aligned cell at 100% height takes up any leftover height, keeping the
		// rows above packed at the top.
		widget.setText(row, 0, "");
		widget.getFlexCellFormatter().setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_TOP);
		widget.getFlexCellFormatter().setHeight(row, 0, "100%");
	}
}
