/*
 * Places a styled title label on the north edge of a DockPanel and puts that dock inside a
 * FocusPanel. The add method stretches its widget to fill the center cell, while addNoSizeSet
 * keeps the widget's own size.
 */
package com.mibevan.vcenter2.common.ui;

import com.google.gwt.user.client.ui.DockPanel;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

public class VCenterTitledPanel extends FocusPanel {
	Label titleLabel;
	DockPanel masterPanel = new DockPanel();
	
	
	public VCenterTitledPanel(String title) {
		super();
		titleLabel = new Label(title);
		titleLabel.setStylePrimaryName("VCenter-TitledPanel-Label");
		masterPanel.add(titleLabel, DockPanel.NORTH);
		// A FocusPanel holds one child, so the dock goes in through super.add; the overridden add
		// below then places content inside the dock.
		super.add(masterPanel);
		masterPanel.setSize("100%", "100%");
		masterPanel.setStylePrimaryName("VCenter-TitledPanel");
	}
	
	public void add(Widget w) {
		masterPanel.add(w, DockPanel.CENTER);
		w.setSize("100%", "100%");
		masterPanel.setCellHeight(w, "100%");
		masterPanel.setCellWidth(w, "100%");
	}
	
	public void addNoSizeSet(Widget w) {
		masterPanel.add(w, DockPanel.CENTER);
	}
	
	public void setTitle(String newTitle) {
		titleLabel.setText(newTitle);
	}
	
	public String getTitle() {
		return titleLabel.getText();
	}
	
	public int getTitleHeight() {
		return titleLabel.getOffsetHeight();
	}
}
