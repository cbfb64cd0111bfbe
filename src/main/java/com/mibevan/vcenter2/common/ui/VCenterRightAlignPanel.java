package com.mibevan.vcenter2.common.ui;

import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * Lays its widgets out in one row, pushed to the right edge of the space it is given.
 */
public class VCenterRightAlignPanel extends HorizontalPanel {

	public VCenterRightAlignPanel(Widget... widgets) {
		setWidth("100%");
		setSpacing(4);
		setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		// An empty cell taking the free width keeps the widgets together at the right.
		HTML filler = new HTML("&nbsp;");
		add(filler);
		setCellWidth(filler, "100%");
		for (Widget w : widgets) {
			add(w);
		}
	}
}
