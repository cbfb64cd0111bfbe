/*
 * Stand-in for GWT's hosted-mode bridge type, which GWT 2.12 ships only in its compiler jar
 * (gwt-dev), not in gwt-servlet. The server needs the type to load com.google.gwt.core.client.GWT,
 * whose GWT.isClient() the GWT incubator's Log calls on the server (DatastoreToLunServiceImpl,
 * ArrayHelper, EsxHostHelper). Same shape as the compiler's class: no members of its own.
 */
package com.google.gwt.core.client;

public abstract class GWTBridge extends com.google.gwt.core.shared.GWTBridge {
}
