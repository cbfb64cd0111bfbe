/*
 * Provides a dialog body for removing storage arrays: a multi-row selection table lists each given
 * array's name and first two URLs, with OK and Cancel buttons. The constructor fills the table,
 * storing each ArrayInfo as row user data. It also ties OK's enabled state to whether any row is
 * selected. onOk turns the selected rows back into array ids and sends them in one
 * removeStorageArray call. Both callbacks and Cancel hide the parent dialog. Only success also
 * runs the onDone callback.
 */
package com.mibevan.vcenter2.arrayhome.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.gen2.table.client.SelectionGrid;
import com.google.gwt.gen2.table.event.client.RowSelectionEvent;
import com.google.gwt.gen2.table.event.client.RowSelectionHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.mibevan.vcenter2.arrayhome.common.ArrayInfo;
import com.mibevan.vcenter2.common.ui.VCenterBrandedStrings;
import com.mibevan.vcenter2.common.ui.VCenterTableWidget;

import java.util.List;
import java.util.Set;

/**
 * Panel to remove arrays
 */
public class RemoveArrayWidget extends Composite
{
	VCenterTableWidget	arrayTable	= new VCenterTableWidget("Name",
											"Primary IP", "Secondary IP");
	/**
	 * The arrays shown in the table, kept as given to the constructor.
	 */
	ArrayInfo[]				infos;
	FlexTable				main			= new FlexTable();
	Button					okButton		= new Button("OK");
	Button					cancelButton	= new Button("Cancel");
	/**
	 * Runs only after a successful removal, after the dialog has been hidden.
	 */
	Runnable				onDone;
	/**
	 * The dialog that holds this widget; every exit path hides it.
	 */
	DialogBox				parent;
	private final VCenterBrandedStrings resource = GWT
        .create(VCenterBrandedStrings.class);
	

	/**
	 * 
	 * @param parent
	 *            - the dialog holding this widget
	 * @param infos
	 *            - the arrays to choose from
	 * @param onDone
	 *            - The function to run when complete
	 */
	public RemoveArrayWidget(DialogBox parent, ArrayInfo[] infos, Runnable onDone)
	{
		this.onDone= onDone;
		this.parent = parent;
		this.infos = infos;
		initWidget(main);
		int row = 0;
		main.setCellSpacing(6);
		main.setWidget(row, 0, new Label("Please select the "+resource.arrays().toLowerCase()+" to remove."));
		row++;
		main.setWidget(row, 0, arrayTable);
		
		arrayTable.setSize("400px", "200px");
		main.getFlexCellFormatter().setHeight(row, 0, "100%");
		main.getFlexCellFormatter().setWidth(row, 0, "100%");
		row++;
		HorizontalPanel buttonPanel = new HorizontalPanel();
		// OK starts disabled because no row is selected yet; the selection handler below enables
		// it.
		okButton.setEnabled(false);
		buttonPanel.setSpacing(6);
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		buttonPanel.setSpacing(6);
		main.setWidget(row, 0, buttonPanel);
		main.getFlexCellFormatter().setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		// Multi-row selection lets several arrays be removed in one request.
		arrayTable.setSelectionPolicy(SelectionGrid.SelectionPolicy.MULTI_ROW);		
		
		// Each row is labelled from the first two metadata URLs, and the table header calls them
		// primary and secondary IPs.
		for (final ArrayInfo x : infos)
		{
			final List<String> urls = x.getMetaData().getUrls();
			String ip1 = "n/a";
			String ip2 = "n/a";
			// An empty URL list leaves both columns as n/a. Only the second URL is checked for
			// null or empty, so URLs ["a", ""] show "a" and "n/a".
			if (urls.size() > 0)
			{
				ip1 = urls.get(0);
				if (urls.size() > 1)
				{
					ip2 = urls.get(1);
					ip2 = (ip2 == null || ip2.length() == 0) ? "n/a" : ip2;
				}
			}
			// The ArrayInfo is stored as row user data so onOk can map selected row indices back
			// to arrays.
			arrayTable.addRowWithUserData(x, x.getName(), ip1, ip2);
		}
		
		arrayTable.getDataTable().addRowSelectionHandler(new RowSelectionHandler()
		{
			public void onRowSelection(RowSelectionEvent event)
			{
				// Recomputed on every selection change, so deselecting the last row disables OK
				// again.
				boolean b = arrayTable.getDataTable().getSelectedRows().size() > 0;
				okButton.setEnabled(b);
			}
		});
		
		okButton.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				onOk();
			}
		});
		
		cancelButton.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				onCancel();
			}
		});
		
	}

	private void onOk()
	{
		final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
		// The ids array is sized to the selection, and j fills it in the set's iteration order, so
		// three selected rows yield three ids.
		Set<Integer> rows = arrayTable.getDataTable().getSelectedRows();
		String[] ids = new String[rows.size()];
		int j=0;
		for (Integer i : rows)
		{
			ArrayInfo x = (ArrayInfo) arrayTable.getUserData(i);
			ids[j++] = x.getMetaData().getId();
		}
		
		
		ArrayHomePageServiceAsync service = uim
				.getArrayHomeService();
		// The same text serves as the wait message and the error context.
		final String action = "Removing "+resource.arrays();
		uim.turnOnWait(action);
		service.removeStorageArray(ids, true, new AsyncCallback<Void>()
		{
			public void onFailure(Throwable caught)
			{
				uim.turnOffWait();
				uim.handleError(action, caught);
				// On failure the dialog closes without running onDone.
				parent.hide();
			}

			public void onSuccess(Void result)
			{
				uim.turnOffWait();
				// The dialog is hidden before onDone runs.
				parent.hide();
				onDone.run();
			}
		});
	}

	private void onCancel()
	{
		parent.hide();
	}
}
