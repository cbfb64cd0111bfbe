/*
 * GWT entry point that builds the array home page: a split panel with a list of arrays and their
 * status icons on the left and a deck of three context panels on the right. Startup registers this
 * object with ArrayHomeUIMediator, asks the server whether the user is an admin, and only then
 * builds the panels and fetches the array list. Each list load rebuilds the table and an
 * id-to-icon map, and the first load also subscribes to model events so status changes can update
 * icons in place. Clicking an array name switches the right deck to the management or summary
 * panel. The wait overlay and error alerts the mediator uses are also provided here.
 */
package com.mibevan.vcenter2.arrayhome.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.DeckPanel;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HorizontalSplitPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.mibevan.vcenter2.arrayhome.client.events.ArrayEventListener;
import com.mibevan.vcenter2.arrayhome.common.ArrayInfo;
import com.mibevan.vcenter2.common.events.ModelEvent;
import com.mibevan.vcenter2.common.events.ModelEventListener;
import com.mibevan.vcenter2.common.events.StorageSystemStatusChangeEvent;
import com.mibevan.vcenter2.common.ui.CommandAnchor;
import com.mibevan.vcenter2.common.ui.VCenterBrandedStrings;
import com.mibevan.vcenter2.common.ui.VCenterCommandPanel;
import com.mibevan.vcenter2.common.ui.VCenterDialogBox;
import com.mibevan.vcenter2.common.ui.VCenterTooltip;
import com.mibevan.vcenter2.common.ui.WaitDialog;
import com.mibevan.vcenter2.common.ui.WaitableMainContainer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Main entry point for the ArrayHome client
 */
public class ArrayHomeEntry implements EntryPoint, WaitableMainContainer {
	private final VCenterBrandedStrings bundle = (VCenterBrandedStrings) GWT.create(VCenterBrandedStrings.class);
	HorizontalSplitPanel mainPanel = new HorizontalSplitPanel();
	FlexTable arrayPanel = new FlexTable();
	VerticalPanel leftPanel = new VerticalPanel();
	VCenterCommandPanel arrayCmdPanel = new VCenterCommandPanel();
	DeckPanel rightDeckPanel = new DeckPanel ();

	WaitDialog waitDialog;
	RootPanel root;

	/**
	 * These indexes must match the order in which constructContextPanel adds panels to
	 * rightDeckPanel.
	 */
	final static int SUMMARY_PANEL =0;
	final static int ARRAY_MGT_PANEL =1;
	final static int ADD_ARRAY_PANEL =2;
	private ArrayInfo [] currentArrays;
	static final int REFRESH_DELAY = 30000;
	/**
	 * Rebuilt on every list load and read by updateArrayListStatus to find the icon to change.
	 */
	private Map <String, Image> mapOfArrayIdToStatusImages = new HashMap <String, Image> ();
	/**
	 * Guards onLoadDone, since loadArrayInfos calls it after every reload but the listener and
	 * timer should start only once.
	 */
	private boolean modelEventsStarted = false;

	public native String getText() /*-{
		alert ("hello");
		return "doing great" ;
	}-*/ ;

	/**
	 * This is the entry point method.
	 */
	public void onModuleLoad() {
		Window.enableScrolling(false);
		root = RootPanel.get("myroot");
		// The mediator is given this container before anything else asks it for the service or the
		// wait overlay.
		ArrayHomeUIMediator.init(this);
		root.add(mainPanel);
		// Created before any request that could call turnOnWait.
		waitDialog = new WaitDialog(root);
		ArrayHomeUIMediator.getInstance().getEventManager().addArrayEventListener(
				new ArrayEventListener() {
					// A newly added array triggers a full reload of the left list.
					public void newArrayAdded() {
						loadArrayList();
					}
					public void arrayChanged() {
					}
				});

		//determine the admin status of the current user
		final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
		// Both outcomes continue startup; on failure the admin flag is left as the mediator
		// already holds it. Building waits for this reply because the add and remove anchors read
		// isAdmin when they are constructed.
		uim.getArrayHomeService().isAdmin(new AsyncCallback <Boolean> (){
			public void onFailure(Throwable caught) {
				finishLoadingAfterAdminCheck();
			}
			public void onSuccess(Boolean result) {
				uim.setAdmin (result);
				finishLoadingAfterAdminCheck();
			}
		});
	}


	/**
	 * Called once the array list has been loaded; listens for model events and starts the event timer.
	 */
	public void onLoadDone() {
		if (modelEventsStarted) {
			return;
		}
		modelEventsStarted = true;
		final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
		uim.addModelEventListener(new ModelEventListener () {
			public void handleEvents(String arrayId, List<ModelEvent> evt) {
				updateArrayListStatus (arrayId, evt);
			}
		});
		// Started only after the listener is registered, so events from the first timer tick reach
		// updateArrayListStatus.
		uim.kickEventTimer();
	}

	/**
	 * Update a single array status icon.  This is called if a StatusChangeEvent is received.
	 */
	private void updateArrayListStatus (String arrayId, List<ModelEvent> list) {
		try {
			StorageSystemStatusChangeEvent evt = null;
			// Only the last status change event in the list counts; for example, a change to X
			// followed by a change to Y leaves the icon showing Y.
			for (ModelEvent e : list) {
				if (e instanceof StorageSystemStatusChangeEvent) {
					evt = (StorageSystemStatusChangeEvent) e;
				}
			}
			if (evt != null) {
				// An id not in the map yields null, and the resulting exception is swallowed by
				// the catch below, so any failure just leaves the icon unchanged.
				Image img = mapOfArrayIdToStatusImages.get (arrayId);
				String pathURL = ArrayHomeUIMediator.getInstance().getImagePathFor(evt.getNewStatus().getIconName());
				img.setUrl(pathURL);
			}
		}
		catch (Throwable t) {
		}
	}




	/**
	 * Builds the layout once the admin check has answered, then fetches the array list.
	 */
	private void finishLoadingAfterAdminCheck() {
		rightDeckPanel.setAnimationEnabled(true);
		constructLeftControlPanel();
		constructContextPanel();
		mainPanel.setLeftWidget (leftPanel);
		mainPanel.setRightWidget (rightDeckPanel);
		leftPanel.setHeight("80%");
		rightDeckPanel.setHeight("80%");
		mainPanel.setSplitPosition("25%");

		loadArrayList();
	}


	private void loadArrayList() {
		VCenterBrandedStrings resource =  (VCenterBrandedStrings) GWT.create (VCenterBrandedStrings.class);
		// The same text serves as the wait message and as the action named in an error alert.
		final String action = "Loading " + resource.arrays();
		AsyncCallback <ArrayInfo[]> callback = new AsyncCallback <ArrayInfo[]>() {
			public void	onFailure(Throwable caught) {
				turnOffWait();
				handleError (action, caught);
			}
			public void onSuccess(ArrayInfo [] result) {
				turnOffWait();
				loadArrayInfos (result);
			}
		};
		turnOnWait(action);
		ArrayHomeUIMediator uiMediator = ArrayHomeUIMediator.getInstance();
		ArrayHomePageServiceAsync service = uiMediator.getArrayHomeService ();
		service.getArrayInfos(callback);
	}

	private void constructLeftControlPanel () {
		String title = bundle.pluginTitle();
		leftPanel.add (new HTML ("<center> <img src=images/logo.png /> <br>" + title + "<br>"));
		ScrollPanel scrollPanel = new ScrollPanel (arrayPanel);
		scrollPanel.setHeight("350px");
		leftPanel.add (scrollPanel);


		String imgPath = ArrayHomeUIMediator.getInstance().getImagePathFor("add_sa.png");
		CommandAnchor addArrayAnchor = new CommandAnchor (imgPath, "Add " + bundle.array());
		// Adding and removing arrays are enabled only if the mediator reports an admin user at
		// build time.
		addArrayAnchor.setEnabled (ArrayHomeUIMediator.getInstance().isAdmin());
		addArrayAnchor.addClickHandler(
				new ClickHandler () {
					public void onClick(ClickEvent event) {
						ArrayHomeEntry.this.handleAddNewArray();
					}
				}
		); 

		imgPath = ArrayHomeUIMediator.getInstance().getImagePathFor("delete.png");
		CommandAnchor removeArrayAnchor = new CommandAnchor (imgPath, "Remove " + bundle.arrays());
		removeArrayAnchor.setEnabled (ArrayHomeUIMediator.getInstance().isAdmin());
		removeArrayAnchor.addClickHandler(
				new ClickHandler () {
					public void onClick(ClickEvent event) {
						ArrayHomeEntry.this.handleRemove();
					}
				}
		);

		imgPath = ArrayHomeUIMediator.getInstance().getImagePathFor("Refresh24.gif");
		CommandAnchor refreshAnchor = new CommandAnchor (imgPath, "Refresh");
		refreshAnchor.addClickHandler(
				new ClickHandler () {
					public void onClick(ClickEvent event) {
						// Switches to the summary panel with no array before reloading, so no
						// panel keeps showing an array that may be gone.
						ArrayHomeEntry.this.displayRightContextPanel(SUMMARY_PANEL, null);
						loadArrayList();
					}
				}
		);

		imgPath = ArrayHomeUIMediator.getInstance().getImagePathFor("TBD.png");
		CommandAnchor testAnchor = new CommandAnchor (imgPath, "Test");
		testAnchor.addClickHandler(
				new ClickHandler () {
					public void onClick(ClickEvent event) {
						String base = GWT.getModuleBaseURL();
						String modName = GWT.getModuleName();
						// Removes the module name and its trailing slash from the module base URL;
						// for example a base ending in "app/mod/" with module "mod" loses four
						// characters, leaving the base ending in "app/".
						base = base.substring(0, base.length() - modName.length() - 1);
						String features = "menubar=no,location=no,resizable=no,scrollbars=no,status=no,toolbar=false,width=1,height=1";
						Window.open(base + "eventdownload?param1=1&param2=2", "", features);
					}
				}
		);

		Anchor mapViewLink = new Anchor ("Map View", "geoloc.html");

		arrayCmdPanel.add (addArrayAnchor);
		arrayCmdPanel.add (removeArrayAnchor);
		arrayCmdPanel.add (refreshAnchor);
		leftPanel.add (arrayCmdPanel);
		leftPanel.setSpacing (6);
	}


	private void handleRemove() {
		// Handed to RemoveArrayWidget; when run, it reloads the list and returns the right side to
		// the summary panel.
		Runnable run = new Runnable () {
			public void run() {
				loadArrayList();
				ArrayHomeEntry.this.displayRightContextPanel(SUMMARY_PANEL, null);
			}
		};
		VCenterDialogBox dlg = new VCenterDialogBox (false, true);
		dlg.setText("Remove " + bundle.arrays());
		// The dialog lists the arrays from the most recent successful list load.
		RemoveArrayWidget widget = new RemoveArrayWidget (dlg, currentArrays, run);
		dlg.setWidget (widget);
		dlg.center();
		dlg.show();
		widget.arrayTable.fillWidth ();
	}

	private void constructContextPanel() {
		NewArrayPanel newArrayPanel = new NewArrayPanel ();
		OverallSummaryPanel sumPanel = new OverallSummaryPanel ();
		ArrayContextPanel ac = new ArrayContextPanel ();
		sumPanel.setHeight("90%");
		ac.setHeight("90%");
		ac.setSize("100em", "100em");
		newArrayPanel.setHeight("90%");
		rightDeckPanel.add (sumPanel);
		rightDeckPanel.add (ac);
		rightDeckPanel.add (newArrayPanel);
		// The summary panel is the initial right-hand view.
		displayRightContextPanel(SUMMARY_PANEL, null);
	}

	public void turnOnWait(String msg)
	{
		try {
			// The root style is changed before the dialog shows, and any exception is reported by
			// an alert rather than propagated.
			root.setStyleName("root-transparency");
			waitDialog.showRelativeTo(root);
			waitDialog.center();		
			waitDialog.show();
			setWaitMsg(msg);
		}
		catch (Throwable t) {
			Window.alert(t.getMessage());
		}
	}
	public void setWaitMsg(String msg)
	{
		waitDialog.setMessage(msg);
	}

	public void turnOffWait()
	{
		// Restored before hiding, so the root style returns to normal even if hide throws.
		root.setStyleName("root-normal");
		try {
			waitDialog.hide();
		}
		catch (Throwable e)
		{
		}
	}

	public void handleError(String action, Throwable e)
	{
		Window.alert ("Error " + action + "  Details: " + e.getLocalizedMessage());
	}


	/**
	 * Display the area and right panel to enter new array credentials.  This is called when the user
	 * clicks on the Add Array button.
	 */
	public void handleAddNewArray() {
		displayRightContextPanel(ADD_ARRAY_PANEL, null);
	}

	public void loadArrayInfos (ArrayInfo [] infos) {
		// Rows and the icon map are cleared so they reflect only the newly received list.
		arrayPanel.removeAllRows();
		currentArrays = infos;
		mapOfArrayIdToStatusImages.clear();
		ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
		int row = 0;
		for (ArrayInfo i : infos) {  //get all of the array info details
			uim.putArrayEntry(i.getMetaData().getId(), -1l);
			String imagePath = uim.getImagePathFor(i.getStatus().getIconName());
			Image img = new Image (imagePath);
			mapOfArrayIdToStatusImages.put (i.getMetaData().getId(), img);
			arrayPanel.setWidget(row, 0, img);
			String name = i.getName();
			// A null or empty name is replaced by a placeholder label.
			name = name == null || name.length() == 0 ? "unnammed" : name;
			ArrayLinkAnchor link = new ArrayLinkAnchor (name, i);
			link.setOnline (i.isOnline());
			link.addClickHandler(
					new ClickHandler () {
						public void onClick(ClickEvent event) {
							handleArraySelection (event);
						}
					}
			);
			arrayPanel.setWidget(row, 1, link);

			// The tooltip shows the first two URLs joined by "/"; for example, a list with only
			// "a" gives "a/n/a", and a list "a", "b" gives "a/b". A missing or empty second URL
			// becomes "n/a".
			String url1 = "n/a";
			String url2 = "n/a";
			List<String> urls = i.getMetaData().getUrls();
			if ( urls != null && !urls.isEmpty() ) {
				url1 = urls.get (0);
				if (urls.size() > 1) {
					url2 = urls.get (1);
					url2 = url2 == null || url2.length() == 0 ? "n/a" : url2;
				}
			}
			VCenterTooltip.addToolTip(link, url1 + "/" + url2, 2200);
			row++;
		}
		// Called after the table is built so event handling starts only once icons exist in the
		// map.
		onLoadDone();
	}

	public void handleArraySelection (ClickEvent e) {
		// Every array link added in loadArrayInfos is an ArrayLinkAnchor, so the cast relies on
		// this handler being attached only there.
		ArrayLinkAnchor source = (ArrayLinkAnchor) e.getSource();
		ArrayInfo info = source.getArrayInfo();
		// Online arrays open the management panel; offline ones show the summary panel with that
		// array's info.
		if (source.isOnline()) {
			displayRightContextPanel(ARRAY_MGT_PANEL, info);
		}
		else {
			displayRightContextPanel(SUMMARY_PANEL, info);
		}		
	}

	/**
	 * Display the indicated right panel, hiding the previously visible one, and pass it the array info.
	 */
	private void displayRightContextPanel (int panelToDisplay, ArrayInfo info) {
		int visibleWidget = rightDeckPanel.getVisibleWidget();
		// The previous panel is hidden only when switching. A deck that has shown nothing yet
		// reports -1, which skips the hide.
		if (visibleWidget != panelToDisplay) {
			rightDeckPanel.showWidget(panelToDisplay);
			if (visibleWidget != -1) {
				Widget widgit = rightDeckPanel.getWidget(visibleWidget);
				if (widgit instanceof ContextPanel) {
					ContextPanel cp = (ContextPanel) widgit;
					cp.hide();
				}
			}
		}

		// display is called even when the panel is already visible, so picking another array
		// refreshes the current panel with the new info.
		Widget widgit = rightDeckPanel.getWidget(panelToDisplay);
		if (widgit instanceof ContextPanel) {
			ContextPanel cp = (ContextPanel) widgit;
			cp.display(info);
		}
	}
}
