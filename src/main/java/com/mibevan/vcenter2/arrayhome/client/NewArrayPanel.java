/*
 * Provides a panel for adding a storage array: an ArrayInfoWidget collects the array's metadata
 * and an Add button submits it. The panel is its own click handler, and each click sends the
 * entered metadata through the array-home service's addArray call. A wait message is shown while
 * the call is pending. Either callback turns the wait off and fires the event manager's
 * array-added event; the failure path also reports the error first. Of the ContextPanel methods,
 * only display does anything: it clears the entered IPs.
 */
package com.mibevan.vcenter2.arrayhome.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.mibevan.vcenter2.arrayhome.common.ArrayInfo;
import com.mibevan.vcenter2.common.events.ModelEvent;
import com.mibevan.vcenter2.common.model.ArrayMetaData;
import com.mibevan.vcenter2.common.ui.VCenterBrandedStrings;

import java.util.List;

public class NewArrayPanel extends SimplePanel implements ClickHandler, ContextPanel
{
	private ArrayInfoWidget	arrayInfo	= new ArrayInfoWidget();
	private Button			addButton	= new Button("Add");
	VerticalPanel           panel       = new VerticalPanel();
	
	/**
	 * Branded strings supply the product's word for an array in the wait and error messages.
	 */
	private final VCenterBrandedStrings resource = GWT
	        .create(VCenterBrandedStrings.class);

	public NewArrayPanel()
	{
		addButton.addClickHandler(this);
		panel.add(arrayInfo);
		panel.add(addButton);
		// The Add button is right-aligned inside its cell beneath the info widget.
		panel.setCellHorizontalAlignment(addButton, HasHorizontalAlignment.ALIGN_RIGHT);
		add(panel);
	}

	public void onClick(ClickEvent event)
	{
		// Metadata is read once at click time, so edits made while the request is pending do not
		// affect it.
		final ArrayMetaData info = arrayInfo.getArrayMetaInfo();
		// A fresh service proxy is created with GWT.create on every click instead of using the
		// mediator's shared service.
		ArrayHomePageServiceAsync service = GWT
				.create(ArrayHomePageService.class);

		final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
		
		uim.turnOnWait("Adding " + resource.array());
		service.addArray(info, new AsyncCallback<Void>()
		{
			public void onFailure(Throwable caught)
			{
				uim.turnOffWait();
				// The error is reported before the array-added event fires.
				uim.handleError("Adding " + resource.array(), caught);

				uim.getEventManager().fireArrayAddedEvent();
			}

			public void onSuccess(Void result)
			{
				uim.turnOffWait();

				uim.getEventManager().fireArrayAddedEvent();
			}

		});
	}

	/**
	 * The ArrayInfo argument is ignored; showing the panel only resets the IP fields so each add
	 * starts empty.
	 */
	public void display(ArrayInfo id)
	{
		arrayInfo.clearIPs();
	}

	public void handleEvents(String id, List<ModelEvent> event)
	{
		//don't do anything
	}

	public void hide()
	{
		// Do nothing
	}

}
