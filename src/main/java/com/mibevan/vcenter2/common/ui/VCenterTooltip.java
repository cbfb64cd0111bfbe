/*
 * Shows a popup tooltip near the mouse pointer over a FocusWidget or FocusPanel, and the popup
 * hides itself after a delay. The static addToolTip factories fill in the default delay and style,
 * then call a private constructor that registers this object as the mouse over, move and out
 * handler. Mouse over replaces any open popup with a new one placed at the pointer, mouse move
 * makes it follow the pointer, and mouse out hides it. The remove method detaches the three
 * handlers.
 */
package com.mibevan.vcenter2.common.ui;

import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.FocusWidget;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.PopupPanel;

public class VCenterTooltip implements MouseOverHandler, MouseMoveHandler, MouseOutHandler {
	private static final String DEFAULT_TOOLTIP_STYLE = "VCenter-TooltipPopup";
	/**
	 * Pixel offsets added to the pointer position: 8 to the right and 12 upward, since y grows
	 * downward.
	 */
	private static final int DEFAULT_OFFSET_X = 8;
	private static final int DEFAULT_OFFSET_Y = -12;
	/**
	 * Milliseconds until the popup hides itself; this value is passed to Timer.schedule.
	 */
	private static final int DEFAULT_DELAY = 2000;

	public static VCenterTooltip addToolTip(FocusWidget widget, String text, int delay, String styleName) {
		return new VCenterTooltip(widget, text, delay, styleName);
	}
	
	public static VCenterTooltip addToolTip(FocusWidget widget, String text, int delay) {
		return addToolTip(widget, text, delay, DEFAULT_TOOLTIP_STYLE);
	}
	
	public static VCenterTooltip addToolTip(FocusWidget widget, String text, String styleName) {
		return addToolTip(widget, text, DEFAULT_DELAY, styleName);
	}
	
	public static VCenterTooltip addToolTip(FocusWidget widget, String text) {
		return addToolTip(widget, text, DEFAULT_DELAY, DEFAULT_TOOLTIP_STYLE);
	}
	
	public static VCenterTooltip addToolTip(FocusPanel panel, String text, int delay, String styleName) {
		return new VCenterTooltip(panel, text, delay, styleName);
	}
	
	public static VCenterTooltip addToolTip(FocusPanel panel, String text, int delay) {
		return addToolTip(panel, text, delay, DEFAULT_TOOLTIP_STYLE);
	}
	
	public static VCenterTooltip addToolTip(FocusPanel panel, String text, String styleName) {
		return addToolTip(panel, text, DEFAULT_DELAY, styleName);
	}
	
	public static VCenterTooltip addToolTip(FocusPanel panel, String text) {
		return addToolTip(panel, text, DEFAULT_DELAY, DEFAULT_TOOLTIP_STYLE);
	}
	
	/**
	 * A new popup is built on each mouse over; super(true) makes it auto-hide, so it also closes
	 * when the user clicks outside it.
	 */
	private static class Tooltip extends PopupPanel {		
		private int delay;
		
		public Tooltip(int left, int top, String text, int delay, String styleName) {
			super(true);
			
			this.delay = delay;
			
			HTML contents = new HTML(text);
			add(contents);
			setPopupPosition(left, top);
			setStyleName(styleName);
		}
		
		@Override
		public void show() {
			super.show();
			// hide the popup automatically after the delay
			Timer t = new Timer() {
				public void run() {
					Tooltip.this.hide();
				}
			};
			t.schedule(delay);
		}
	}
	
	/**
	 * The offsets are read at each mouse event, so setOffsetX and setOffsetY take effect on the
	 * next over or move.
	 */
	private int offsetX = DEFAULT_OFFSET_X;
	private int offsetY = DEFAULT_OFFSET_Y;
	
	/**
	 * The most recently shown popup; null until the first mouse over.
	 */
	private Tooltip tooltip;
	private String text;
	private String styleName;
	private int delay;
	
	/**
	 * Kept so that remove can detach the handlers.
	 */
	HandlerRegistration mouseOverHndlr;
	HandlerRegistration mouseMoveHndlr;
	HandlerRegistration mouseOutHndlr;
	
	private VCenterTooltip(FocusWidget widget, String text, int delay) {
		this(widget, text, delay, DEFAULT_TOOLTIP_STYLE);
	}
	
	private VCenterTooltip(FocusWidget widget, String text, int delay, String styleName) {
		this.text = text;
		this.delay = delay;
		this.styleName = styleName;
		mouseOverHndlr = widget.addMouseOverHandler(this);
		mouseMoveHndlr = widget.addMouseMoveHandler(this);
		mouseOutHndlr = widget.addMouseOutHandler(this);
	}
	
	private VCenterTooltip(FocusPanel panel, String text, int delay) {
		this(panel, text, delay, DEFAULT_TOOLTIP_STYLE);
		
	}
	
	private VCenterTooltip(FocusPanel panel, String text, int delay, String styleName) {
		this.text = text;
		this.delay = delay;
		this.styleName = styleName;
		
		mouseOverHndlr = panel.addMouseOverHandler(this);
		mouseMoveHndlr = panel.addMouseMoveHandler(this);
		mouseOutHndlr = panel.addMouseOutHandler(this);
	}
	
	public void onMouseOver(MouseOverEvent event) {
		// Hides the earlier popup so it does not stay on screen beside the new one.
		if (tooltip != null)
			tooltip.hide();

		// Client coordinates are relative to the viewport, so adding the window scroll gives page
		// coordinates; for example, clientX 100, scrollLeft 50 and offsetX 8 give left 158.
		tooltip = new Tooltip(event.getClientX() + Window.getScrollLeft() + offsetX, 
								event.getClientY() + Window.getScrollTop() + offsetY, text, 
								delay, styleName);
		tooltip.show();		
	}

	/**
	 * Does nothing before the first mouse over; a hidden popup gets moved but stays hidden.
	 */
	public void onMouseMove(MouseMoveEvent event) {
		if (tooltip != null) {
			tooltip.setPopupPosition(event.getClientX() + Window.getScrollLeft() + offsetX, 
									event.getClientY() + Window.getScrollTop() + offsetY);
		}
	}

	public void onMouseOut(MouseOutEvent event) {
		if (tooltip != null)
			tooltip.hide();
	}

	public String getStyleName() {
		return styleName;
	}

	/**
	 * Only popups created after this call use the new style.
	 */
	public void setStyleName(String styleName) {
		this.styleName = styleName;
	}

	public int getOffsetX() {
		return offsetX;
	}

	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}
	
	/**
	 * Each registration is nulled after removal, so a second call does nothing.
	 */
	public void remove() {
		// detach the mouse handlers from the widget
		if(mouseOverHndlr != null) {
			mouseOverHndlr.removeHandler();
			mouseOverHndlr = null;
		}
		if(mouseOutHndlr != null) {
			mouseOutHndlr.removeHandler();
			mouseOutHndlr = null;
		}
		if(mouseMoveHndlr != null) {
			mouseMoveHndlr.removeHandler();
			mouseMoveHndlr = null;
		}
	}
}
