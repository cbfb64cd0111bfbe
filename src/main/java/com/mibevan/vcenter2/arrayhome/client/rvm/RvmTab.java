/*
 * Shows the remote mirror pairs of one array in a table and offers commands on the selected pair:
 * create, suspend, resume, change roles, remove and refresh. loadTabData fetches the pairs through
 * the mediator's async service and loadPairTable rebuilds the table, and each table row carries
 * its RemoteMirrorPair as user data for the command handlers to read back. Selecting a row enables
 * or disables the anchors from the pair's status and the user's admin flag. Model events from the
 * mediator either patch matching rows in place or trigger a full reload, which is put off by
 * setting dirty while the tab is hidden.
 */
package com.mibevan.vcenter2.arrayhome.client.rvm;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.gen2.table.client.FixedWidthGrid;
import com.google.gwt.gen2.table.event.client.RowSelectionEvent;
import com.google.gwt.gen2.table.event.client.RowSelectionHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.mibevan.vcenter2.arrayhome.client.ArrayContextTab;
import com.mibevan.vcenter2.arrayhome.client.ArrayHomePageServiceAsync;
import com.mibevan.vcenter2.arrayhome.client.ArrayHomeUIMediator;
import com.mibevan.vcenter2.arrayhome.common.RemoteMirrorTabData;
import com.mibevan.vcenter2.common.events.CacheAffectingGenericEvent;
import com.mibevan.vcenter2.common.events.ManagedObjectUpdateEvent;
import com.mibevan.vcenter2.common.events.ModelEvent;
import com.mibevan.vcenter2.common.events.ModelEventListenerAdapter;
import com.mibevan.vcenter2.common.model.ManagedObjectType;
import com.mibevan.vcenter2.common.model.MirrorStatus;
import com.mibevan.vcenter2.common.model.RemoteMirrorPair;
import com.mibevan.vcenter2.common.model.Volume;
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

import java.util.List;
import java.util.Set;

public class RvmTab extends ArrayContextTab {

    /**
     * GWT.create resolves the strings by deferred binding; field initializers run in declaration
     * order, so this field must stay above the table field whose column headers read it, or those
     * headers would see null.
     */
    final VCenterBrandedStrings resource = (VCenterBrandedStrings) GWT
            .create(VCenterBrandedStrings.class);
    
	/**
	 * Root panel handed out by getWidget: the pair table sits on top and the command layout below
	 * it.
	 */
	VerticalPanel widget = new VerticalPanel();
	
	//top section
	VCenterTableWidget copyTable = new VCenterTableWidget("Primary " + resource.array(), "Primary " + resource.volume(), "Capacity", "Secondary " + resource.array(), "Secondary " + resource.volume(), "Capacity", "Priority", "Status");

	//bottom section
	FlexTable bottomLayout = new FlexTable();
	
	HTML primaryVolumeLabel = new HTML("", false);
	HTML primaryVolumeDrivesLabel = new HTML("", false); 
	
	
	HTML targetVolumeLabel = new HTML("", false); 
	HTML targetVolumeDrivesLabel = new HTML("", false); 
	
	//command anchors
	CommandAnchor createAnchor;
	/**
	 * The anchor fields are assigned in makeCommandPanel, which the constructor calls before any
	 * row selection can happen, so handleRowSelection can reach them.
	 */
	CommandAnchor suspendAnchor;
	CommandAnchor resumeAnchor;
	CommandAnchor changeAnchor;
	CommandAnchor removeAnchor;

	
	/**
	 * Zero-based index of the eighth header, "Status"; that cell holds HTML and is filled with
	 * setHTML apart from the other seven values.
	 */
	private static final int STATUS_COLUMN = 7;
	private final String commandHeight = "25px";
	
	/**
	 * Builds the command panel first so the anchor fields exist, then sizes the table, wires row
	 * selection and registers for model events on the shared mediator.
	 */
	public RvmTab() {
		
		ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
		
		//=================== Main Layout ===================//
		VCenterCommandPanel commandPanel = makeCommandPanel();
		
		//dynamic table sizing
		double clientHeight = Window.getClientHeight();
		// The table takes 60 percent of the browser's client height at construction time, e.g.
		// 1000 px gives 600.0, which intValue truncates to 600 px; later window resizes do not
		// change it.
		Double tableHeightD = clientHeight * 0.6;
		int tableHeight = tableHeightD.intValue();
		copyTable.setSize("100%", tableHeight + "px");
		// Every selection change is routed to handleRowSelection, which keeps the anchor states in
		// step with the chosen pair.
		copyTable.getDataTable().addRowSelectionHandler(new RowSelectionHandler() {
            @Override
            public void onRowSelection(RowSelectionEvent event) {
               handleRowSelection(event);
            }
         });
		
		
		//Bottom Panel bottomLayout
		bottomLayout.setWidth("80%");
		bottomLayout.setHeight("40%");
		// The command panel fills the left cell, which is given half the width and full height.
		bottomLayout.setWidget(0, 0, commandPanel);
		bottomLayout.getFlexCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_LEFT);
		bottomLayout.getFlexCellFormatter().setWidth(0, 0, "50%");
		bottomLayout.getFlexCellFormatter().setHeight(0, 0, "100%");
		bottomLayout.getFlexCellFormatter().setHorizontalAlignment(0, 1, HasHorizontalAlignment.ALIGN_RIGHT);
		bottomLayout.getFlexCellFormatter().setWidth(0, 1, "50%");
		bottomLayout.getFlexCellFormatter().setHeight(0, 1, "100%");		
		

		//assemble main layout
		widget.add(copyTable);
		widget.add(bottomLayout);

		// RvmTab.this is needed because the call sits inside the anonymous adapter; events come
		// for any array id, and handleRvmEvents filters rows by array name itself.
		uim.addModelEventListener(new ModelEventListenerAdapter() {
		        @Override
		        public void handleEvents(String arrayId, List<ModelEvent> evt) {

		           RvmTab.this.handleRvmEvents(arrayId, evt);
		        }
		     });

	}
	
	/**
	 * Returns the same panel on each call; it is built once in the constructor.
	 */
	@Override
	public Widget getWidget()
	{
		return widget;
	}

	
	/**
	 * Returns the pair stored as user data on the first row the selection set yields, or null when
	 * no row is selected; only one row is ever read even if several are selected.
	 */
	public RemoteMirrorPair getSelectedPair ()
	{
		RemoteMirrorPair pair = null;
		Set<Integer> selectedRows = copyTable.getDataTable().getSelectedRows();
		if (selectedRows.size() > 0) {
		    int index = selectedRows.iterator().next();

			Object userData = copyTable.getUserData(index);
			pair = (RemoteMirrorPair) userData;
		}
		
		return pair;
	}
	
	/**
	 * Plain loads use the service's cache; only the Refresh anchor passes true.
	 */
	@Override
	public void loadTabData(String arrayId) {
	   
	   loadTabData(arrayId, false);

	}
	
	   /**
	    * Builds the result callback and a Runnable that starts the fetch, then either runs it at
	    * once or passes it to loadArrayDetails when arrayDetails is still null.
	    */
	   public void loadTabData(final String arrayId, final boolean forceCacheReload) {

	      final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
  
	      final ArrayHomePageServiceAsync service = uim.getArrayHomeService();
         // One label is shared by the wait indicator and the error handler, so both show the same
         // action name.
         final String loadingMirrorsAction = "Loading " + resource.remoteVolumeMirror() + "s";
 

	      // Both outcomes turn the wait indicator off, pairing with the turnOnWait in run; on
	      // success the table is rebuilt from scratch with the returned pairs.
	      AsyncCallback<RemoteMirrorTabData> loadDataCallback = new AsyncCallback<RemoteMirrorTabData>() {

            @Override
            public void onSuccess(RemoteMirrorTabData result) {

               uim.turnOffWait();

               loadPairTable(result.getPairs());
            }

            @Override
            public void onFailure(Throwable caught) {

               uim.turnOffWait();
               uim.handleError(loadingMirrorsAction, caught);

            }
         };

	      // Wrapping the fetch in a Runnable lets the same code run either directly or after array
	      // details are loaded.
	      Runnable run = new Runnable() {

            @Override
            public void run() {

               uim.turnOnWait(loadingMirrorsAction);
               service.fetchRemoteMirrorPairs(arrayId, forceCacheReload, loadDataCallback);

            }
         };

	      
	      // The mirror-role logic and the event filter read arrayDetails, so details are loaded
	      // before the pairs when they are missing.
	      if (arrayDetails == null) {
	         loadArrayDetails(arrayId, run);
	      }
	      else {	      
	         run.run();
	      }

	   }
	
	//=================== Command Panel ===================//
	
	public VCenterCommandPanel makeCommandPanel()
	{

		// The grid holds create, remove and refresh in column 0 and suspend, resume and change
		// roles in column 1, each at rows 0 to 2.
		ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
		
		VCenterCommandPanel cmdLayout = new VCenterCommandPanel();
				
		String imgPath = uim.getImagePathFor("rvm_create.png");
		createAnchor = new CommandAnchor(imgPath, "Create " + resource.remoteVolumeMirror());
		// Create depends only on the admin flag, read once here when the panel is built, and not
		// on any selection.
		createAnchor.setEnabled(uim.isAdmin());
		cmdLayout.setWidget(0, 0, createAnchor);

		imgPath = uim.getImagePathFor("rvm_enabled_remove.png");
		removeAnchor = new CommandAnchor(imgPath, "Remove Mirrored Pairs");
		// Remove, suspend, resume and change start disabled; handleRowSelection turns them on once
		// a pair is picked.
		removeAnchor.setEnabled(false);
		cmdLayout.setWidget(1, 0, removeAnchor);
		
		imgPath = uim.getImagePathFor("Refresh24.gif");
		CommandAnchor refresh = new CommandAnchor(imgPath, "Refresh");
		// Refresh is kept in a local because nothing else changes its state; it stays enabled.
		cmdLayout.setWidget(2, 0, refresh);
		
		imgPath = uim.getImagePathFor("rvm_enabled_suspended.png");
		suspendAnchor = new CommandAnchor(imgPath, "Suspend Mirroring");
		suspendAnchor.setEnabled(false);
		cmdLayout.setWidget(0, 1, suspendAnchor);

		imgPath = uim.getImagePathFor("rvm_enabled_resume.png");
		resumeAnchor = new CommandAnchor(imgPath, "Resume Mirroring");
		resumeAnchor.setEnabled(false);
		cmdLayout.setWidget(1, 1, resumeAnchor);
		
		imgPath = uim.getImagePathFor("rvm_enabled_change_role.png");
		changeAnchor = new CommandAnchor(imgPath, "Change Mirror Roles");
		changeAnchor.setEnabled(false);
		cmdLayout.setWidget(2, 1, changeAnchor);

		
        createAnchor.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                handleCreate();
            }
        });

        suspendAnchor.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
               handleSuspend();
                
            }
        });

        resumeAnchor.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
               handleResume();
                
            }
        });

        changeAnchor.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
               handleChangeRole();                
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
		        // The array id is read from currentArrayInfo at click time, and true forces the
		        // service to bypass its cache.
		        String arrayId = currentArrayInfo.getMetaData().getId();
		        loadTabData(arrayId, true);		        
		    }
		});
		
		
		return cmdLayout;
	}
	
   /**
    * Sets the four selection-dependent anchors from the selection, admin flag and the selected
    * pair's status; create and refresh are untouched.
    */
   private void handleRowSelection(RowSelectionEvent event) {

      boolean enable = event.getSelectedRows().size() > 0;

      boolean admin = ArrayHomeUIMediator.getInstance().isAdmin();
      // Any anchor given enable can only be on when a row is selected and the user is an admin.
      enable &= admin;

      RemoteMirrorPair pair = getSelectedPair();

      // With no pair the status stays unknown, and since enable is then false as well, all four
      // anchors end up disabled.
      MirrorStatus status = MirrorStatus.unknown;
      if (pair != null) {
         status = pair.getStatus();
      }

      // Suspended pairs can only be resumed; failed pairs can be resumed or suspended; unknown
      // allows all three; any other status allows suspend and change but not resume.
      if (status == MirrorStatus.suspended) {
         resumeAnchor.setEnabled(enable);
         suspendAnchor.setEnabled(false);
         changeAnchor.setEnabled(false);
         
      }
      else if (status == MirrorStatus.failed) {
         resumeAnchor.setEnabled(enable);
         suspendAnchor.setEnabled(enable);
         changeAnchor.setEnabled(false);
         
      }
      else if (status == MirrorStatus.unknown) {
         // For example, an admin selecting a row whose pair status is unknown gets resume, suspend
         // and change all enabled.
         resumeAnchor.setEnabled(enable);
         suspendAnchor.setEnabled(enable);
         changeAnchor.setEnabled(enable);
         
      }
      else {

         // This branch covers every status other than suspended, failed and unknown.
         resumeAnchor.setEnabled(false);
         suspendAnchor.setEnabled(enable);
         changeAnchor.setEnabled(enable);
      }

      // Remove follows enable in every status.
      removeAnchor.setEnabled(enable);
   }

	/**
	 * Clears all rows and appends each pair in list order; -1 tells setOrAddCopyTableRow to append
	 * rather than overwrite.
	 */
	private void loadPairTable (List<RemoteMirrorPair> list) {

	  // Clearing first keeps the user data on each row aligned with the pair drawn in it.
	  copyTable.clearRows();
      for (RemoteMirrorPair p : list) {
         setOrAddCopyTableRow(-1, p);
      }
	}

	/**
	 * Opens a four-card wizard in a dialog; all cards fill one RvmSharedData, and when the wizard
	 * finishes the collected values are sent to createRemoteMirroring.
	 */
	private void handleCreate() {
   
	   ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();

	   
	      final VCenterDialogBox dlg = new VCenterDialogBox(true, true);

         final ArrayHomeUIMediator arrUim = uim;
         final String arrayId = currentArrayInfo.getMetaData().getId();
		   final String action = "Create " + resource.remoteVolumeMirror();
		   // One shared object carries the source and target volume, target array name and copy
		   // type from the cards to the create call in onDone.
		   final RvmSharedData rvmWizardData = new RvmSharedData();
		   
		   // The dialog is hidden before the outcome is known; a cancel only clears the wait
		   // indicator and sends nothing.
		   WizardDoneInterface onDone = new WizardDoneInterface() {
            
            @Override
            public void onDone(boolean canceled) {
               dlg.hide();
               if (canceled) {
                  arrUim.turnOffWait();
                  return;
               }

	            
	            // The create call reads the wizard data at this moment, so it sees whatever the
	            // last card left there.
	            arrUim.turnOnWait(action);
	            arrUim.getArrayHomeService().createRemoteMirroring(arrayId, rvmWizardData.getSourceVolume(), rvmWizardData.getTargetVolume(),
	                  rvmWizardData.getTargetArrayName(), rvmWizardData.getCopyType(), new AsyncCallback<Void>() {

	                  
                  @Override
                  public void onFailure(Throwable caught) {
                     arrUim.turnOffWait();

                     arrUim.handleError(action, caught);
                     // On failure the same dialog, still holding the wizard and its data, is shown
                     // again so the user can retry without starting over.
                     dlg.show();
                     
                  }

                  @Override
                  public void onSuccess(Void result) {
                    arrUim.turnOffWait();
                  }
               });
            }
         };

         // Cards are shown in array order: intro, selection, settings, confirmation; each gets the
         // shared data, the array info and the array details.
         WizardPanel[] panels = new WizardPanel[4];
         panels[0] = new RvmIntroCard(rvmWizardData, currentArrayInfo, arrayDetails);
         panels[1] = new RvmSelectionCard(rvmWizardData, currentArrayInfo, arrayDetails);
         panels[2] = new RvmSettingsCard(rvmWizardData, currentArrayInfo, arrayDetails);
         panels[3] = new RvmConfirmationCard(rvmWizardData,currentArrayInfo, arrayDetails);

         WizardContainerWidget cont = new WizardContainerWidget(uim, panels, action, onDone);
         // The shared data keeps a reference to the container, letting cards reach it through the
         // data object.
         rvmWizardData.setContainer(cont);
         dlg.setWidget(cont);
         dlg.center();
         dlg.setHTML(action);
         dlg.show();
	}

	/**
	 * Asks for confirmation, then suspends the selected pair and reloads the tab on success.
	 */
	private void handleSuspend()
	{
		  final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
		  final ArrayHomePageServiceAsync service = uim.getArrayHomeService();
		  String action = "Suspend Mirroring";
		  
		  // The Runnable given to confirm holds the suspend work, and it reads the selection when
		  // it runs, not when the anchor was clicked.
		  VCenterConfimDialog.confirm(
		          "Suspend Mirroring", 
		          "Suspend Mirroring will stop the data transfer between the primary and secondary " + resource.volume().toLowerCase() + " in the mirrored pair." +
		          "<p>" + 
		          "<b>CAUTION:</b> If the mirrored pair is part of a write consistency group, all mirrored pairs in the write consistency group are suspended.", 
		          new Runnable() {
		              
		              @Override
		              public void run() {
		                  
		                  ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
		                  final ArrayHomePageServiceAsync service = uim.getArrayHomeService();
		                  
		                  RemoteMirrorPair pair = getSelectedPair();
		                  // If the selection is gone by then, nothing is sent and the wait
		                  // indicator is never turned on.
		                  if (pair != null) {
		                      uim.turnOnWait("Suspend Mirroring");
		                      final String arrayId = currentArrayInfo.getMetaData().getId();
		                      service.suspendRemoteMirroring(arrayId, pair, new AsyncCallback<Void>() {
		                          
		                          @Override
		                          public void onFailure(Throwable caught) {
		                              
		                              uim.turnOffWait();
		                              uim.handleError("Suspend Mirroring", caught);
		                          }
		                          
		                          @Override
		                          public void onSuccess(Void result) {
		                              
		                              
		                              uim.turnOffWait();
		                              // A successful call reloads the pairs through the cached
		                              // path, so the table shows the new status.
		                              loadTabData(arrayId);
		                          }
		                      });
		                      
		                  }
		              }
		          });

	}
	
	/**
	 * Same confirm, check, call and reload sequence as suspend, but calling resumeRemoteMirroring.
	 */
	public void handleResume()
	{
	  final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
	  final ArrayHomePageServiceAsync service = uim.getArrayHomeService();
	  String action = "Resume Mirroring";
	  
	  // The message text says that after resuming, only regions changed while suspended are
	  // written to the secondary.
	  VCenterConfimDialog.confirm(
	          "Resume Mirroring",
	          "Resume Mirroring resumes data transfer between a primary and secondary " + resource.volume().toLowerCase() + ". " +
              "Only regions modified since the mirrored pair was suspended are written " + 
              "to the secondary " + resource.volume().toLowerCase() + " after the mirroring is resumed.", 
                  new Runnable() {
	              
	              @Override
	              public void run() {
	                  
	                  ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
	                  final ArrayHomePageServiceAsync service = uim.getArrayHomeService();
	                  
	                  // The pair is read when the confirmed Runnable runs; null sends nothing and
	                  // shows no wait indicator.
	                  RemoteMirrorPair pair = getSelectedPair();
	                  if (pair != null) {
	                      uim.turnOnWait("Resume Mirroring");
	                      final String arrayId = currentArrayInfo.getMetaData().getId();
	                      service.resumeRemoteMirroring(arrayId, pair, new AsyncCallback<Void>() {
	                          
	                          @Override
	                          public void onFailure(Throwable caught) {
	                              uim.turnOffWait();
	                              uim.handleError("Resume Mirroring", caught);
	                          }
	                          
	                          @Override
	                          public void onSuccess(Void result) {
	                              uim.turnOffWait();
	                              loadTabData(arrayId);
	                          }
	                      });
	                      
	                  }
	              }
	          });

	}
	
	/**
	 * Confirms, then works out which side of the selected pair belongs to this array and calls
	 * changeRemoteMirroringRole with the volumes ordered local first.
	 */
	public void handleChangeRole()
	{
	  final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
	  final ArrayHomePageServiceAsync service = uim.getArrayHomeService();
	  String action = "Change Mirror Roles";
	   
	   VCenterConfimDialog.confirm(
	           "Change Mirror Roles", 
	           "Changing mirror roles demotes the primary " + resource.volume().toLowerCase() + " to become the secondary volume " +
	           "of the mirrored pair. The secondary " + resource.volume().toLowerCase() + " is automatically promoted to be the primary " + resource.volume().toLowerCase() +
	           " if the associated secondary " + resource.volume().toLowerCase() + " can be contacted." +
	           "<p>" +
	           "<b>CAUTION:</b> The primary " + resource.volume().toLowerCase() +
	           " will be READ-ONLY once demoted to the role of the secondary " + resource.volume().toLowerCase() + "."
	           ,
               new Runnable() {
	              
	              @Override
	              public void run() {
	                  
	                  ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
	                  final ArrayHomePageServiceAsync service = uim.getArrayHomeService();
	                  
	                  RemoteMirrorPair pair = getSelectedPair();

	                  
	                  if (pair != null) {
	                      // The base volume's system name is compared, ignoring case, with the
	                      // local array's WWN to find which side is local.
	                      String baseArray = pair.getBase().getSystemName();
	                      uim.turnOnWait("Change Mirror Roles");
	                      String arrayWwn = arrayDetails.getWwn();
	                      
	                      Volume baseVolume = null;
	                      Volume remoteVolume = null;
	                      
	                      // The starting value 2 is always replaced, since the if and the else
	                      // below each assign role.
	                      int role = 2;
	                      
	                      // For example, base system name "ab12" and local WWN "AB12" compare
	                      // equal, so the base is local and role becomes 1; any other name swaps
	                      // the volumes and sets role 0.
	                      if ( baseArray.compareToIgnoreCase(arrayWwn) == 0) {
	                          // primary volume is local
	                          baseVolume = pair.getBase();
	                          remoteVolume = pair.getTarget();
	                          role = 1;
	                      }
	                      else {
	                          baseVolume = pair.getTarget();
	                          remoteVolume = pair.getBase();
	                          role = 0;
	                      }
	                      
	                      final String arrayId = currentArrayInfo.getMetaData().getId();
	                      // The local-side volume always goes first and the other side second,
	                      // whichever role the pair records.
	                      service.changeRemoteMirroringRole(arrayId, baseVolume, remoteVolume, role, new AsyncCallback<Void>() {
	                          
	                          @Override
	                          public void onFailure(Throwable caught) {
	                              uim.turnOffWait();
	                              uim.handleError("Change Mirror Roles", caught);

	                          }
	                          
	                          @Override
	                          public void onSuccess(Void result) {
	                              uim.turnOffWait();
	                              loadTabData(arrayId);
	                          }
	                      });
	                      
	                  }
	              }
	          });

	}
	
	/**
	 * Confirms removal of the mirror relationship, then calls removeRemoteMirroring for the
	 * selected pair and reloads on success.
	 */
	public void handleRemove()
	{
	   final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
	   final ArrayHomePageServiceAsync service = uim.getArrayHomeService();
	  
	   String action = "Remove Mirror Pair";
	   String title = "Remove Mirror Relationship";
	   
	   VCenterConfimDialog.confirm(
	           title,
	           "Removing a mirror relationship will return both the primary and secondary " + resource.volume().toLowerCase() + "s in the mirrored " +
	           resource.volume().toLowerCase() + " pair back to standard " + resource.volume().toLowerCase() + "s." + 
	           "<p>" + 
	           "<b>NOTE:</b> The data on the primary and secondary " + resource.volume().toLowerCase() + "s will NOT be deleted.", 
               
               new Runnable() {
              
              @Override
              public void run() {
                  
                  ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
                  final ArrayHomePageServiceAsync service = uim.getArrayHomeService();
                  
                  RemoteMirrorPair pair = getSelectedPair();
                  // The pair is read at confirm time; with no selection the confirmation does
                  // nothing further.
                  if (pair != null) {
                      uim.turnOnWait("Remove Mirror Pair");
                      final String arrayId = currentArrayInfo.getMetaData().getId();
                      service.removeRemoteMirroring(arrayId, pair, new AsyncCallback<Void>() {
                          
                          @Override
                          public void onFailure(Throwable caught) {
                              uim.turnOffWait();
                              uim.handleError("Remove Mirror Pair", caught);
                          }
                          
                          @Override
                          public void onSuccess(Void result) {
                              uim.turnOffWait();
                              // Reloading drops the removed pair from the table, since the table
                              // is rebuilt from the fetched list.
                              loadTabData(arrayId);
                          }
                      });
                      
                  }
              }
          });

	}
	
	  /**
	   * Scans one batch of model events; pair updates are applied to matching rows at once, while
	   * adding or removing pairs forces a full reload of the tab.
	   */
	  private void handleRvmEvents (String arrayId, List<ModelEvent> evtList) {

	      boolean reload = false;

	      // A CacheAffectingGenericEvent for rvmpair sets reload to true and ends the scan, so any
	      // later events are ignored. One for another type is skipped. An earlier reload
	      // never survives to this point, because a true value breaks out of the loop at once.
	      for (ModelEvent e : evtList) {
	         if (e instanceof CacheAffectingGenericEvent) {
	            CacheAffectingGenericEvent cage = (CacheAffectingGenericEvent) e;
	            reload = (cage.getType() == ManagedObjectType.rvmpair);
	            if (reload) {
	               break;
	            }
	            continue;
	         }

	         // Events other than the two handled kinds are skipped.
	         if (!(e instanceof ManagedObjectUpdateEvent)) {
	            continue;
	         }

	         ManagedObjectUpdateEvent moe = (ManagedObjectUpdateEvent) e;

	         if (moe.getType() != ManagedObjectType.rvmpair) {
	            continue;
	         }
	         
	         // Pairs being added or deleted cannot be patched row by row, so this ends the scan
	         // and reloads the whole table.
	         reload = moe.isPairsAddedOrDeleted();

	         if (reload) {
	            break;
	         }

	         // Each row's stored pair is looked up by id in the updated map; e.g. with three rows
	         // and only row 1's id in the map, only row 1 is rewritten.
	         for (int i = 0; i < copyTable.getDataTable().getRowCount(); i++) {
	            RemoteMirrorPair pair = (RemoteMirrorPair) copyTable.getUserData(i);
	            RemoteMirrorPair newPair = (RemoteMirrorPair) moe.getUpdatedPairs().get(pair.getId());

	            // An updated pair is shown only if its base or target array name matches this
	            // array's name, ignoring case.
	            if (newPair != null && ((newPair.getBaseArray().compareToIgnoreCase(arrayDetails.getName()) == 0) 
	                  || (newPair.getTargetArray().compareToIgnoreCase(arrayDetails.getName()) == 0))) {

	               setOrAddCopyTableRow(i, newPair);
	            }
	         }
	      }

	      // Reloads now when the tab is visible, using the array's internal key; otherwise dirty
	      // records that a reload is owed.
	      if (reload) {
	         if (isDisplayed()) {
	            loadTabData(arrayDetails.getInternalKey());
	         }
	         else {
	            dirty = true;
	         }
	      }

	   }


	   /**
	    * Writes one pair into the table: a negative row appends a new row, and any other value
	    * overwrites that row in place.
	    */
	   private void setOrAddCopyTableRow(int row, RemoteMirrorPair newPair) {
	      ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();

	      String priority = getPriorityString(newPair.getPriority());

	      String status = newPair.getStatus().getStatusString();
	      String statusIcon = uim.getImagePathFor(newPair.getStatus().getIconName());
	      String statusHTML = "<img src=\"" + statusIcon
	            + "\" /> " + status;

	      String srcCap = MiscUIUtils.getCapacityString(newPair.getBase().getTotalSizeInBytes(), 2);
	      String targetCap = MiscUIUtils.getCapacityString(newPair.getTarget().getTotalSizeInBytes(), 2);

	      FixedWidthGrid copyTableGrid = copyTable.getDataTable();
	      String baseArray = newPair.getBaseArray();
	      String targetArray = newPair.getTargetArray();

	      // Append path: the row count read before adding is the index the new row receives, e.g.
	      // three rows means the new row is index 3.
	      if (row < 0) {
	         int rowCount = copyTableGrid.getRowCount();
	         copyTable.addRowWithUserData(newPair, baseArray,
	               newPair.getBase().getName(), srcCap,
	               targetArray,
	               newPair.getTarget().getName(), targetCap, priority);

	         // The seven text values fill columns 0 to 6, and the status icon and text go into
	         // column 7 as HTML so the image tag renders.
	         copyTableGrid.setHTML(rowCount, STATUS_COLUMN, statusHTML);
	      }
	      else {

	         copyTable.setRowData(row, baseArray,
	               newPair.getBase().getName(), srcCap,
	               targetArray,
	               newPair.getTarget().getName(), targetCap, priority);

	         copyTableGrid.setHTML(row, STATUS_COLUMN, statusHTML);

	         // Replacing the user data keeps getSelectedPair and the anchor logic working from the
	         // updated pair rather than the old one.
	         copyTable.setUserData(newPair, row);
	         
	      }
	   }

	   /**
	    * Maps the pair's numeric priority to a label: 1 Low, 2 Medium, 3 High.
	    */
	   private String getPriorityString(int priority)
	   {
		   
		   
		   String priorityStr = "Unknown";
		   
		   switch (priority) {
		   
		   case (1):
			   priorityStr = "Low";
			   break;
			   
		   case (2):
			   priorityStr = "Medium";
			   break;
			   
		   case (3):
			   priorityStr = "High";
			   break;
			   
		   // Any other value, such as 0, a negative number or 4, shows as "Unknown".
		   default:
			   priorityStr = "Unknown";
		   }
		   return priorityStr;
		   
	   }
	   
}
