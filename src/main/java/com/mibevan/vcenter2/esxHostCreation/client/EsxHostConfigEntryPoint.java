/*
 * GWT entry point. It reads the moref, serviceUrl and sessionId query parameters from the page
 * URL, wraps them in a VCenterContext, and adds the main panel of a HostCreationDialogController
 * built on that context to the page's root panel.
 */
package com.mibevan.vcenter2.esxHostCreation.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.RootPanel;
import com.mibevan.vcenter2.common.vmware.VCenterContext;
import com.mibevan.vcenter2.esxHostCreation.client.panels.HostCreationDialogController;

import java.util.List;
import java.util.Map;

public class EsxHostConfigEntryPoint implements EntryPoint {
	/**
	 * Returns the first value of the parameter. If the parameter is absent or has no values, it
	 * returns an empty string rather than null.
	 */
	private String getContextString(String name, Map<String, List<String>> parameterMap) {
		List<String> list = parameterMap.get(name);
		if ((list != null) && (list.size() > 0))
			return list.get(0);
		else
			return "";
	}
	
	/**
	 * ESX Host Creation plugin entry point - called by framework as
	 * the sole entry point into the plugin.
	 */
	@Override
	public void onModuleLoad() {
		Map<String, List<String>> parameterMap = Window.Location.getParameterMap();
		String moRef = getContextString("moref", parameterMap);
		String vcenterUrl = getContextString("serviceUrl", parameterMap);
		String sessionId = getContextString("sessionId", parameterMap);
		VCenterContext ctx = new VCenterContext(sessionId, vcenterUrl, moRef);
		HostCreationDialogController controller = new HostCreationDialogController(ctx);
		RootPanel.get().add(controller.getMainPanel());
	}
}
