/*
 * Shows a dialog that lists volumes grouped by storage pool, each with a checkbox, so the user can
 * choose which ones to remove. The constructor turns the pool-to-volumes map into table rows,
 * keeping only standard volumes. It then sizes the table and dialog from fixed column widths and
 * wires OK and Cancel. OK runs the onDone callback and then hides the dialog; Cancel only hides
 * it. getSelectedVolumes reads the checkboxes back, and the widget is still shown while onDone
 * runs.
 */
package com.mibevan.vcenter2.arrayhome.client.voltab;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.mibevan.vcenter2.common.model.StoragePool;
import com.mibevan.vcenter2.common.model.Volume;
import com.mibevan.vcenter2.common.model.VolumeType;
import com.mibevan.vcenter2.common.ui.VCenterBrandedStrings;
import com.mibevan.vcenter2.common.ui.VCenterTableWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MultiDeleteWidget extends Composite {
	private final VCenterBrandedStrings resource = (VCenterBrandedStrings) GWT
	.create(VCenterBrandedStrings.class);
	/**
	 * The columns are the checkbox, the pool name and the volume name. getSelectedVolumes expects
	 * the checkbox in column 0.
	 */
	VCenterTableWidget listTable = new VCenterTableWidget("Selected",resource.volumeGroup(),resource.volume());
	FlexTable main = new FlexTable();
	Button okButton = new Button("OK");
	Button cancelButton = new Button("Cancel");
	Runnable onDone;
	DialogBox parent;

	
	
	public MultiDeleteWidget(DialogBox parent, Map<StoragePool, List<Volume>> vols, Runnable onDone) {
		this.parent = parent;
		this.onDone = onDone;
		for (Map.Entry<StoragePool, List<Volume>> entry : vols.entrySet()) {
			for(Volume v: entry.getValue()){
				CheckBox x = new CheckBox();
				// Only standard volumes get a row. Any other type is never shown and so can never
				// be returned by getSelectedVolumes.
				if (v.getVolumeType() == VolumeType.standardVolume){ 
					listTable.addRowWithUserData(v, x,entry.getKey().getName(), v.getName());
				}
			}
			
		}
		
		
		initWidget(main);
		int row = 0;

		main.setWidget(row, 0, new HTML("Please select the " + resource.volumes().toLowerCase()+ " to remove."));
		row += 1;
		
		ScrollPanel scroller = new ScrollPanel(listTable);		

		// Widths are in characters and converted to pixels at 8 px per character for the columns
		// and 11 px for the overall width. (8 + 30 + 30) × 11 = 748 px, and the columns are 64,
		// 240 and 240 px.
		int charwidth = 8;
		int col1 = 8;
		int col2 = 30;
		int col3 = 30;
		int width = (col1 + col2 + col3)*(charwidth+3);
		listTable.setColumeWidthVArg(col1 * charwidth, col2 * charwidth, col3 * charwidth);
		listTable.setSize(width+"px", "300px");
		scroller.setSize(width+"px", "300px");
		// The extra 10 px makes the widget and the dialog 758 px wide in the example above,
		// slightly wider than the 748 px table and scroller.
		this.setWidth(width+10+"px");
		this.parent.setWidth(width+10+"px");

		main.setWidget(row, 0, scroller);
		main.getFlexCellFormatter().setWidth(row, 0, "100%");
		main.getFlexCellFormatter().setHeight(row, 0, "100%");

		row++;
		main.setHTML(row, 0, "<hr>");
		main.getFlexCellFormatter().setWidth(row, 0, "100%");

		row++;
		HorizontalPanel buttonPanel = new HorizontalPanel();
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		buttonPanel.setSpacing(6);
		main.setWidget(row, 0, buttonPanel);
		main.getFlexCellFormatter().setWidth(row, 0, "100%");
		main.getFlexCellFormatter().setHorizontalAlignment(row, 0,
				HorizontalPanel.ALIGN_RIGHT);

		okButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				handleOk();
			}
		});

		cancelButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				handleCancel();
			}
		});
	}

	
	/**
	 * Walks every table row in order. It pairs the volume stored as user data for row i with the
	 * checkbox in cell (i, 0) and keeps the checked ones. With no rows, or nothing checked, it
	 * returns an empty list.
	 */
	List<Volume> getSelectedVolumes(){
		List<Volume> ret = new ArrayList<Volume>();
		int rows = listTable.getRowCount();
		for (int i=0;i<rows;i++){
			Volume v = (Volume) listTable.getUserData(i);
			CheckBox x = (CheckBox)listTable.getDataTable().getWidget(i,0);
			if (x.getValue() == Boolean.TRUE){
				ret.add(v);
			}
		}
		return ret;
	}
	

	public Runnable getOnDone() {
		return onDone;
	}
	public void setOnDone(Runnable onDone) {
		this.onDone = onDone;
	}
	
	/**
	 * onDone runs before hide, so the checkboxes can still be read inside it. A null onDone is
	 * skipped and the dialog still closes.
	 */
	private void handleOk() {
		if (onDone != null) {
			onDone.run();
		}
		parent.hide();
	}

	private void handleCancel() {
		parent.hide();
	}

}
