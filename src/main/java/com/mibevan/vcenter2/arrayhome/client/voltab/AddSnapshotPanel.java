/*
 * Builds the form for creating a snapshot of a base volume: a snapshot name, a repository name, a
 * percent of the base volume and a storage pool, with OK and Cancel buttons. The constructor fills
 * in defaults from the volume's name, the existing snapshots and the given default pool, then lays
 * the widgets out in a grid and wires the buttons. OK checks the percent and passes the base
 * volume, both labels, the percent and the chosen pool to the SnapshotDialogCallback. Cancel only
 * calls the callback's onCancel. A nested panel lists the pools in a table with their free space.
 */
package com.mibevan.vcenter2.arrayhome.client.voltab;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.gen2.table.override.client.FlexTable;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.mibevan.vcenter2.common.model.Snapshot;
import com.mibevan.vcenter2.common.model.StoragePool;
import com.mibevan.vcenter2.common.model.Volume;
import com.mibevan.vcenter2.common.ui.LsiRestrictedTextBox;
import com.mibevan.vcenter2.common.ui.MiscUIUtils;
import com.mibevan.vcenter2.common.ui.VCenterBrandedStrings;
import com.mibevan.vcenter2.common.ui.VCenterListBox;
import com.mibevan.vcenter2.common.ui.VCenterTableWidget;

import java.util.List;

public class AddSnapshotPanel extends Composite {
	FlexTable main = new FlexTable();
	Label instructionText = new Label("");
	LsiRestrictedTextBox.UserLabelTextBox nameField = new LsiRestrictedTextBox.UserLabelTextBox();
	LsiRestrictedTextBox.UserLabelTextBox repoField = new LsiRestrictedTextBox.UserLabelTextBox();
	/**
	 * Accepts whole numbers from 1 to 120; handleOK depends on validateContent enforcing this
	 * range before it parses the text.
	 */
	LsiRestrictedTextBox.IntegerTextBox percentField = new LsiRestrictedTextBox.IntegerTextBox(1, 120);
	/**
	 * Each entry carries its StoragePool as user data, so handleOK gets the pool back by selected
	 * index instead of parsing the display text.
	 */
	VCenterListBox<StoragePool> storagePoolList = new VCenterListBox<StoragePool>(false);
	Button okButton = new Button("OK");
	Button cancelButton = new Button("Cancel");
	/**
	 * Receives the result. This class never hides the dialog itself, so closing it on OK or Cancel
	 * is up to the callback.
	 */
	SnapshotDialogCallback run;
	DialogBox parent;

	List<StoragePool> pools;
	StoragePool defaultPool;
	Volume baseVol;
	String arrayId;
	private final VCenterBrandedStrings resource = (VCenterBrandedStrings) GWT
			.create(VCenterBrandedStrings.class);

	/**
	 * Shows the pools as a table of name, RAID level and free space. Its OK and Cancel buttons
	 * both only hide the dialog it was given.
	 */
	class SelectVGPanel extends Composite {
		FlexTable main = new FlexTable();
		VCenterTableWidget table = new VCenterTableWidget(
				resource.volumeGroup(), "Raid Level", "Free Space");
		Button okButton = new Button("OK");
		Button cancelButton = new Button("Cancel");
		DialogBox parent;

		public SelectVGPanel(DialogBox parent, List<StoragePool> pools) {
			this.parent = parent;

			int row = 0;
			int totalCol = 1;
			initWidget(main);
			main.setText(row, 0, "Pick a " + resource.volumeGroup().toLowerCase());
			row++;
			table.setSize("400px", "200px");
			main.setWidget(row, 0, table);
			// Advancing twice leaves row 2 empty, so the rule goes on row 3 and the buttons on row
			// 4.
			row++;
			row++;
			main.setHTML(row, 0, "<hr>");
			main.getFlexCellFormatter().setColSpan(row, 0, totalCol);
			row++;
			// Counts up in step with addRow, so the user data stored for each pool has the same
			// index as its table row.
			int tableRow = 0;
			for (StoragePool pool : pools) {
				// Free space is total RAID space minus used space. For example, a pool with 500
				// units raided and 120 used shows 380.
				String space = MiscUIUtils.getCapacityString(
						pool.getTotalRaidedSpace() - pool.getUsedSpace(), 2);
				table.addRow(pool.getName(), pool.getRaidLevel().toString(), space);
				table.setUserData(pool, tableRow++);
			}
			
			FlowPanel buttonPanel = new FlowPanel();
			buttonPanel.add(okButton);
			buttonPanel.add(cancelButton);
			main.setWidget(row, 0, buttonPanel);
			main.getFlexCellFormatter().setHorizontalAlignment(row, 0,
					HorizontalPanel.ALIGN_RIGHT);
			main.getFlexCellFormatter().setColSpan(row, 0, totalCol);
			okButton.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {
					onOk();
				}
			});
			cancelButton.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {
					onCancel();
				}
			});
		}

		/**
		 * Closes the dialog without reading the table selection.
		 */
		public void onOk(){
			parent.hide();
		}
		public void onCancel() {
			parent.hide();
		}
	}

	public AddSnapshotPanel(String arrayId, DialogBox parent, Volume v,
			List<Snapshot> currentSnaps, List<StoragePool> pools,
			StoragePool defaultPool, SnapshotDialogCallback run) {
		// If a name is found, the repository field defaults to that name plus "-R": "X" gives
		// "X-R". If no name is free (an empty result), both fields start empty.
		String tmpName = MiscUIUtils.findDefaultSnapshotName(v.getName(),
				currentSnaps);
		String defaultName, defaultRepoName;

		if (tmpName != null && tmpName.length() > 0) {
			defaultName = tmpName;
			defaultRepoName = defaultName + "-R";
		} else {
			defaultName = "";
			defaultRepoName = "";
		}

		// Both fields are editable, so these are only starting values the user can change before
		// pressing OK.
		nameField.setText(defaultName);
		repoField.setText(defaultRepoName);
		this.arrayId = arrayId;
		this.baseVol = v;
		this.pools = pools;
		this.defaultPool = defaultPool;

		this.parent = parent;
		this.run = run;

		// The grid must become this composite's widget before the rows are filled and the buttons
		// wired.
		initWidget(main);
		int row = 0;
		int selectedRow = 0;
		int i = 0;
		for (StoragePool p : pools) {
			// Uses equals, so a pool equal to defaultPool is matched even if it is a different
			// object. If nothing matches, selectedRow stays 0 and the first pool is selected. For
			// pools [A, B, C] with default B, index 1 is selected.
			if (p.equals(defaultPool)) {
				selectedRow = i;
			}
			// The list entry shows the pool's total RAID space, not its free space, in the form
			// "name (level , capacity)".
			String space = MiscUIUtils.getCapacityString(
					p.getTotalRaidedSpace(), 2);
			String s = p.getName() + " (" + p.getRaidLevel().toString() + " , "
					+ space + ")";
			storagePoolList.addItemWithUserData(s, p);
			i++;
		}

		storagePoolList.setSelectedIndex(selectedRow);

		main.setWidget(row, 0, instructionText);
		main.getFlexCellFormatter().setColSpan(row, 0, 2);
		// The literal 0 is the instruction row here, because row is still 0 at this point.
		main.getFlexCellFormatter().setWordWrap(0, 0, true);
		row++;
		main.setWidget(row, 0, new Label(resource.snapshot() +" Name:"));
		main.setWidget(row, 1, nameField);
		main.getFlexCellFormatter().setHorizontalAlignment(row, 0,
				HasHorizontalAlignment.ALIGN_RIGHT);

		row++;
		main.setWidget(row, 0, new Label(resource.snapshot() +" Repository Name:"));
		main.setWidget(row, 1, repoField);
		main.getFlexCellFormatter().setHorizontalAlignment(row, 0,
				HasHorizontalAlignment.ALIGN_RIGHT);

		row++;
		main.setWidget(row, 0, new Label("Percent of Base " + resource.volume()
				+ ":"));
		// Three characters are enough for the largest allowed value, 120.
		percentField.setMaxLength(3);
		// The form starts at 20 percent, which is inside the 1 to 120 range and passes validation
		// unchanged.
		percentField.setText("20");
		main.getFlexCellFormatter().setHorizontalAlignment(row, 0,
				HasHorizontalAlignment.ALIGN_RIGHT);

		HorizontalPanel percentPanel = new HorizontalPanel();
		percentPanel.add(percentField);
		percentPanel.add(new Label(" %"));
		percentPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
		main.setWidget(row, 1, percentPanel);

		row++;
		main.setWidget(row, 0, new Label(resource.volumeGroup() + ":"));
		main.getFlexCellFormatter().setHorizontalAlignment(row, 0,
				HasHorizontalAlignment.ALIGN_RIGHT);
		main.setWidget(row, 1, storagePoolList);
		main.getFlexCellFormatter().setHorizontalAlignment(row, 1,
				HasHorizontalAlignment.ALIGN_LEFT);
		// The pool list spans columns 1 and 2, so this row is three columns wide. totalCol below
		// matches that width.
		main.getFlexCellFormatter().setColSpan(row, 1, 2);

		int totalCol = 3;

		row++;
		// Row 5 is skipped and left empty. The horizontal rule is placed on row 6 and the buttons
		// on row 7.
		row++;
		main.setHTML(row, 0, "<hr>");
		main.getFlexCellFormatter().setColSpan(row, 0, totalCol);

		row++;
		HorizontalPanel buttonPanel = new HorizontalPanel();
		buttonPanel.setSpacing(6);
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		main.setWidget(row, 0, buttonPanel);
		main.getFlexCellFormatter().setHorizontalAlignment(row, 0,
				HorizontalPanel.ALIGN_RIGHT);
		main.getFlexCellFormatter().setColSpan(row, 0, totalCol);

		okButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				handleOK();
			}
		});

		cancelButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				handleCancel();
			}
		});

	}

	/**
	 * Reads both labels as typed, without checking them here. Only the percent is validated.
	 */
	private void handleOK() {
		String snaplabel = nameField.getText();
		String repoLabel = repoField.getText();
		// On an invalid percent, the alert is shown, no callback runs and the form stays open so
		// the user can correct the value.
		if (percentField.validateContent() == false) {
			Window.alert("Invalid percent.  Must be between 1% to 120%");
		} else {
			// parseInt runs only after validateContent has passed, so the text is a number from 1
			// to 120.
			int percent = Integer.parseInt(percentField.getText());
			int index = storagePoolList.getSelectedIndex();
			// Uses the pool stored as user data for the selected list index, not the label text.
			StoragePool pool = storagePoolList.getUserData(index);
			run.onOK(baseVol, snaplabel, repoLabel, percent, pool);
		}
	}

	private void handleCancel() {
		run.onCancel();
	}
}
