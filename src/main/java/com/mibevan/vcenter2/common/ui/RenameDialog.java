/*
 * Asks for a new name and hands it to a RenameDialogOnOKHandler. setData must run before OK is
 * clicked, because it stores the handler and preloads the field with the old name. OK checks the
 * text with UserLabelTextBox.validateContent, which allows letters, digits, _, - and # up to 30
 * characters. On failure it shows an alert and leaves the dialog open; otherwise it hides the
 * dialog and then passes the text on. Cancel only hides it.
 */
package com.mibevan.vcenter2.common.ui;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.gen2.table.override.client.FlexTable;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DockPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Label;

public class RenameDialog extends VCenterDialogBox {
	FlexTable buttonPanel = new FlexTable();
	FlexTable center = new FlexTable();
	LsiRestrictedTextBox.UserLabelTextBox newNameField =
		new LsiRestrictedTextBox.UserLabelTextBox();
	/**
	 * Assigned only by setData, so setData must come before any OK click.
	 */
	RenameDialogOnOKHandler onOk;

	public RenameDialog() {
		super(false, true);
		this.setText("Rename");
		makeButtons();
		makeCenter();
		DockPanel widget = new DockPanel();
		widget.add(center,DockPanel.CENTER);
		widget.add(buttonPanel,DockPanel.SOUTH);
		this.setWidget(widget);
    }

	/**
	 * The dialog can be reused: each call replaces the handler and resets the field text.
	 */
	public void setData(String oldName, RenameDialogOnOKHandler onOk) {
		this.onOk = onOk;
		this.newNameField.setText(oldName);
	}

	private void makeCenter() {
		int row = 0;
		// Row 0 holds the hint across both columns, and row 1 holds the label and the field.
		center.setWidget(row, 0, new Label("Only alphanumeric characters and _ - and # are allowed."));
		center.getFlexCellFormatter().setWordWrap(row,0, false);
		center.getFlexCellFormatter().setColSpan(row,0,2);
		row++;
		center.setWidget(row,0,new Label("New Name:"));
		center.getFlexCellFormatter().setHorizontalAlignment(row,0,HasHorizontalAlignment.ALIGN_RIGHT);
		center.getFlexCellFormatter().setWordWrap(row,0,false);
		center.setWidget(row,1,newNameField);
		center.getFlexCellFormatter().setHorizontalAlignment(row,1,HasHorizontalAlignment.ALIGN_LEFT);
		center.getFlexCellFormatter().setWidth(row, 1, "100%");
	}

	private void makeButtons() {
		Button ok = new Button("OK");
		Button cancel = new Button("Cancel");
		buttonPanel.setWidget(0,0, new HTML("<hr>"));
		buttonPanel.getFlexCellFormatter().setColSpan(0,0,3);
		buttonPanel.getFlexCellFormatter().setWidth(0, 0, "100%");
		// An empty full-width cell in column 0 pushes OK and Cancel to the right edge of row 1.
		buttonPanel.setText(1,0,"");
		buttonPanel.getFlexCellFormatter().setWidth(1, 0, "100%");
		buttonPanel.setWidget(1,1,ok);
		buttonPanel.getFlexCellFormatter().setHorizontalAlignment(1,1,HasHorizontalAlignment.ALIGN_RIGHT);
		buttonPanel.setWidget(1,2,cancel);
		buttonPanel.getFlexCellFormatter().setHorizontalAlignment(1,2,HasHorizontalAlignment.ALIGN_RIGHT);

		ok.addClickHandler(new ClickHandler() {

			public void onClick(ClickEvent event) {
				onOk();
			}

		});
		cancel.addClickHandler(new ClickHandler() {

			public void onClick(ClickEvent event) {
				onCancel();
			}

		});
	}
	private void onOk() {
		// An empty name also fails, because validateContent starts from false and its loop has no
		// characters to check.
		if (!this.newNameField.validateContent())
			Window.alert("Invalid characters");
		else {
			// The dialog is hidden before the handler runs, so it is already closed even if the
			// handler throws.
			this.hide();
			onOk.onOK(this.newNameField.getText());
		}
	}

	private void onCancel() {
		this.hide();
	}
	

}
