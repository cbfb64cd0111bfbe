package com.mibevan.vcenter2.common.ui;

import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * Lays its widgets out in one row, right-aligned in their cells; the parent places the row.
 */
public class VCenterRightAlignPanel extends HorizontalPanel {

	public VCenterRightAlignPanel(Widget... widgets) {
		setSpacing(4);
		setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		for (Widget w : widgets) {
			add(w);
		}
	}
}
