package com.mibevan.vcenter2.common.ui;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.InlineLabel;

/**
 * A text with an optional icon before it, on one line, for table cells. setToolTip shows a tooltip
 * over it that hides itself after the given time.
 */
public class VCenterImageLabel extends Composite {
	private final FocusPanel focusPanel = new FocusPanel();

	public VCenterImageLabel(String text) {
		this(null, text);
	}

	public VCenterImageLabel(Image image, String text) {
		FlowPanel panel = new FlowPanel();
		if (image != null) {
			panel.add(image);
		}
		panel.add(new InlineLabel(text));
		focusPanel.setWidget(panel);
		initWidget(focusPanel);
		setStylePrimaryName("VCenter-ImageLabel");
	}

	/**
	 * @param delay milliseconds the tooltip stays up
	 */
	public void setToolTip(String text, int delay) {
		VCenterTooltip.addToolTip(focusPanel, text, delay);
	}
}
