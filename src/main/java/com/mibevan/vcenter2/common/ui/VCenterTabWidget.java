package com.mibevan.vcenter2.common.ui;

import com.google.gwt.user.client.ui.Label;

/**
 * Header of one tab of a TabPanel.
 */
public class VCenterTabWidget extends Label {

	public VCenterTabWidget(String text) {
		super(text);
		setWordWrap(false);
	}
}
