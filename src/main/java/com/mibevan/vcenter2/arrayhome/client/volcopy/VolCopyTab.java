/*
 * Shows the volume copy pairs of the current array in a table and lets admin users create, recopy,
 * stop, change and remove them. Each table row carries its VolumeCopyPair as user data, so
 * selection, progress polling and model-event updates all find a pair by row index. loadTabData
 * fetches pairs and storage pools from the async service, rebuilds the table and keeps the pools
 * for the create wizard. A self-rescheduling timer polls percent-complete for in-progress pairs
 * every ten seconds while the tab is displayed. Model events from the mediator either patch rows
 * in place or trigger a reload, or mark the tab dirty when it is hidden.
 */
package com.mibevan.vcenter2.arrayhome.client.volcopy;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.gen2.table.event.client.RowSelectionEvent;
import com.google.gwt.gen2.table.event.client.RowSelectionHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.mibevan.vcenter2.arrayhome.client.ArrayContextTab;
import com.mibevan.vcenter2.arrayhome.client.ArrayHomePageServiceAsync;
import com.mibevan.vcenter2.arrayhome.client.ArrayHomeUIMediator;
import com.mibevan.vcenter2.arrayhome.common.CreateVolCopyReq;
import com.mibevan.vcenter2.arrayhome.common.VolCopyTabData;
import com.mibevan.vcenter2.common.events.CacheAffectingGenericEvent;
import com.mibevan.vcenter2.common.events.ManagedObjectUpdateEvent;
import com.mibevan.vcenter2.common.events.ModelEvent;
import com.mibevan.vcenter2.common.events.ModelEventListenerAdapter;
import com.mibevan.vcenter2.common.model.JobProgress;
import com.mibevan.vcenter2.common.model.ManagedObjectType;
import com.mibevan.vcenter2.common.model.StoragePool;
import com.mibevan.vcenter2.common.model.VolumeCopyPair;
import com.mibevan.vcenter2.common.model.VolumeCopyStatus;
import com.mibevan.vcenter2.common.ui.CommandAnchor;
import com.mibevan.vcenter2.common.ui.MiscUIUtils;
import com.mibevan.vcenter2.common.ui.VCenterBrandedStrings;
import com.mibevan.vcenter2.common.ui.VCenterCommandPanel;
import com.mibevan.vcenter2.common.ui.VCenterConfimDialog;
import com.mibevan.vcenter2.common.ui.VCenterDialogBox;
import com.mibevan.vcenter2.common.ui.VCenterTableWidget;
import com.mibevan.vcenter2.common.ui.WizardContainerWidget;
import com.mibevan.vcenter2.common.ui.WizardDoneInterface;
import com.mibevan.vcenter2.common.ui.WizardPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class VolCopyTab extends ArrayContextTab {
	/**
	 * Supplies the branded words (volume, volume copy, snapshot) used in column headers, labels
	 * and confirm texts.
	 */
	private final VCenterBrandedStrings resource = GWT.create(VCenterBrandedStrings.class);
	VerticalPanel widget = new VerticalPanel();
	
	/**
	 * Six columns; setOrAddCopyTableRow passes its cell values in this same order.
	 */
	VCenterTableWidget copyTable = new VCenterTableWidget(
		"Source "+resource.volume(), "Capacity", "Target "+resource.volume(), "Capacity", "Priority", "Status");
	FlexTable bottomLayout = new FlexTable();
	
	/**
	 * Built by mkCommandPanel, which the constructor calls, so they exist before any row selection
	 * reaches handleRowSelection.
	 */
	CommandAnchor createAnchor;
	CommandAnchor recopyAnchor;
	CommandAnchor stopAnchor;
	CommandAnchor changeParamAnchor;
	CommandAnchor removeAnchor;
	
	/**
	 * 10*1000 = 10000 ms between progress polls.
	 */
	private final int COPY_PROGRESS_CHECK_INTERVAL = 10*1000;
	
	/**
	 * Pools from the last load, handed to the create wizard cards; null until the first load
	 * answers and an empty list after a failed load.
	 */
	private List<StoragePool> currentPoolList;
	
	/**
	 * Scheduled once rather than repeating; its run() schedules the next tick itself.
	 */
	Timer copyProgressChecker;
	public VolCopyTab() {

		ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();

		copyProgressChecker = new Timer() {

			@Override
			public void run() {
				// Any exception is swallowed so the reschedule below still runs; otherwise one
				// failure would end polling for good.
				try {
					fetchCopyProgress();
				} catch (Throwable t) {
				}
				copyProgressChecker.schedule(COPY_PROGRESS_CHECK_INTERVAL);
			}

		};

		VCenterCommandPanel commandPanel = mkCommandPanel();

		// Table height is fixed at construction to 60% of the browser client height, e.g. 900 px
		// gives 540 px; intValue truncates any fraction.
		double clientHeight = Window.getClientHeight();

		Double tableHeightD = clientHeight * 0.6d;
		int tableHeight = tableHeightD.intValue();

		copyTable.setSize("100%", tableHeight + "px");
		copyTable.getDataTable().addRowSelectionHandler(new RowSelectionHandler() {

			@Override
			public void onRowSelection(RowSelectionEvent event) {
				handleRowSelection(event);
			}

		});

		// Only cell (0,0) gets a widget; cell (0,1) is formatted right-aligned but left empty.
		bottomLayout.setWidth("80%");
		bottomLayout.setHeight("40%");
		bottomLayout.setWidget(0, 0, commandPanel);
		bottomLayout.getFlexCellFormatter().setHorizontalAlignment(0, 0,
				HasHorizontalAlignment.ALIGN_LEFT);
		bottomLayout.getFlexCellFormatter().setWidth(0, 0, "50%");
		bottomLayout.getFlexCellFormatter().setHeight(0, 0, "100%");

		bottomLayout.getFlexCellFormatter().setHorizontalAlignment(0, 1,
				HasHorizontalAlignment.ALIGN_RIGHT);
		bottomLayout.getFlexCellFormatter().setWidth(0, 1, "50%");
		bottomLayout.getFlexCellFormatter().setHeight(0, 1, "100%");

		widget.add(copyTable);
		widget.add(bottomLayout);

		// The mediator delivers events for every array; reallyHandleEvents drops those for other
		// arrays.
		uim.addModelEventListener(new ModelEventListenerAdapter() {

			@Override
			public void handleEvents(String arrayId, List<ModelEvent> evt) {
				reallyHandleEvents(arrayId, evt);
			}

		});

		// Starts the polling chain; later ticks are scheduled from run().
		copyProgressChecker.schedule(COPY_PROGRESS_CHECK_INTERVAL);

	}

	/**
	 * Collects in-progress pairs from the table rows, asks the service for their JobProgress and
	 * writes the percent into the status column. Returns early when the tab is hidden or no row is
	 * in progress, so no request is sent then.
	 */
	private void fetchCopyProgress() {
		
		if (!isDisplayed()) {
			return;
		}
		try {

			List<VolumeCopyPair> list = new ArrayList<VolumeCopyPair>();
			for (int i = 0; i < copyTable.getDataTable().getRowCount(); i++) {
				VolumeCopyPair pair = (VolumeCopyPair) copyTable
						.getUserData(i);
				// The status checked is that of the stored pair; a percent update stores the same
				// pair back, so a row stays "in progress" and keeps being polled until a model
				// event or reload replaces its pair.
				if (pair.getStatus() == VolumeCopyStatus.inProgress) {
					list.add(pair);
				}
			}

			if (list.size() == 0) {
				return;
			}

			ArrayHomePageServiceAsync service = ArrayHomeUIMediator.getInstance().getArrayHomeService();
			service.getVolumeCopyProgress(currentArrayInfo.getMetaData().getId(), list, new AsyncCallback<List<JobProgress>>() {

				// A failed poll is ignored; the next timer tick tries again.
				@Override
				public void onFailure(Throwable caught) {
				}

				@Override
				public void onSuccess(List<JobProgress> result) {

					// Rows are read again when the reply arrives and matched to results by
					// comparing JobProgress object id with pair id; a pair with no matching result
					// keeps its old text.
					for (int i = 0; i < copyTable.getDataTable()
							.getRowCount(); i++) {
						VolumeCopyPair pair = (VolumeCopyPair) copyTable
								.getUserData(i);
						if (pair.getStatus() == VolumeCopyStatus.inProgress) {
							for (JobProgress x : result) {
								if (x.getObjectId().equals(pair.getId())) {
									setOrAddCopyTableRow(i, pair,
											x.getPercentComplete());
								}
							}
						}
					}

				}

			});

		} catch (Throwable t) {
		}

	}

	/**
	 * Shows the pair's status name rather than a percentage, since -1 selects that branch below.
	 */
	public void setOrAddCopyTableRow(int row, VolumeCopyPair p) {
		setOrAddCopyTableRow(row, p, -1);
	}

	/**
	 * Writes one row: row -1 appends a new row with the pair as user data, any other index
	 * overwrites that row's cells and user data. Priority 0 to 4 maps to Lowest to Highest,
	 * anything else to Unknown. Example: priority 3 with percent 42 gives "High" and "42 %
	 * Complete".
	 */
	public void setOrAddCopyTableRow(int row, VolumeCopyPair p, int percent) {

		String priority;
		switch (p.getCopyPriority()) {

		case 0:
			priority = "Lowest";
			break;
		case 1:
			priority = "Low";
			break;
		case 2:
			priority = "Medium";
			break;
		case 3:
			priority = "High";
			break;
		case 4:
			priority = "Highest";
			break;
		default:
			priority = "Unknown";
		}

		String srcCap = MiscUIUtils.getCapacityString(p.getSource()
				.getTotalSizeInBytes(), 2);

		String targetCap = MiscUIUtils.getCapacityString(p.getTarget()
				.getTotalSizeInBytes(), 2);

		String status = (percent == -1 ? p.getStatus().toString() : percent
				+ " % Complete");

		if (row == -1) {
			copyTable.addRowWithUserData(p, p.getSource().getName(), srcCap, p
					.getTarget().getName(), targetCap, priority, status);
		} else {
			copyTable.setRowData(row, p.getSource().getName(), srcCap, p
					.getTarget().getName(), targetCap, priority, status);
			copyTable.setUserData(p, row);
		}

	}

	/**
	 * Applies a batch of model events to the table when it is for the array now shown. A
	 * volcopypair update without added or deleted pairs patches matching rows in place; any event
	 * that signals added or deleted pairs, or a volcopypair cache event, ends the scan and
	 * reloads.
	 */
	private void reallyHandleEvents(String arrayId, List<ModelEvent> evtList) {

		// Events arriving before any array is set, or for a different array, leave the table
		// untouched.
		if (currentArrayInfo == null
				|| !arrayId.equals(currentArrayInfo.getMetaData().getId())) {
			return;
		}

		boolean reload = false;
		for (ModelEvent e : evtList) {
			// A CacheAffectingGenericEvent for volcopypair sets reload and ends the loop, so events
			// after it in the list are not examined. One for another type is skipped.
			if (e instanceof CacheAffectingGenericEvent) {
				CacheAffectingGenericEvent evt = (CacheAffectingGenericEvent) e;
				reload = (evt.getType() == ManagedObjectType.volcopypair);
				if (reload) {
					break;
				}
			} else {
				if (e instanceof ManagedObjectUpdateEvent) {
					ManagedObjectUpdateEvent evt = (ManagedObjectUpdateEvent) e;
					if (evt.getType() == ManagedObjectType.volcopypair) {
						reload = evt.isPairsAddedOrDeleted();
						if (reload) {
							break;
						}
						
						for (int i = 0; i < copyTable.getDataTable()
								.getRowCount(); i++) {
							VolumeCopyPair pair = (VolumeCopyPair) copyTable
									.getUserData(i);

							// The updated-pairs map is keyed by pair id; rows whose id is absent
							// keep their current data.
							VolumeCopyPair newPair = (VolumeCopyPair) evt.getUpdatedPairs().get(
									pair.getId());

							if (newPair != null) {
								setOrAddCopyTableRow(i, newPair);
							}
						}
					}
				}
			}
		}
		// A hidden tab only sets the inherited dirty flag instead of fetching now.
		if (reload) {
			if (isDisplayed()) {
				loadTabData(arrayId);
			} else {
				dirty = true;
			}
		}
	}

	/**
	 * Returns the pair of the first row the selected-row set's iterator yields, or null when
	 * nothing is selected; with several rows selected, which one comes first depends on that set's
	 * order.
	 */
	public VolumeCopyPair getSelectedPair() {
		VolumeCopyPair pair = null;
		Set<Integer> selectedRows = copyTable.getDataTable()
				.getSelectedRows();
		if (selectedRows.size() > 0) {
			int index = selectedRows.iterator().next();
			Object userData = copyTable.getUserData(index);
			pair = (VolumeCopyPair) userData;
		}
		return pair;
	}

	/**
	 * Per-row commands are enabled only when at least one row is selected and the user is an
	 * admin; the create anchor is not changed here.
	 */
	private void handleRowSelection(RowSelectionEvent event) {

		boolean enable = event.getSelectedRows().size() > 0;
		boolean admin = ArrayHomeUIMediator.getInstance().isAdmin();

		enable &= admin;

		recopyAnchor.setEnabled(enable);
		stopAnchor.setEnabled(enable);
		changeParamAnchor.setEnabled(enable);
		recopyAnchor.setEnabled(enable);
		removeAnchor.setEnabled(enable);

	}

	/**
	 * Lays out a 3x2 grid: column 0 holds create, remove and refresh, column 1 recopy, stop and
	 * change parameters. Per-row anchors start disabled until a row is selected.
	 */
	public VCenterCommandPanel mkCommandPanel() {
		ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
		VCenterCommandPanel cmdLayout = new VCenterCommandPanel();

		String imgPath = uim.getImagePathFor("create_vol_copy.png");
		createAnchor = new CommandAnchor(imgPath, "Create "+resource.volumeCopy());
		cmdLayout.setWidget(0, 0, createAnchor);

		imgPath = uim.getImagePathFor("remove_vol_copy1.png");
		removeAnchor = new CommandAnchor(imgPath,"Remove Copy");
		removeAnchor.setEnabled(false);
		cmdLayout.setWidget(1, 0, removeAnchor);

		imgPath = uim.getImagePathFor("Refresh24.gif");
		final CommandAnchor refresh = new CommandAnchor(imgPath,"Refresh");
		cmdLayout.setWidget(2, 0, refresh);

		imgPath = uim.getImagePathFor("re_copy.png");
		recopyAnchor = new CommandAnchor(imgPath,"Recopy");
		recopyAnchor.setEnabled(false);
		cmdLayout.setWidget(0, 1, recopyAnchor);

		imgPath = uim.getImagePathFor("stop_vol_copy.png");
		stopAnchor = new CommandAnchor(imgPath,"Stop");
		stopAnchor.setEnabled(false);
		cmdLayout.setWidget(1, 1, stopAnchor);

		imgPath = uim.getImagePathFor("change_vol_copy_parameters.png");
		changeParamAnchor = new CommandAnchor(imgPath,"Change "+resource.volumeCopy()+" Parameters");
		changeParamAnchor.setEnabled(false);
		cmdLayout.setWidget(2, 1, changeParamAnchor);

		/* Create is enabled only for admin users */

		createAnchor.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				handleCreate();
			}

		});
		createAnchor.setEnabled((ArrayHomeUIMediator.getInstance().isAdmin()));

		recopyAnchor.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				handleRecopy();
			}

		});

		stopAnchor.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				handleStop();
			}

		});

		changeParamAnchor.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				handleChangeParams();
			}

		});

		removeAnchor.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				handleRemove();
			}

		});

		refresh.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// Refresh forces a cache reload; currentArrayInfo must already be set when it is
				// clicked.
				String arrayId = currentArrayInfo.getMetaData().getId();
				loadTabData(arrayId, true);
			}

		});
		return cmdLayout;

	}

	@Override
	public Widget getWidget() {
		return widget;
	}

	/**
	 * Normal loads, including those from model events and after commands, reuse the cache.
	 */
	@Override
	public void loadTabData(String arrayId){
		loadTabData(arrayId,false);
	}
	/**
	 * Wraps the pair fetch in a Runnable so that, when arrayDetails is still null,
	 * loadArrayDetails can run first and call it afterwards; the wizard cards need arrayDetails.
	 * The wait indicator is turned on inside the Runnable and off in both callbacks.
	 */
	public void loadTabData(String arrayId, final boolean forceCacheReload) {

		final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
		ArrayHomePageServiceAsync service = uim.getArrayHomeService();
		final String loadingPoolsAction = "Loading "+resource.volumeCopy();

		final AsyncCallback<VolCopyTabData> loadDataCallback = new AsyncCallback<VolCopyTabData>() {

			@Override
			public void onSuccess(VolCopyTabData result) {
				// The table is rebuilt before the pools are stored; on failure the pools become an
				// empty list and the table keeps its old rows.
				uim.turnOffWait();
				loadPairTable(result.getPairs());
				currentPoolList = result.getPools();
			}

			@Override
			public void onFailure(Throwable caught) {
				uim.turnOffWait();
				currentPoolList = new ArrayList<StoragePool>();
				uim.handleError(loadingPoolsAction, caught);

			}
		};

		final Runnable run = new Runnable() {
			public void run() {

				uim.turnOnWait(loadingPoolsAction);
				service.fetchVolumeCopyPairs(arrayId, forceCacheReload, loadDataCallback);
			}
		};

		if (arrayDetails == null) {
			loadArrayDetails(arrayId, run);
		} else {
			run.run();
		}
	}

	/**
	 * Clears all rows and appends each pair, so row indices follow the list order.
	 */
	private void loadPairTable(List<VolumeCopyPair> list) {
		copyTable.clearRows();
		for (VolumeCopyPair p : list) {
			setOrAddCopyTableRow(-1, p);
		}

	}

	/**
	 * Opens a three-card wizard whose cards all share one SharedData; when the wizard finishes
	 * without cancel, a CreateVolCopyReq is built from that data and sent to the service.
	 */
	private void handleCreate() {

		final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();

		final VCenterDialogBox dlg = new VCenterDialogBox(true, true);
		final String action = "Creating "+resource.volumeCopy();
		final String arrayId = currentArrayInfo.getMetaData().getId();
		final SharedData data = new SharedData();

		WizardDoneInterface onDone = new WizardDoneInterface() {

			@Override
		
			public void onDone(boolean canceled) {
				dlg.hide();
				if (canceled) {
					uim.turnOffWait();
					return;
				}

				uim.turnOnWait(action);

				// Every request field comes from SharedData as filled in by the cards; the later
				// setMakeSrcSnap call sets the value actually sent.
				CreateVolCopyReq req = new CreateVolCopyReq();

				req.setArrayId(arrayId);
				req.setMakeSrcSnap(false);
				req.setSrc(data.getSource());
				req.setPriority(data.getCopyPriority());
				req.setTarget(data.getTargetVolume());
				req.setMakeSrcSnap(data.isUseAutoSnap());
				req.setSrcSnapName(data.getAutoSnapName());
				req.setSrcSnapRepoName(data.getAutoSnapRepoName());
				req.setSrcSnapPercent(data.getAutoSnapPercent());
				req.setRepoPool(data.getAutoSnapPool());

				uim.getArrayHomeService().createVolumeCopy(req,
						new AsyncCallback<Void>() {

							@Override
							public void onFailure(Throwable caught) {
								uim.turnOffWait();
								uim.handleError(action, caught);
								// On failure the same dialog and wizard are shown again with the
								// data already entered.
								dlg.show();

							}

							@Override
							public void onSuccess(Void result) {
								uim.turnOffWait();
								// Reloads so the new pair appears.
								loadTabData(arrayId);

							}
						});

			}
		};

		WizardPanel[] panels = new WizardPanel[3];
		panels[0] = new VolCopyCard1(data, currentPoolList, currentArrayInfo, arrayDetails);
		panels[1] = new VolCopyCard2(data, currentPoolList, currentArrayInfo, arrayDetails);
		panels[2] = new VolCopyCard3(data, currentPoolList, currentArrayInfo, arrayDetails);

		final WizardContainerWidget cont = new WizardContainerWidget(
				ArrayHomeUIMediator.getInstance(), panels,"Create "+resource.volumeCopy(),
				onDone);
		
		// The container is stored in the shared data, which the cards also hold.
		data.setContainer(cont);
		
		dlg.setWidget(cont);
		dlg.center();
		dlg.setHTML("Create "+resource.volumeCopy());

		dlg.show();
	}

	/**
	 * Opens a parameter dialog for the selected pair; nothing happens when no row is selected.
	 */
	private void handleChangeParams() {
		VolumeCopyPair tmp = null;
		tmp = getSelectedPair();
		if (tmp == null) {
			return;
		}
		final VolumeCopyPair pair = tmp;
		final String arrayId = currentArrayInfo.getMetaData().getId();
		final VCenterDialogBox dlg = new VCenterDialogBox(false, true);

		final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
		final ArrayHomePageServiceAsync service = uim.getArrayHomeService();
		final String action = "Updating "+resource.volumeCopy();

		WizardDoneInterface onDone = new WizardDoneInterface() {

			@Override
			public void onDone(boolean canceled) {
				if (canceled) {
					dlg.hide();
					return;
				}
				uim.turnOnWait(action);
				// Sends the same pair object that was given to VolCopyParamModWidget. The dialog
				// closes only on success or cancel, so after an error it stays open for another
				// try; no reload follows success.
				service.modVolCopyParams(arrayId, pair,
						new AsyncCallback<Void>() {

							@Override
							public void onFailure(Throwable caught) {
								uim.turnOffWait();
								uim.handleError(action, caught);
							}

							@Override
							public void onSuccess(Void result) {
								uim.turnOffWait();
								dlg.hide();
							}
						});
			}
		};
		VolCopyParamModWidget paramWidget = new VolCopyParamModWidget(
				tmp, onDone);

		dlg.add(paramWidget);

		dlg.setHTML(" Change "+resource.volumeCopy()+" Parameters ");
		dlg.center();
		dlg.setVisible(true);
	}

	/**
	 * Asks for confirmation naming the source and target, then stops the copy; with no selection
	 * nothing is shown. No reload follows success.
	 */
	private void handleStop() {
		final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
		final ArrayHomePageServiceAsync service = uim.getArrayHomeService();
		final String action = "Stop "+resource.volumeCopy();

		VolumeCopyPair tmpPair = null;
		tmpPair = getSelectedPair();

		if (tmpPair != null) {
			final VolumeCopyPair pair = tmpPair;

			final Runnable run = new Runnable() {
				public void run() {
					uim.turnOnWait(action);
					// The array id is read when the user confirms, not when the dialog opens.
					String arrayId = currentArrayInfo.getMetaData().getId();
					service.stopVolumeCopy(arrayId, pair,
							new AsyncCallback<Void>() {

								@Override
								public void onFailure(Throwable caught) {
									uim.turnOffWait();
									uim.handleError(action, caught);

								}

								@Override
								public void onSuccess(Void result) {
									uim.turnOffWait();
								}
							});
				}
			};

			String confirmString = "You are about to stop the copy operation for the following:<br><br>";

			confirmString += "Source "+resource.volume()+": " + tmpPair.getSource().getName();
			confirmString += "<br>";
			confirmString += "Target "+resource.volume()+": " + tmpPair.getTarget().getName();
			confirmString += "<br><br>";

			confirmString += "When the copy operation is stopped, any mapped hosts will have write access to the source "+resource.volume()+" and the data it contains may change. The target "+resource.volume().toLowerCase()+" may be left in an indeterminate state.";

			VCenterConfimDialog.confirm("Stop "+resource.volumeCopy(), confirmString, run);

		}
	}

	/**
	 * Shows a warning naming the selected pair; confirming runs handleRecopyWork.
	 */
	public void handleRecopy() {
		final VolumeCopyPair pair = getSelectedPair();
		if (pair == null) {
			return;
		}
		final Runnable run = new Runnable() {
			public void run() {
				handleRecopyWork();
			}
		};

		StringBuilder buf = new StringBuilder(
				"The data on the following source copy will now be copied to the specified target "+resource.volume().toLowerCase()+" if you continue.<br><br>");

		buf.append("Source "+resource.volume()+": ");
		buf.append(pair.getSource().getName());
		buf.append("<br>");

		buf.append("Target "+resource.volume()+": ");
		buf.append(pair.getTarget().getName());
		buf.append("<br><br>");

		buf.append("IMPORTANT: You must stop all I/O and unmount any file systems on the source and target "+resource.volumes().toLowerCase()+" before starting the copy process");
		buf.append("<br><br>");

		buf
				.append("<b>CAUTION:</b> Starting the copy operation will overwrite ALL existing data on the target "+resource.volume().toLowerCase()+" and make the target "+resource.volume().toLowerCase()+" READ-ONLY to hosts after the copy completes. All "+resource.snapshot().toLowerCase()+" associated with the target "+resource.volume().toLowerCase()+" will fail, if any exist.");
		buf.append("<br><br>");

		VCenterConfimDialog.confirm("Re-Copy", buf.toString(), run);
	}

	/**
	 * Reads the selection again at confirm time, so the pair started is the one selected then, and
	 * nothing is sent if the selection was cleared.
	 */
	public void handleRecopyWork() {

		final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
		final ArrayHomePageServiceAsync service = uim.getArrayHomeService();
		final String action = "Recopy";
		VolumeCopyPair pair = null;

		pair = getSelectedPair();
		if (pair == null) {
			return;
		}

		uim.turnOnWait("Recopy");
		final String arrayId = currentArrayInfo.getMetaData().getId();
		service.startVolumeCopy(arrayId, pair, new AsyncCallback<Void>() {

			@Override
			public void onFailure(Throwable caught) {
				uim.turnOffWait();
				uim.handleError(action, caught);

			}

			@Override
			public void onSuccess(Void result) {
				uim.turnOffWait();
				// Reloads so the row shows the pair's new status.
				loadTabData(arrayId);
			}
		});
	}

	/**
	 * The confirmation is shown even with no row selected; handleRemoveWork then does nothing.
	 */
	public void handleRemove() {

		String confirmString = "Removing a copy pair will clear all copy-related attributes (including read-only protection) for the copy pair. The copy attributes will no longer be displayed in the "+resource.volumeCopy()+" Tab.<br><br>" +
				"NOTE: The data on the selected "+resource.volumes().toLowerCase()+" will not be deleted.<br>" +
				"Are you sure you want to continue?";

		Runnable run = new Runnable() {
			public void run() {
				handleRemoveWork();
			}
		};

		VCenterConfimDialog.confirm("Remove", confirmString, run);

	}

	/**
	 * Removes the currently selected pair and reloads the table on success; a null selection sends
	 * no request.
	 */
	public void handleRemoveWork() {

		final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
		final ArrayHomePageServiceAsync service = uim.getArrayHomeService();
		final String action = "Remove "+resource.volumeCopy();
		VolumeCopyPair pair = null;

		pair = getSelectedPair();

		if (pair != null) {
			uim.turnOnWait(action);

			final String arrayId = currentArrayInfo.getMetaData().getId();
			service.removeVolumeCopy(arrayId, pair,
					new AsyncCallback<Void>() {

						@Override
						public void onFailure(Throwable caught) {
							uim.turnOffWait();
							uim.handleError(action, caught);
						}

						@Override
						public void onSuccess(Void result) {
							uim.turnOffWait();
							loadTabData(arrayId);
						}
					});
		}

	}
}
