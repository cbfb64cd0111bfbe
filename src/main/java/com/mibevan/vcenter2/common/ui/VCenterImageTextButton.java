/*
 * Composite command widget that lays out an image and a non-wrapping label in one row and lets
 * click handlers be attached; setEnabled sets a flag that onBrowserEvent checks to drop clicks,
 * and a dependent style that greys the widget out.
 */
package com.mibevan.vcenter2.common.ui;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;

/**
 * A clickable command: an image followed by a text. A disabled button is greyed out and fires
 * no click events.
 */
public class VCenterImageTextButton extends Composite implements HasClickHandlers {
	private final HorizontalPanel panel = new HorizontalPanel();
	/**
	 * Starts enabled, and is read on every browser event.
	 */
	private boolean enabled = true;

	public VCenterImageTextButton(String imgUrl, String text) {
		Label label = new Label(text);
		label.setWordWrap(false);
		panel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		panel.setSpacing(2);
		panel.add(new Image(imgUrl));
		panel.add(label);
		initWidget(panel);
		setStylePrimaryName("VCenter-ImageTextButton");
	}

	public HandlerRegistration addClickHandler(ClickHandler handler) {
		// Registering through addDomHandler also sinks click events on the widget, which lets
		// onBrowserEvent see them.
		return addDomHandler(handler, ClickEvent.getType());
	}

	@Override
	public void onBrowserEvent(Event event) {
		// Clicks on a disabled button reach no handler.
		if (!enabled && event.getTypeInt() == Event.ONCLICK) {
			return;
		}
		super.onBrowserEvent(event);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		// Adds the style name with the -disabled suffix when disabled and removes it when enabled.
		setStyleDependentName("disabled", !enabled);
	}
}
