/*
 * Lays out a two-row form with labelled text boxes for a name and a size, and wraps it as a
 * composite widget.
 */
package com.mibevan.vcenter2.arrayhome.client.addvg;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;

public class VolumeNamePanel extends Composite {
	private FlexTable panel = new FlexTable();
	public VolumeNamePanel(){
		int row = 0;
		panel.setWidget(row,0,new Label("Name:"));
		panel.setWidget(row,1,new TextBox());
		row++;
		panel.setWidget(row,0,new Label("Size:"));
		panel.setWidget(row,1,new TextBox());
		// The table is filled before initWidget wraps it.
		initWidget(panel);
	}
}
