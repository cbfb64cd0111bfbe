/*
 * Stand-in for the GWT incubator's Gen2Widget (gwt-incubator 2.0.1), whose own source does not
 * translate under GWT 2.12: its createHandlerManager() clashes with Widget.createHandlerManager().
 * Written from what the incubator classes built on it (the gen2 tables and panels) call: a
 * widget that also holds a handler manager of the incubator's gen2 event system.
 */
package com.google.gwt.gen2.widgetbase.client;

import com.google.gwt.gen2.event.dom.client.DomEvent;
import com.google.gwt.gen2.event.shared.AbstractEvent;
import com.google.gwt.gen2.event.shared.EventHandler;
import com.google.gwt.gen2.event.shared.HandlerManager;
import com.google.gwt.gen2.event.shared.HandlerRegistration;
import com.google.gwt.gen2.event.shared.HasHandlerManager;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.Widget;

public abstract class Gen2Widget extends Widget implements HasHandlerManager {
  private HandlerManager gen2Handlers;

  /**
   * The gen2 handler manager of this widget, created on first use.
   */
  public final HandlerManager getHandlerManager() {
    if (gen2Handlers == null) {
      gen2Handlers = new HandlerManager(this);
    }
    return gen2Handlers;
  }

  /**
   * Browser events go to the gen2 DOM handlers first, then to the GWT ones.
   */
  @Override
  public void onBrowserEvent(Event event) {
    if (gen2Handlers != null) {
      DomEvent.fireNativeEvent(event, gen2Handlers);
    }
    super.onBrowserEvent(event);
  }

  protected <H extends EventHandler> HandlerRegistration addDomHandler(
      DomEvent.Type<?, H> type, H handler) {
    sinkEvents(type.getNativeEventType());
    return addHandler(type, handler);
  }

  protected <H extends EventHandler> HandlerRegistration addHandler(
      AbstractEvent.Type<?, H> type, H handler) {
    return getHandlerManager().addHandler(type, handler);
  }

  protected void fireEvent(AbstractEvent event) {
    if (gen2Handlers != null) {
      gen2Handlers.fireEvent(event);
    }
  }

  protected final boolean isEventHandled(AbstractEvent.Type type) {
    return gen2Handlers != null && gen2Handlers.isEventHandled(type);
  }
}
