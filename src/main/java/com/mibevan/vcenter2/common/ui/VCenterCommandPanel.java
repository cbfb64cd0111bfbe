/*
 * Titled "Commands" box that lays out CommandAnchors in a table with 6-pixel cell spacing.
 */
package com.mibevan.vcenter2.common.ui;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;

public class VCenterCommandPanel extends Composite {
	
	FlexTable main = new FlexTable();
	VCenterTitledPanel titlePane = new VCenterTitledPanel("Commands");

	public VCenterCommandPanel() {
		super();
		
		main.setCellSpacing(6);
		titlePane.addNoSizeSet(main);
		
		initWidget(titlePane);
	}
	
	public void add(CommandAnchor a) {
		// getRowCount is one past the last row, so each add appends a new row in column 0.
		int x = main.getRowCount();
		main.setWidget(x,0, a);
	}
	
	public void setWidget(int row, int col, CommandAnchor a) {
		main.setWidget(row, col, a);
	}

}
