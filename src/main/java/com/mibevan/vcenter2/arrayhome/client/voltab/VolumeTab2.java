/*
 * Builds the volumes tab of an array's home page: a scrollable tree of storage pools, volumes and
 * snapshots, a grid of command links below it and a capacity table of unconfigured, free and used
 * space. loadTabData records the array id and calls loadVolumeGroups, which reads the array
 * details when needed, then the pool list, and rebuilds the tree and resets the command links.
 * Selecting a tree node reruns onTreeSelectionChange, which enables each link from the node type,
 * the admin flag and whether the snapshot premium feature is present, and refreshes the capacity
 * labels. Each command opens a dialog or calls the asynchronous array service between turnOnWait
 * and turnOffWait, and reloads the tab on success. Model events from the mediator for the shown
 * array either rebuild the tree or only redraw its root icon.
 */
package com.mibevan.vcenter2.arrayhome.client.voltab;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.mibevan.vcenter2.arrayhome.client.AddVolumePanel;
import com.mibevan.vcenter2.arrayhome.client.ArrayContextTab;
import com.mibevan.vcenter2.arrayhome.client.ArrayHomePageServiceAsync;
import com.mibevan.vcenter2.arrayhome.client.ArrayHomeUIMediator;
import com.mibevan.vcenter2.arrayhome.client.addvg.CreatePoolPanel;
import com.mibevan.vcenter2.arrayhome.common.PremiumFeatureType;
import com.mibevan.vcenter2.common.events.ModelEvent;
import com.mibevan.vcenter2.common.events.ModelEventListenerAdapter;
import com.mibevan.vcenter2.common.events.StorageSystemStatusChangeEvent;
import com.mibevan.vcenter2.common.events.VolumeTreeEvent;
import com.mibevan.vcenter2.common.model.DiskDrive;
import com.mibevan.vcenter2.common.model.DriveType;
import com.mibevan.vcenter2.common.model.SnapShotStatus;
import com.mibevan.vcenter2.common.model.Snapshot;
import com.mibevan.vcenter2.common.model.StoragePool;
import com.mibevan.vcenter2.common.model.StorageSystemStatus;
import com.mibevan.vcenter2.common.model.Volume;
import com.mibevan.vcenter2.common.model.VolumeType;
import com.mibevan.vcenter2.common.ui.CommandAnchor;
import com.mibevan.vcenter2.common.ui.MiscUIUtils;
import com.mibevan.vcenter2.common.ui.RenameDialog;
import com.mibevan.vcenter2.common.ui.RenameDialogOnOKHandler;
import com.mibevan.vcenter2.common.ui.VCenterBrandedStrings;
import com.mibevan.vcenter2.common.ui.VCenterCommandPanel;
import com.mibevan.vcenter2.common.ui.VCenterDialogBox;
import com.mibevan.vcenter2.common.ui.VCenterTitledPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VolumeTab2 extends ArrayContextTab  {

	/**
	 * Outer panel returned by getWidget; the titled tree panel is added first, then the bottom
	 * table that holds the commands and the capacity figures.
	 */
	final VerticalPanel widget = new VerticalPanel();	
	final ScrollPanel treePanel = new ScrollPanel();
	final VCenterCommandPanel commandPanel = new VCenterCommandPanel();
	final FlexTable capacityTable = new FlexTable();
	
	/**
	 * Filled by updateSpaceLabels and placed in the right-hand column of capacityTable by
	 * makeCapacityPanel.
	 */
	Label unconfiguredSpaceLabel = new Label("",false);
	Label freeSpaceLabel = new Label("",false);
	Label usedSpaceLabel = new Label("",false);
	/**
	 * Array whose data the tab shows; set only by loadTabData and read by every service call and
	 * reload below.
	 */
	private transient String currentArrayId;
	
	/**
	 * Pools from the last getStoragePools reply, or an empty list after a failed one; handed to
	 * the volume and snapshot dialogs.
	 */
	transient List<StoragePool> currentPoolList;	
	VolumeWidget volTree = new VolumeWidget();
	CommandAnchor renameAnchor;
	CommandAnchor deleteAnchor;
	private CommandAnchor createVolumeAnchor;
	private CommandAnchor createSnapshotAnchor;
	private CommandAnchor disableSnapshotAnchor;
	private CommandAnchor recreateSnapshotAnchor;
	
	private FlexTable ledgenTable = new FlexTable(); 
	
	
    /**
     * Deferred-binding instance that supplies the display names for volumes, volume groups,
     * snapshots and drives used in labels and wait messages.
     */
    private final VCenterBrandedStrings  resource = (VCenterBrandedStrings) GWT
	.create(VCenterBrandedStrings.class);

	
	/**
	 * Lays out the tree, the commands and the capacity table, then wires tree selection and model
	 * events. makeCommandPanel must run before any selection or pool load, because
	 * onTreeSelectionChange calls setEnabled on the anchors it creates.
	 */
	public VolumeTab2() {
		widget.setHeight("75%");
		treePanel.setHeight("350px");
		treePanel.setWidget(volTree);
		// a title bar looks better
		VCenterTitledPanel  volumesTitledPanel = new VCenterTitledPanel(resource.volumes());
		volumesTitledPanel.addNoSizeSet( treePanel);
		widget.add(volumesTitledPanel);
		volumesTitledPanel.setWidth("75%");
		widget.setCellWidth(volumesTitledPanel, "75%");
		
		
		
		
		// make the buttons
		makeCommandPanel();
		
		makeCapacityPanel();
		
		
		FlexTable  bottom = new FlexTable();
		bottom.setWidth("75%");
		bottom.setWidget(0, 0, commandPanel);
		bottom.getFlexCellFormatter().setAlignment(0,0, HasHorizontalAlignment.ALIGN_LEFT, HasVerticalAlignment.ALIGN_TOP);
		bottom.getFlexCellFormatter().setWidth(0, 0, "33%");
		bottom.getFlexCellFormatter().setRowSpan(0,0,2);
		VCenterTitledPanel  capacityTitledPanel = new VCenterTitledPanel("Capacity");
		capacityTitledPanel.addNoSizeSet(capacityTable);
	    bottom.setWidget(0, 1, capacityTitledPanel);
		bottom.getFlexCellFormatter().setAlignment(0, 1, HasHorizontalAlignment.ALIGN_RIGHT, HasVerticalAlignment.ALIGN_TOP);
		bottom.getFlexCellFormatter().setWidth(0, 1, "67%");

		ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
		
		widget.add(bottom);
		
		
		// Every selection change recomputes which commands are enabled and what the capacity table
		// shows.
		volTree.addSelectionHandler(new SelectionHandler<TreeItem>() {
			
			public void onSelection(SelectionEvent<TreeItem> event) {
				VolumeTab2.this.onTreeSelectionChange(event);
				
			}		
			});
		
		// The mediator hands over event batches for any array; reallyHandleEvents filters them by
		// currentArrayId.
		uim.addModelEventListener(new ModelEventListenerAdapter() {
			@Override
			public void handleEvents(String arrayId, List<ModelEvent> evt) {
				VolumeTab2.this.reallyHandleEvents(arrayId,evt);
				}
			});
		
	}

	/**
	 * Returns null when nothing is selected or the node's user object is not a SnapshotTreeItem;
	 * the disable and recreate handlers stop when they get null.
	 */
	public Snapshot getSelectedSnap() {
		Snapshot snapToUse=null;
		TreeItem tItem = volTree.getSelectedItem();
		if (tItem!=null) {
			Object ob = tItem.getUserObject();
			if (ob !=null && ob instanceof SnapshotTreeItem) {
				snapToUse = ((SnapshotTreeItem) ob).getSnap();
			}
		}
		
		return snapToUse;
	}
	
	/**
	 * A null event, as sent after a reload, leaves every flag false, so these five links are
	 * disabled. Example: an admin who selects an active snapshot on an array with the snapshot
	 * feature gets delete, rename, disable and recreate but not create; without the feature only
	 * delete stays on.
	 */
	private void onTreeSelectionChange(SelectionEvent<TreeItem> event) {
		
		boolean delFlag = false;
		boolean renameFlag = false;
		boolean snapCreate = false;
		boolean snapDiable = false;
		boolean snapRecreate = false;
		// Read before the null check, so currentArrayInfo must already be loaded even when the
		// event is null.
		boolean snapPremium = currentArrayInfo.getPremiumFeatures().contains(PremiumFeatureType.snapshot); 
		if (event != null) {
			TreeItem item = event.getSelectedItem();
			Object ob = item.getUserObject();
			// The node supplies its own flags here; the checks below are not exclusive, so a
			// snapshot node overrides them.
			if (ob instanceof VolTabTreeItem) {
				VolTabTreeItem x = (VolTabTreeItem) ob;
				delFlag = x.isDeletable();
				renameFlag = x.isRenameable();			
				
			}
			
			if (ob instanceof VolumeTreeItem) {
				VolumeTreeItem vitem = (VolumeTreeItem) ob;
				// Only standard volumes can be the base of a new snapshot.
				snapCreate=vitem.getVol().getVolumeType()==VolumeType.standardVolume;
			}		
			
			if (ob instanceof SnapshotTreeItem) {
				SnapshotTreeItem x = (SnapshotTreeItem) ob;
				delFlag = true;
				// A snapshot is always deletable, but renameable only with the snapshot feature;
				// disable also needs it to be active.
				renameFlag = snapPremium;
				snapDiable = x.getSnap().getStatus() == SnapShotStatus.active;
				snapRecreate = true;
			}			
			
		}
		// Every flag is then masked by the admin flag, and the snapshot actions by the premium
		// feature too, so a non-admin gets none of these links.
		boolean isAdmin = ArrayHomeUIMediator.getInstance().isAdmin();
		delFlag = delFlag && isAdmin;
		renameFlag = renameFlag && isAdmin;
		snapCreate = snapCreate && isAdmin && snapPremium;
		snapRecreate = snapRecreate && isAdmin && snapPremium;
		snapDiable = snapDiable && isAdmin && snapPremium;
		
		deleteAnchor.setEnabled(delFlag);
		renameAnchor.setEnabled(renameFlag);
		createSnapshotAnchor.setEnabled(snapCreate);
		recreateSnapshotAnchor.setEnabled(snapRecreate);
		disableSnapshotAnchor.setEnabled(snapDiable);
		// Capacity labels follow the selection, switching between array totals and the selected
		// pool's figures.
		updateSpaceLabels();
	}

	@Override
	public void loadTabData(String id) {
		// Stored first because every later callback reads currentArrayId rather than this
		// argument.
		currentArrayId = id;		
		// The details are read again too: a change made here (a new volume group) alters the
		// capacity figures, and no model event tells of it.
		loadVolumeGroups(id, true);
		
	}

	/**
	 * Fills two columns of commandPanel with separate row counters. Column 0 holds create volume
	 * group (row 0), create volume (1), rename (2), delete (3) and refresh (4); column 1 holds
	 * create, disable and recreate snapshot (rows 0 to 2) and delete multiple (3). The snapshot,
	 * rename and delete links start disabled until a selection enables them.
	 */
	private void makeCommandPanel() {
		int row = 0;
		int col=0;
		ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
		// volume group creating
		String imgUrl = uim.getImagePathFor("create_volume_groups.png");		
		CommandAnchor a = new CommandAnchor(imgUrl, "Create " + resource.volumeGroup());
		// Admin status is read once at build time; of the three links that use it, only
		// createVolumeAnchor is re-evaluated later, in loadVolumeGroups.
		boolean enableAdminOptions = ArrayHomeUIMediator.getInstance().isAdmin();
		a.setEnabled(enableAdminOptions);		
		commandPanel.setWidget(row, col,a);
		a.addClickHandler(new ClickHandler() {
			
			public void onClick(ClickEvent event) {
				VolumeTab2.this.handleAddVolumeGroup();
				
			}
		});
		row++;
		
		// volume creating 
		imgUrl=uim.getImagePathFor("create_volume.png");
		a = new CommandAnchor( imgUrl,"Create " + resource.volume());
		createVolumeAnchor = a;
		a.setEnabled(enableAdminOptions);
		a.addClickHandler(new ClickHandler() {
			
			public void onClick(ClickEvent event) {
				VolumeTab2.this.handleAddVolume();				
			}
		});
		commandPanel.setWidget(row, col,a);
		row++;

		


		// snapshot buttons
		int snapRow = 0;		
		imgUrl=uim.getImagePathFor("snapshot_feat_create.png");
		a = new CommandAnchor(imgUrl, "Create " + resource.snapshot());
		createSnapshotAnchor = a;
		a.setEnabled(false);
		a.addClickHandler(new ClickHandler() {
			
			public void onClick(ClickEvent event) {
				VolumeTab2.this.handleCreateSnap();				
			}
		});
		commandPanel.setWidget(snapRow, 1,a);
		snapRow++;				

		imgUrl=uim.getImagePathFor("snapshot_feat_disable.gif");
		a = new CommandAnchor(imgUrl , "Disable " + resource.snapshot());
		disableSnapshotAnchor = a;
		a.setEnabled(false);
		a.addClickHandler(new ClickHandler() {
			
			public void onClick(ClickEvent event) {
				VolumeTab2.this.handleDiableSnap();				
			}
		});
		commandPanel.setWidget(snapRow, 1,a);
		snapRow++;		
		
		
		imgUrl=uim.getImagePathFor("snapshot_feat_re_create.png");
		a = new CommandAnchor(imgUrl, "Recreate " + resource.snapshot());
		recreateSnapshotAnchor = a;
		a.setEnabled(false);
		a.addClickHandler(new ClickHandler() {
			
			public void onClick(ClickEvent event) {
				VolumeTab2.this.handleRecreateSnap();				
			}
		});
		commandPanel.setWidget(snapRow, 1,a);
		snapRow++;	
		

		imgUrl=uim.getImagePathFor("rename.png");		
		renameAnchor = new CommandAnchor(imgUrl,"Rename");		
		commandPanel.setWidget(row,col , renameAnchor);		
		renameAnchor.setEnabled(false);
		renameAnchor.addClickHandler(new ClickHandler() {
			
			public void onClick(ClickEvent event) {
				VolumeTab2.this.handleRename();
				
			}
		});
		row++;
		
		imgUrl=uim.getImagePathFor("delete.png");		
		deleteAnchor = new CommandAnchor(imgUrl,"Delete");
		commandPanel.setWidget(row, col, deleteAnchor);
		deleteAnchor.setEnabled(false);
		deleteAnchor.addClickHandler(new ClickHandler() {
			
			public void onClick(ClickEvent event) {
				VolumeTab2.this.handleDelete();
			}
		});
		row++;
		
		imgUrl=uim.getImagePathFor("delete.png");		
		CommandAnchor mdeleteAnchor  = new CommandAnchor(imgUrl,"Delete Multiple " + resource.volumes());
		commandPanel.setWidget(snapRow, 1,mdeleteAnchor);
		
		mdeleteAnchor.setEnabled(ArrayHomeUIMediator.getInstance().isAdmin());
		mdeleteAnchor.addClickHandler(new ClickHandler() {
			
			public void onClick(ClickEvent event) {
				VolumeTab2.this.handleMultiDelete();				
			}
		});
		snapRow++;

		// make the refresh button
		String imgPath=ArrayHomeUIMediator.getInstance().getImagePathFor("Refresh24.gif");
		CommandAnchor refresh = new CommandAnchor(imgPath, "Refresh");
		refresh.addClickHandler(new ClickHandler() {
			
			public void onClick(ClickEvent event) {
				VolumeTab2.this.reloadTabData();
				
			}
		});
		commandPanel.setWidget(row, 0, refresh);
		row++;


		
	}

	/**
	 * Fetches every volume grouped by pool and shows them in a MultiDeleteWidget dialog; the
	 * widget's done callback passes the chosen volumes to doMultiVolDelete. The wait indicator is
	 * cleared on both outcomes before the dialog or the error appears.
	 */
	private void handleMultiDelete() {
		final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
		String action="Loading " + resource.volumes();
		uim.turnOnWait(action);
		ArrayHomePageServiceAsync service = uim.getArrayHomeService();
		service.getAllVolumes(currentArrayId, new AsyncCallback<Map<StoragePool,List<Volume>>>() {

			public void onFailure(Throwable caught) {
				uim.turnOffWait();
				uim.handleError(action, caught);				
			}

			public void onSuccess(Map<StoragePool, List<Volume>> result) {
				uim.turnOffWait();
				final  VCenterDialogBox dlg = new VCenterDialogBox(false,true);
				dlg.setHTML("Delete " + resource.volumes());		
				MultiDeleteWidget wid       = new MultiDeleteWidget(dlg, result, null);
				Runnable runOnDone = new Runnable() {
					
					public void run() {
						List<Volume> vols = wid.getSelectedVolumes();
						doMultiVolDelete(vols);
					}
				};
				wid.setOnDone(runOnDone);
				dlg.setWidget(wid);
				dlg.center();
				dlg.show();				
			}});
		
	}

	/**
	 * Removes the chosen volumes in one service call and reloads the tab on success whatever the
	 * reply holds; if the call itself fails, handleError reports it and the tab is not reloaded.
	 */
	private void doMultiVolDelete(List<Volume> vols) {
		final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
		ArrayHomePageServiceAsync service = uim.getArrayHomeService();
		final String action2 = "Removing " + resource.volumes();
		uim.turnOnWait(action2);
		service.removeVolumes(currentArrayId, vols, new AsyncCallback<List<String>>() {
			
			public void onFailure(Throwable caught) {
				
				uim.turnOffWait();
				uim.handleError(action2, caught);
			}

			public void onSuccess(List<String> result) {
				uim.turnOffWait();
				// rerfresh the page for now.
				reloadTabData();
				// If there is any errors, show that. We doo this last because we want teh page to reload first.
				if (!result.isEmpty()) {
					final  VCenterDialogBox dlg = new VCenterDialogBox(false,true);
					dlg.setHTML("Errors removing some " + resource.volumes().toLowerCase());		
					MultiErrorWidget errorWidget = new MultiErrorWidget(dlg, result, null);
					dlg.setWidget(errorWidget);
					dlg.center();
					dlg.show();						
				}
			}
		});
		
	
	}

	/**
	 * Does nothing, not even the wait indicator, when no snapshot node is selected. On success
	 * loadTabData re-reads details and pools, so the tree reflects the snapshot's new status.
	 */
	private void handleDiableSnap() {
		final String action ="Disable "  + resource.snapshot();
		final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
		ArrayHomePageServiceAsync service = uim.getArrayHomeService();
		
		Snapshot snapToUse=null;
		snapToUse = getSelectedSnap();
		if (snapToUse == null ) {
			return;
		}				
		
		uim.turnOnWait(action);
		service.disableSnapshot(currentArrayId, snapToUse, new AsyncCallback<Void>() {
			
			public void onFailure(Throwable caught) {
				uim.turnOffWait();
				uim.handleError(action, caught);
			}

			public void onSuccess(Void result) {
				loadTabData(currentArrayId);
				uim.turnOffWait();
				
			}
		});		
	}

	/**
	 * Same flow as handleDiableSnap, but calls reCreateSnapshot for the selected snapshot.
	 */
	private void handleRecreateSnap() {
		final String action ="Recreate "  + resource.snapshot();
		final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
		ArrayHomePageServiceAsync service = uim.getArrayHomeService();
		
		Snapshot snapToUse=null;
		snapToUse = getSelectedSnap();
		if (snapToUse == null ) {
			return;
		}				
		
		uim.turnOnWait(action);
		service.reCreateSnapshot(currentArrayId, snapToUse, new AsyncCallback<Void>() {
			
			public void onFailure(Throwable caught) {
				uim.turnOffWait();
				uim.handleError(action, caught);
			}

			public void onSuccess(Void result) {
				loadTabData(currentArrayId);
				uim.turnOffWait();
				
			}
		});		
	}

	/**
	 * Opens the create-snapshot dialog for the selected volume node and returns silently for any
	 * other selection. The dialog receives the volume's existing snapshots from the tree's map
	 * keyed by volume id (null when the map has no entry), the cached pool list and the volume's
	 * own pool as default. On OK the dialog is hidden before doSnapCreate starts the service call.
	 */
	public void handleCreateSnap() {
		
		TreeItem item = volTree.getSelectedItem();
		if (item==null) {
			return;
		}
		Object ob = item.getUserObject();
		if (ob==null || !(ob instanceof VolumeTreeItem)) {
			return;
		}
		VolumeTreeItem volitem = (VolumeTreeItem) ob;
		Volume vol = volitem.vol;
		final VCenterDialogBox dlg = new VCenterDialogBox(false,true);
		SnapshotDialogCallback callback = new SnapshotDialogCallback() {
			
			public void onOK(Volume baseVol, String snapLabel, String repoLabel,
					int percent, StoragePool pool) {
				dlg.hide();
				doSnapCreate(baseVol,snapLabel,repoLabel,percent,pool);				
			}
			
			public void onCancel() {
				dlg.hide();				
			}
		};
		List<Snapshot> snaps = volTree.getVolToSnapMap().get(vol.getId());
		AddSnapshotPanel snapwidget = new AddSnapshotPanel(currentArrayId, dlg,vol,snaps,currentPoolList,volitem.getPool(),callback);
		dlg.setWidget(snapwidget);
		dlg.setText("Create " + resource.snapshot());
		dlg.center();
		dlg.show();
		
	}

	/**
	 * Sends the values chosen in the snapshot dialog, including the repository percent and pool,
	 * to createSnapshot, then reloads the tab with fresh details on success.
	 */
	private void doSnapCreate(Volume baseVol, String snapLabel,
			String repoLabel, int percent, StoragePool pool) {
		final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
		ArrayHomePageServiceAsync service = uim.getArrayHomeService();
		final String action = "Creating " + resource.snapshot();
		uim.turnOnWait(action);
		service.createSnapshot(currentArrayId, baseVol, snapLabel, repoLabel, percent, pool, new AsyncCallback<Void>() {
			
			public void onFailure(Throwable caught) {
				uim.turnOffWait();
				uim.handleError(action, caught);
				
			}

			public void onSuccess(Void result) {
				uim.turnOffWait();
				loadTabData(currentArrayId);
			}
		});		
	}

	/**
	 * The drives are loaded first because the volume group dialog needs them; the dialog is built
	 * only in the success callback.
	 */
	private void handleAddVolumeGroup() {
		final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
		ArrayHomePageServiceAsync service = uim.getArrayHomeService();
		
		uim.turnOnWait("Loading " + resource.drives());		
		service.getDrives(currentArrayId, new AsyncCallback<List<DiskDrive>>() {
			
			public void onFailure(Throwable caught) {
				uim.turnOffWait();
				
				uim.handleError("Loading " + resource.drives(), caught);
				
			}

			public void onSuccess(List<DiskDrive> result) {
				uim.turnOffWait();
				// All tabs are marked dirty as soon as the drives arrive, before the user confirms
				// anything in the dialog.
				setAllTabsDirty(true);
				// now create the data needed by the dialog box
				
				TreeItem selectedItem = volTree.getSelectedItem();
				
				// The default drive type comes from a selected unused-space node; otherwise the
				// first of arrayDetails' drive types is used, so that list must not be empty when
				// no such node is selected.
				DriveType defaultType = null;
				if (selectedItem != null) {
					Object ob = selectedItem.getUserObject();
					if (ob != null && ob instanceof UnusedSpaceNode) {
					UnusedSpaceNode x = (UnusedSpaceNode) ob;
					defaultType = x.getDrtiveType();
					}
				}

				// create a dialog box with the panel in it. and show it
				VCenterDialogBox dlg = new VCenterDialogBox(false,true);
				dlg.setText("Create " + resource.volumeGroup());				
				Runnable run = new Runnable() {
					
					public void run() {
						loadTabData(currentArrayId);						
					}
				};
				
				// The panel is handed the runnable that reloads this tab with fresh details.
				CreatePoolPanel panel = new CreatePoolPanel(dlg, run);
				panel.setArrayId(currentArrayId);
				List<DriveType> drivetypes = arrayDetails.getDrivetypes();
				if (defaultType==null) {
					defaultType=drivetypes.get(0);
				}
				dlg.add(panel);				
				// Data is loaded after show and the dialog is centered last, so centering uses the
				// filled-in size.
				dlg.show();
				panel.loadData(result, drivetypes, defaultType);
				dlg.center();
			}
		});		
	}
	
	/**
	 * Opens AddVolumePanel with the selected node's pool, or the pool of its nearest ancestor, as
	 * the default; its runnable marks all tabs dirty and reloads this one.
	 */
	private void handleAddVolume() {
		// get the selected item and find which storage pool owns it. Beware, there might not be one selected.
		
		Runnable run = new Runnable() {
			
			public void run() {
				// force the app to reload the stuff.
				setAllTabsDirty(true);
				loadTabData(currentArrayId);		
			}
		};
		// Stays empty when nothing is selected or no node up to the root holds a
		// StoragePoolTreeItem.
		String defaultPoolId ="";
		TreeItem item = volTree.getSelectedItem();
		
		//walk up the tree until oyu find a storage pool tree item
		while (item !=null) {			
			if (item != null) {
				Object ob = item.getUserObject();				
				
				if (ob instanceof StoragePoolTreeItem) {
					StoragePoolTreeItem x = (StoragePoolTreeItem) ob;
					defaultPoolId =x.getPool().getId();
					break;
				}				
			}	
			item = item.getParentItem();
		}
		VCenterDialogBox dlg = new VCenterDialogBox(false,true);
		AddVolumePanel panel = new AddVolumePanel(currentArrayId, currentPoolList, defaultPoolId, dlg, run );		
		dlg.add(panel);
		dlg.show();		
		dlg.center();
		
	}
	
	

	@Override
	public Widget getWidget() {
	  return widget;
	}

	/**
	 * Overload that reuses the cached array details when they are present.
	 */
	public void loadVolumeGroups(String arrayId) {
		loadVolumeGroups(arrayId,false);
	}

	/**
	 * When arrayDetails is null or forceReloadDetails is true, the pool-loading runnable is handed
	 * to loadArrayDetails instead of being run at once; otherwise the pools are fetched straight
	 * away.
	 */
	public void loadVolumeGroups(final String arrayId, boolean forceReloadDetails){
		final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();

		final ArrayHomePageServiceAsync service = uim.getArrayHomeService();
		final String loadingPoolsAction = "Loading " + resource.volumeGroup() + "s";
		final AsyncCallback<List<StoragePool>> loadPoolsCallback = new AsyncCallback<List<StoragePool>>() {

			public void onSuccess(List<StoragePool> result) {
				uim.turnOffWait();
				currentPoolList = result;
				// The tree is rebuilt from the array info, the details and the new pool list
				// together.
				volTree.loadData(currentArrayInfo, arrayDetails, result);
				if (createVolumeAnchor!=null) {
					boolean isAdmin = ArrayHomeUIMediator.getInstance().isAdmin();
					// Creating a volume needs at least one pool: with an empty list the link stays
					// off even for an admin.
					boolean gotSomePools = result.size() > 0;
					createVolumeAnchor.setEnabled(gotSomePools && isAdmin);
				}
				// The old selection no longer applies to the rebuilt tree, so the links are reset
				// as if nothing were selected.
				onTreeSelectionChange(null);
								
			}

			public void onFailure(Throwable caught) {
				uim.turnOffWait();
				// An empty list replaces the old one, so dialogs opened after a failed load get no
				// stale pools.
				currentPoolList = new ArrayList<StoragePool>();
				uim.handleError( loadingPoolsAction, caught);
				
			}
		};
		
		Runnable run = new Runnable() {			
			public void run() {
				uim.turnOnWait(loadingPoolsAction);
				service.getStoragePools(arrayId, loadPoolsCallback);
			}
		};
		
		// first load the array details
		if (arrayDetails==null || forceReloadDetails) {
			loadArrayDetails(arrayId, run);
		}else {
			run.run();
		}	
	}

	/**
	 * Shows array-wide figures unless the selection is a pool, or a volume whose parent is a pool.
	 * Example: selecting a volume whose pool has 1000 of total RAIDed space with 400 used climbs
	 * to the pool and shows 400 used and 1000 - 400 = 600 free; the unconfigured figure always
	 * stays the array's.
	 */
	public void updateSpaceLabels() {		
		long unconfigured = arrayDetails.getUnconfiguredSpace();
		long free=arrayDetails.getFreePoolSpace();
		long used=arrayDetails.getUsedPoolSpace();
		TreeItem item = volTree.getSelectedItem();
		while (item !=null) {			
			if (item != null) {
				Object o = item.getUserObject();
				if (o instanceof StoragePoolTreeItem) {
					StoragePoolTreeItem x = (StoragePoolTreeItem) o;
					StoragePool pool = x.getPool();
					used = pool.getUsedSpace();
					free = pool.getTotalRaidedSpace() - pool.getUsedSpace(); 
					break;
				}
				else if (o instanceof VolumeTreeItem) {
					item = item.getParentItem();
				}				
				else {
					break;
				}
			}
			
			
		}
		
		unconfiguredSpaceLabel.setText(MiscUIUtils.getCapacityString(unconfigured,1));
		freeSpaceLabel.setText(MiscUIUtils.getCapacityString(free,1));
		usedSpaceLabel.setText(MiscUIUtils.getCapacityString(used,1));		
	}

	/**
	 * Builds the root node's HTML from the status icon path and the HTML-escaped array name; used
	 * when only the status changed.
	 */
	String makeTeeRootHtml() {
		ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
		String imgLabel = uim.getImagePathFor(currentArrayInfo.getStatus().getIconName());
		String rootHtml = "<img src=" + imgLabel + " />" +
		SafeHtmlUtils.htmlEscape(currentArrayInfo.getName());		
		return rootHtml;
	}

	/**
	 * Returns null when nothing is selected or the node carries another kind of user object;
	 * rename and delete both start from this.
	 */
	private VolTabTreeItem getSelectedTreeItem() {
		TreeItem selectedItem = volTree.getSelectedItem();
		if (selectedItem==null) {
			return null;
		}
		Object ob = selectedItem.getUserObject();
		if (!(ob instanceof VolTabTreeItem)) {
			return null;
		}
		return (VolTabTreeItem) ob;
	}

	/**
	 * Lets the node rename itself: the dialog starts with the current name, and on OK item.rename
	 * gets the new text and a runnable that reloads the tab. Returns without a dialog when the
	 * node is not renameable.
	 */
	private void handleRename() {
		
		final VolTabTreeItem item = getSelectedTreeItem();
		if (item==null || !item.isRenameable()) {
			return;
		}
		RenameDialog dlg = new RenameDialog();
		Runnable run = new Runnable() {
			
			public void run() {
				loadTabData(currentArrayId);			
			}
		};
		
		RenameDialogOnOKHandler handler = new RenameDialogOnOKHandler() {
			
			public void onOK(String s) {
				 item.rename(s , run);				
			}
		};
		dlg.setData(item.getName(), handler);
		dlg.center();
		dlg.show();
		
	}

	/**
	 * Delegates deletion to the node itself; its runnable marks all tabs dirty and reloads only
	 * while some tree node is still selected.
	 */
	private void handleDelete() {
		final VolTabTreeItem item = getSelectedTreeItem();
		if (item==null || !item.isDeletable()) {
			return;
		}
		Runnable run = new Runnable() {
			
			public void run() {

				TreeItem selectedItem = volTree.getSelectedItem();
				if (selectedItem==null){
					return;
				}				
				setAllTabsDirty(true);
				loadTabData(currentArrayId);
				
			}
		};

		
			item.deleteItem(run);
			
		
	}
	/**
	 * Three rows of icon and caption on the left with right-aligned value labels; the labels stay
	 * empty until updateSpaceLabels fills them.
	 */
	private void makeCapacityPanel(){		
		ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
		String unconfigImgPath = uim.getImagePathFor("unconfigured_capacity.png");
		String freeImgPath = uim.getImagePathFor("free_capacity.png");
		String usedImgPath = uim.getImagePathFor("vol_opt.png");
		String textCellWidth="50%";
		// populate the labels

		// row 0
		capacityTable.setWidget(0, 0, new HTML("<img src=" + unconfigImgPath  + " >  Unconfigured:"));
		capacityTable.setWidget(0,1,unconfiguredSpaceLabel);
		capacityTable.getFlexCellFormatter().setWidth(0, 0, textCellWidth);;
		capacityTable.getFlexCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_LEFT);
		capacityTable.getFlexCellFormatter().setHorizontalAlignment(0, 1, HasHorizontalAlignment.ALIGN_RIGHT);

		// row 1
		capacityTable.setWidget(1, 0, new HTML("<img src=" + freeImgPath  + " >  Free:"));
		capacityTable.setWidget(1,1,freeSpaceLabel);
		capacityTable.getFlexCellFormatter().setWidth(1, 0, textCellWidth);;
		capacityTable.getFlexCellFormatter().setHorizontalAlignment(1, 0, HasHorizontalAlignment.ALIGN_LEFT);
		capacityTable.getFlexCellFormatter().setHorizontalAlignment(1, 1, HasHorizontalAlignment.ALIGN_RIGHT);
		
		// row 2
		capacityTable.setWidget(2, 0, new HTML("<img src=" + usedImgPath  + " >  Used:"));
		capacityTable.setWidget(2,1,usedSpaceLabel);
		capacityTable.getFlexCellFormatter().setWidth(2, 0, textCellWidth);;
		capacityTable.getFlexCellFormatter().setHorizontalAlignment(2, 0, HasHorizontalAlignment.ALIGN_LEFT);
		capacityTable.getFlexCellFormatter().setHorizontalAlignment(2, 1, HasHorizontalAlignment.ALIGN_RIGHT);
	}	
	
	/**
	 * In a batch, any VolumeTreeEvent forces a full reload with details, while status change
	 * events only update the stored status, and the last one in the batch wins. A batch with only
	 * status changes just redraws the tree root, item 0.
	 */
	public void reallyHandleEvents(String arrayId,List<ModelEvent>events){
		if  (!isDisplayed()) {
			// Set for any array's events while hidden, since it comes before the array id check.
			dirty=true;
		}
		if (!arrayId.equals(currentArrayId)) {
			return;
		}
		
		StorageSystemStatus status=null;
		boolean reloadTree=false;
		for (int i=0;i<events.size();i++) {
			ModelEvent e = events.get(i);
			if (e instanceof VolumeTreeEvent) {
				reloadTree=true;				
			}
			else if (e instanceof StorageSystemStatusChangeEvent) {
				StorageSystemStatusChangeEvent x =(StorageSystemStatusChangeEvent) e;				
				status  = x.getNewStatus();
			
			}			
		}
		if (status!=null) {
			currentArrayInfo.setStatus(status);
		}
		if (reloadTree) {
			loadVolumeGroups(currentArrayId,true);
		}else if (status!=null) {
			// just update the root of the tree.			
			String html = makeTeeRootHtml();
			volTree.getItem(0).setHTML(html);
		}		
		
	}
	

}
