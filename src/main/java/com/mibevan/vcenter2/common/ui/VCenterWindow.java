/*
 * Static wrappers that call resize, scroll and close on the browser's host window through JSNI.
 */
package com.mibevan.vcenter2.common.ui;

public class VCenterWindow {
	
	public static native void resizeTo(int width, int height) /*-{
		$wnd.resizeTo(width, height);
	}-*/;
	
	public static native void scrollTo(int x, int y) /*-{
		$wnd.scrollTo(x, y);
	}-*/;
	
	public static native void closeWindow() /*-{
		$wnd.window.close();
	}-*/;
}
