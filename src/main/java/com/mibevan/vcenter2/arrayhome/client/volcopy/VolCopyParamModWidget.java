/*
 * Builds a small form that edits the copy priority and target write protection of an existing
 * VolumeCopyPair. The constructor loads the list box and checkbox from the pair, lays out the
 * table and wires the OK and Cancel buttons. OK writes both values into the same pair object and
 * then calls onDone(false). Cancel leaves the pair unchanged and calls onDone(true).
 */
package com.mibevan.vcenter2.arrayhome.client.volcopy;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.mibevan.vcenter2.common.model.VolumeCopyPair;
import com.mibevan.vcenter2.common.ui.VCenterBrandedStrings;
import com.mibevan.vcenter2.common.ui.VCenterListBox;
import com.mibevan.vcenter2.common.ui.WizardDoneInterface;

/**
 * class VolCopyParamModWidget
 *
 * Widget used to modify parameters of existing volume copy pair
 *
 */
public class VolCopyParamModWidget extends Composite {

	
	FlexTable main = new FlexTable();
	private final VCenterBrandedStrings resource = GWT.create(VCenterBrandedStrings.class);
	
	Button okButton = new Button("OK");
	Button cancelButton = new Button("Cancel");
	
	/**
	 * Each item's value is its priority number as text, which getSelectedPriority parses back.
	 */
	VCenterListBox priority = new VCenterListBox<String>(false);
	CheckBox enableTargetReadOnly = new CheckBox("Target " + resource.volume() + " Read Only");


	WizardDoneInterface onDone;
	VolumeCopyPair pair;

	public VolCopyParamModWidget(VolumeCopyPair pair, WizardDoneInterface onDone) {
		this.pair = pair;
		this.onDone = onDone;
		initWidget(main);
		main.setWidth("100%");
		setWidth("100%");

		priority.addItem("Lowest", "0");
		priority.addItem("Low", "1");
		priority.addItem("Medium", "2");
		priority.addItem("High", "3");
		priority.addItem("Highest", "4");
		// The list index equals the priority because items are added in order 0 to 4, so a pair
		// with priority 2 selects "Medium".
		int index = pair.getCopyPriority();
		priority.setSelectedIndex(index);

		enableTargetReadOnly.setValue(pair.isTargetWriteProtected());
		int row = 0;
		
		main.setWidget(row, 0, new Label("Select copy priority:"));
		main.setWidget(row, 1, priority);

		row++;
		main.setWidget(row, 0, enableTargetReadOnly);
		main.getFlexCellFormatter().setColSpan(row, 0, 2);

		// Together with the next increment, this skips a row, leaving an empty row between the
		// checkbox and the rule.
		row++;

		HorizontalPanel buttonPanel = new HorizontalPanel();
			
		// horizontal rule
		row++;
		main.setWidget(row, 0, new HTML("<hr>"));
		main.getFlexCellFormatter().setColSpan(row, 0, 2);

		row++;
		buttonPanel.setSpacing(6);
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		
		main.setWidget(row, 0, buttonPanel);
		main.getFlexCellFormatter().setWidth(row, 0, "100%");
		main.getFlexCellFormatter().setColSpan(row, 0, 2);
		
		main.getFlexCellFormatter().setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		
		okButton.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				handleOk();
			}
		});
		cancelButton.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				handleCancel();
			}
		});

	}
	public boolean isTargetReadOnly() {
		Boolean value = enableTargetReadOnly.getValue();
		return value.booleanValue();
	}


	/**
	 * With nothing selected the index is -1 and the pair's current priority is kept. Otherwise the
	 * item value is parsed, so selecting "High" returns 3.
	 */
	public int getSelectedPriority() {
		int index = priority.getSelectedIndex();
		int ret = pair.getCopyPriority();
		if(index >= 0) {
			String s = priority.getValue(index);
			ret = Integer.parseInt(s);
		}
		return ret;
	}

	
	/**
	 * Changes the passed-in pair in place before notifying the caller.
	 */
	private void handleOk() {
		pair.setCopyPriority(getSelectedPriority());
		pair.setTargetWriteProtected(isTargetReadOnly());
		onDone.onDone(false);
	}
	/**
	 * Reports completion with true and leaves the pair untouched.
	 */
	private void handleCancel() {
		onDone.onDone(true);
	}

}
