/*
 * Provides the mappings tab, a single host-mapping widget that loadTabData clears and then refills
 * from an asynchronous host-and-mapped-object request. A wait indicator covers the request and is
 * turned off whichever callback runs. The widget receives the array details before the loaded
 * data. When the inherited arrayDetails is still null, the update is handed to loadArrayDetails
 * rather than run directly.
 */
package com.mibevan.vcenter2.arrayhome.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;
import com.mibevan.vcenter2.arrayhome.client.hostmapping.HostMappingTabWidget;
import com.mibevan.vcenter2.arrayhome.common.HostAndMappedObjectInfo;

/**
 * Tab for display the mappings
 */
public class MappingsTab extends ArrayContextTab
{
	/**
	 * One widget instance lives for the life of the tab and is returned by getWidget, so each load
	 * reuses and refills it.
	 */
	HostMappingTabWidget	widget	= new HostMappingTabWidget();

	@Override
	public Widget getWidget()
	{
		return widget;
	}

	@Override
	public void loadTabData(final String arrayId)
	{
		// Cleared before the request so rows from a previously shown array are not left visible
		// while the new data loads.
		widget.cleanUpTables();
		final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
		final ArrayHomePageServiceAsync service = uim.getArrayHomeService();
		uim.turnOnWait("Loading Host Information");
		service.getHostAndMappedObjects(arrayId,
				new AsyncCallback<HostAndMappedObjectInfo>()
				{
					public void onFailure(Throwable caught)
					{
						uim.turnOffWait();
						// Array details are still pushed on failure so the widget's header
						// reflects the current array even though no mapping data arrived.
						widget.setArrayDetails(arrayDetails);
						uim.handleError("Loading Host Information", caught);
					}

					public void onSuccess(final HostAndMappedObjectInfo result)
					{
						uim.turnOffWait();
						// The widget update is wrapped so the same steps can either run now or be
						// passed to loadArrayDetails.
						Runnable run = new Runnable()
						{
							public void run()
							{
								widget.setArrayDetails(arrayDetails);
								widget.loadData(result);
							}
						};
						
						// Without cached details, run is handed to loadArrayDetails with the same
						// arrayId rather than executed here.
						if (arrayDetails == null)
						{
							loadArrayDetails(arrayId, run);
						}
						else
						{
							run.run();
						}
					}
				});
	}
}
