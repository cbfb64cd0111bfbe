/*
 * Shows a list of error messages in a fixed-size scrolling table with a single Close button. The
 * constructor adds one table row per message, in list order, above a rule and the centered button.
 * Close runs the optional onDone callback and then hides the dialog.
 */
package com.mibevan.vcenter2.arrayhome.client.voltab;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.gen2.table.override.client.FlexTable;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.mibevan.vcenter2.common.ui.VCenterTableWidget;

import java.util.List;

public class MultiErrorWidget extends Composite {
	VCenterTableWidget listTable = new VCenterTableWidget("Error Message");
	FlexTable main = new FlexTable();
	Button closeButton = new Button("Close");
	Runnable onDone;
	DialogBox parent;

	
	
	public MultiErrorWidget(DialogBox parent, List<String> msgs, Runnable onDone) {
		this.parent = parent;
		this.onDone = onDone;
		// An empty list produces an empty table. The dialog is still built and can be closed.
		for (String s: msgs){
			listTable.addRow(s);
		}
		
		initWidget(main);

		int row = 0;
		
		ScrollPanel scroller = new ScrollPanel(listTable);		
		// The table and the scroller use the same fixed 640 × 300 px size, so long message lists
		// scroll inside the dialog.
		listTable.setSize("640px", "300px");
		scroller.setSize("640px", "300px");
		main.setWidget(row, 0, scroller);
		main.getFlexCellFormatter().setWidth(row, 0, "100%");
		main.getFlexCellFormatter().setHeight(row, 0, "100%");

		row++;
		main.setHTML(row, 0, "<hr>");
		main.getFlexCellFormatter().setWidth(row, 0, "100%");

		row++;
		FlowPanel buttonPanel = new FlowPanel();
		buttonPanel.add(closeButton);
		main.setWidget(row, 0, buttonPanel);
		main.getFlexCellFormatter().setWidth(row, 0, "100%");
		main.getFlexCellFormatter().setHorizontalAlignment(row, 0,
				HorizontalPanel.ALIGN_CENTER);

		closeButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				handleOk();
			}
		});


	}
	

	public Runnable getOnDone() {
		return onDone;
	}
	public void setOnDone(Runnable onDone) {
		this.onDone = onDone;
	}
	
	/**
	 * A null onDone is skipped. Either way the dialog is hidden after the callback.
	 */
	private void handleOk() {
		if (onDone != null) {
			onDone.run();
		}
		parent.hide();
	}

}
