package com.mibevan.vcenter2.common.ui;

import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.RootPanel;

public class DefaultWaitableMainContainer implements WaitableMainContainer {
	private WaitDialog waitDialog;
	private RootPanel rootPanel=null;
	private String rootPanelName=null;
	
	/**
	 * Constructor for a named root panel
	 * @param rootName tells us where to stick this 
	 */
	public DefaultWaitableMainContainer(String rootName) {		
		rootPanelName = rootName;
	}
	
	/**
	 * Constructor using the default root panel
	 */
	public DefaultWaitableMainContainer() {		
	}
	
	/**
	 * Creates the dialog on the first call. It attaches to the named root panel, or to the default
	 * one when no name was given.
	 */
	public WaitDialog getWaitDialog() {
		if (rootPanel==null) {
			if (rootPanelName!=null)
				rootPanel = RootPanel.get(rootPanelName);
			else
				rootPanel = RootPanel.get();
			waitDialog = new WaitDialog(rootPanel);
		}
		return waitDialog;
	}
	
	@Override
	public void turnOnWait(String msg) { 
		// This call must come first: it sets rootPanel, which the next line styles.
		getWaitDialog().turnOn(msg);
		// Style to transparent
		rootPanel.setStyleName("root-transparency");	
	}
	
	@Override
	public void setWaitMsg(String msg) {
		getWaitDialog().setMessage(msg);
	}
	
	@Override
	public void turnOffWait() {
		getWaitDialog().turnOff();
		// Turn back to normal
		rootPanel.setStyleName("root-normal");
	}

	@Override
	public void handleError(String action, Throwable e) {
		// A throwable without a message shows as "null" in the alert.
		Window.alert("Error " + action + "  Details: " + e.getLocalizedMessage());
	}
}
