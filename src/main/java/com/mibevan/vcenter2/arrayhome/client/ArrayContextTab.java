/*
 * Base class for tabs that show data for one selected array, tracking which array's data each tab
 * has loaded and reloading only when needed. Each constructed tab registers itself in a shared
 * static list. displayTab compares the requested array id with the one last loaded and calls the
 * subclass hook loadTabData when the ids differ or the tab is dirty. loadArrayDetails fetches
 * details over RPC into a static field shared by all tabs, showing the mediator's wait indicator
 * meanwhile and running an optional callback on success.
 */
package com.mibevan.vcenter2.arrayhome.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;
import com.mibevan.vcenter2.arrayhome.common.ArrayDetails;
import com.mibevan.vcenter2.arrayhome.common.ArrayInfo;
import com.mibevan.vcenter2.common.ui.VCenterBrandedStrings;

import java.util.ArrayList;
import java.util.List;

public abstract class ArrayContextTab {
	/**
	 * Starts true so the first displayTab call always loads, even for an array already recorded.
	 */
	protected boolean dirty = true;
	protected ArrayInfo currentArrayInfo;
	/**
	 * Each constructor call appends here; nothing in this class removes entries.
	 */
	static List<ArrayContextTab> allTabs = new ArrayList<ArrayContextTab>();
	/**
	 * Shared by every tab: null until loadArrayDetails succeeds, and set back to null on a failed
	 * load or by clearArrayData.
	 */
	public static ArrayDetails arrayDetails;
	private boolean displayed = false;

	private static final VCenterBrandedStrings resource =  (VCenterBrandedStrings) GWT.create (VCenterBrandedStrings.class);

	public  ArrayContextTab() {
		allTabs.add(this);
	}


	protected static void setAllTabsDirty(boolean b) {
		for (ArrayContextTab t : allTabs)
			t.dirty = true;
	}

	/**
	 * Clear out any array specific info.
	 */
	public void clearArrayData() {
		arrayDetails = null;
		currentArrayInfo = null;
	}

	public  void displayTab (ArrayInfo metaData) {
		displayed = true;
		String arrayId = metaData.getMetaData().getId();
		String currentId = currentArrayInfo == null ? "" : currentArrayInfo.getMetaData().getId();
		// For example, a tab showing array A then asked for array B reloads; asked for A again
		// with dirty false, it skips the load.
		boolean load = dirty || !arrayId.equals(currentId);
		if (load) {
			loadTabData (arrayId);
			// Recorded after loadTabData is called, so during that call currentArrayInfo still
			// refers to the previously loaded array.
			currentArrayInfo = metaData;
			dirty = false;
		}
	}


	public void reloadTabData() {
		if (currentArrayInfo == null)
			return;
		// The flag is not cleared here, so the next displayTab reloads even for the same array.
		dirty = true;
		String arrayId = currentArrayInfo.getMetaData().getId();
		loadTabData (arrayId);
	}

	/**
	 * Does nothing by default; subclasses override it to fetch their own data.
	 */
	public void loadTabData (String id) {}

	protected static void loadArrayDetails (final String arrayId, final Runnable onDoneRun) {
		final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
		ArrayHomePageServiceAsync service = uim.getArrayHomeService();
		AsyncCallback<ArrayDetails> detailsCallback = new AsyncCallback<ArrayDetails> () {
			public void	onFailure(Throwable caught) {
				arrayDetails = null;
				uim.turnOffWait();
				uim.handleError("Loading " + resource.array() + " Details", caught);
			}
			public void	onSuccess(ArrayDetails result) {
				uim.turnOffWait();
				arrayDetails = result;
				if (onDoneRun != null) {
					onDoneRun.run();
				}
			}
		};
		// The wait indicator is turned on before the request, and both callbacks turn it off;
		// onDoneRun runs only on success.
		uim.turnOnWait("Loading " + resource.array() + " Details");
		service.getArrayDetails(arrayId, detailsCallback);
	}

	public abstract Widget getWidget();
	public void hide() { displayed = false;}
	public boolean isDisplayed() { return displayed;}
}
