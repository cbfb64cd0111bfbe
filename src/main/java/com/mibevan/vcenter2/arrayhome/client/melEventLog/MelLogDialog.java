package com.mibevan.vcenter2.arrayhome.client.melEventLog;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.gen2.event.shared.HandlerRegistration;
import com.google.gwt.gen2.table.client.AbstractColumnDefinition;
import com.google.gwt.gen2.table.client.AbstractScrollTable;
import com.google.gwt.gen2.table.client.DefaultRowRenderer;
import com.google.gwt.gen2.table.client.DefaultTableDefinition;
import com.google.gwt.gen2.table.client.MutableTableModel;
import com.google.gwt.gen2.table.client.PagingOptions;
import com.google.gwt.gen2.table.client.TableDefinition;
import com.google.gwt.gen2.table.client.TableModel;
import com.google.gwt.gen2.table.client.TableModelHelper;
import com.google.gwt.gen2.table.event.client.PageLoadEvent;
import com.google.gwt.gen2.table.event.client.PageLoadHandler;
import com.google.gwt.gen2.table.event.client.RowSelectionEvent;
import com.google.gwt.gen2.table.event.client.RowSelectionHandler;
import com.google.gwt.gen2.table.event.client.TableEvent;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.DeckPanel;
import com.google.gwt.user.client.ui.DockPanel;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.VerticalSplitPanel;
import com.google.gwt.widgetideas.client.ValueSpinner;
import com.mibevan.vcenter2.arrayhome.client.ArrayHomeUIMediator;
import com.mibevan.vcenter2.common.model.MelEvent;
import com.mibevan.vcenter2.common.ui.SortableImage;
import com.mibevan.vcenter2.common.ui.VCenterDialogBox;
import com.mibevan.vcenter2.common.ui.VCenterPagingTableWidget;
import com.mibevan.vcenter2.common.ui.VCenterRightAlignPanel;
import com.mibevan.vcenter2.common.ui.VCenterTooltip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Dialog that loads an array's MEL events in batches, shows them in a sortable paging table, and
 * offers a details pane and a download of the log.
 */
public class MelLogDialog extends VCenterDialogBox {
	
	private final String DETAIL_HEADER_DATE_TIME = "Date/Time: ";
	private final String DETAIL_HEADER_SEQ_NUM = "Sequence number: ";
	private final String DETAIL_HEADER_EVENT_TYPE = "Event type: ";
	private final String DETAIL_HEADER_DESCRIPTION = "Description: ";
	private final String DETAIL_HEADER_CATEGORY = "Event category: ";
	private final String DETAIL_HEADER_ASC_ASCQ = "Event specific codes: ";
	private final String DETAIL_HEADER_COMP_TYPE = "Component type: ";
	private final String DETAIL_HEADER_COMP_LOCATION = "Component location: ";
	private final String DETAIL_HEADER_PRIORITY = "Priority: ";
	private final String DETAIL_HEADER_CONTROLLER = "Logged by: ";
	private final String DETAIL_HEADER_REPEAT_COUNT = "Repeated: ";
	private final String DETAIL_HEADER_RAW_DATA = "Raw data";
	private final boolean DEFAULT_FOR_UNIQUE = false;
	private final boolean FETCH_ITERATIVE = true;
	private final int DEFAULT_TABLE_PAGE_SIZE = 500;

	/**
	 * Describes one table column. The width is used as both the minimum and the preferred width. A
	 * null comparator makes the column unsortable.
	 */
	class ColumnInformation {
		public String title;
		public int width;
		public Comparator<MelEvent> comparator;
		public AbstractColumnDefinition<MelEvent,?> colDef;
		
		ColumnInformation( String title, int width, Comparator<MelEvent> comparator, AbstractColumnDefinition<MelEvent,?> colDef ) {
			this.title = title;
			this.width = width;
			this.comparator = comparator;
			this.colDef = colDef;
		}
	}
	
	/**
	 * The order here is the column index the table reports. Both the table definition and the sort
	 * lookup in the model index this same array, so reordering entries changes which comparator a
	 * header click uses.
	 */
	ColumnInformation [] columns = { 
		new ColumnInformation( "Index", 45, null,
				new AbstractColumnDefinition<MelEvent,String>() {
					public String getCellValue(MelEvent rowValue) {
						return String.valueOf(rowValue.getIndex());
					}
					public void setCellValue(MelEvent rowValue, String cellValue) { }
				}
		),
		new ColumnInformation( "Sequence", 80, 
				new Comparator<MelEvent>() {
					public int compare(MelEvent e1, MelEvent e2) {
						return Long.compare(e1.getSequenceNumber(), e2.getSequenceNumber());
					}
				},
				new AbstractColumnDefinition<MelEvent,String>() {
					public String getCellValue(MelEvent rowValue) {
						return String.valueOf(rowValue.getSequenceNumber());
					}
					public void setCellValue(MelEvent rowValue, String cellValue) { }			
				}
		),
		new ColumnInformation( "Date/Time", 120, 
				new Comparator<MelEvent>() {
					public int compare(MelEvent e1, MelEvent e2) {
						return e1.getTimeStamp().compareTo(e2.getTimeStamp());
					}
				},
				new AbstractColumnDefinition<MelEvent,String>() {
					public String getCellValue(MelEvent rowValue) {
						return  dateFormatter.format(rowValue.getTimeStamp()) + " " + 
								timeFormatter.format(rowValue.getTimeStamp());
					}
					public void setCellValue(MelEvent rowValue, String cellValue) { }				
				}
		),
		new ColumnInformation( "Priority", 50, 
				new Comparator<MelEvent>() {
					public int compare(MelEvent e1, MelEvent e2) {
						return e1.getPriority().compareTo(e2.getPriority());
					}
				},
				new AbstractColumnDefinition<MelEvent,Image>() {
					public Image getCellValue(MelEvent rowValue) {
						// The icon is chosen by isCritical, while sorting on this column uses
						// getPriority.
						return rowValue.isCritical() ? 
								new SortableImage(criticalIcon.getUrl()) : 
									new SortableImage(infoIcon.getUrl());
					}
					public void setCellValue(MelEvent rowValue, Image cellValue) { }				
				}
		),		
		new ColumnInformation( "Component Type", 110, 
				new Comparator<MelEvent>() {
					public int compare(MelEvent e1, MelEvent e2) {
						return e1.getComponentType().compareTo(e2.getComponentType());
					}
				},
				new AbstractColumnDefinition<MelEvent,String>() {
					public String getCellValue(MelEvent rowValue) {
						return rowValue.getComponentType();
					}
					public void setCellValue(MelEvent rowValue, String cellValue) { }				
				}
		),
		new ColumnInformation( "Component Location", 150, 
				new Comparator<MelEvent>() {
					public int compare(MelEvent e1, MelEvent e2) {
						return e1.getLocation().compareTo(e2.getLocation());
					}
				},
				new AbstractColumnDefinition<MelEvent,String>() {
					public String getCellValue(MelEvent rowValue) {
						return rowValue.getLocation();
					}
					public void setCellValue(MelEvent rowValue, String cellValue) { }				
				}
		),
		new ColumnInformation( "Description", 600, 
				new Comparator<MelEvent>() {
					public int compare(MelEvent e1, MelEvent e2) {
						return e1.getDescription().compareTo(e2.getDescription());
					}
				},
				new AbstractColumnDefinition<MelEvent,String>() {
					public String getCellValue(MelEvent rowValue) {
						return rowValue.getDescription();
					}
					public void setCellValue(MelEvent rowValue, String cellValue) { }
				}
		)
	};
	
	/** Width of the dialog */
	int dialogWidth = 800;
	
	/** Height of the dialog */
	int dialogHeight = 400;
	
	/** Date format for displaying events */
	DateTimeFormat dateFormatter;
	/** Date format for details */
	DateTimeFormat detailsDateFormatter;

	/** Time format for displaying events */
	DateTimeFormat timeFormatter;
	
	/** Table for displaying the MEL Events */
	VCenterPagingTableWidget<MelEvent> eventTable;

	/** Critical check box */
	CheckBox criticalCheckBox;
	
	/** Unique check box */
	CheckBox uniqueCheckBox;
	
	/** Details check box */
	CheckBox detailsCheckBox;
	
	/** Automatic update check box */
	CheckBox autoCheckBox;
	
	/** Filter check box */
	CheckBox filterCheckBox;
	
	/** Box to get the max number of events to retrieve */
	ValueSpinner eventCountSpinner;
	
	/** Type of component to filter for */
	ListBox componentTypeListBox;
	
	/** Panel to hold various component locations */
	DeckPanel componentLocationPanel;

	/** Controllers fields */
	ValueSpinner controllerTray;
	ValueSpinner controllerSlot;
	
	/** Disk fields */
	ValueSpinner diskTray;
	ValueSpinner diskSlot;
	
	/** Volume fields */
	TextBox volumeName;
	
	/** Panel that holds the information panel */
	VerticalSplitPanel infoPanel;
	
	/** Horizontal panel holding the table paging controls */
	HorizontalPanel pagingControlsPanel;

	/** Label to show how much of the event data has actually been loaded */
	Label loadedDetails;

	/** Text area used to show the details of the currently selected MEL event */
	TextArea detailsArea;
	
	/** Paging controls for navigating the current table */
	PagingOptions pagingControls;
	
	/** Unique identifier for the array */ 
	String arrayId;
	
	/** Display name for the array */
	String arrayName;
	
	/** Actual size on screen of the dialog manager */
	int finalDialogSize = -1;
	
	/** urls to the array */
	List<String> arrayUrls;
	
	/** Model for the Event table */
	TableModel<MelEvent> eventTableModel;
	
	/** List of MEL Events to display */
	List<MelEvent> eventList;
	
	/** Time we started retrieving the events */
	Date startTime;
	
	/** Time we finished retrieving the events */
	Date endTime;
	
	/** Info Icon */
	protected SortableImage infoIcon;
	
	/** Critical Icon */
	protected SortableImage criticalIcon;
	
	/** Flag for if we are displaying unique events - needed for .repeatCount */
	boolean uniqueShown;
	
	/** Column that the rows are sorted by */
	int sortColumn;
	
	/** Are we sorting by a column in the accending order? */
	boolean sortAccending;
	
	/** Non-secured HTTP port number */
	int httpPortNum = -1;
	
	/** to track whether or not this configuration allows un-secured connections */
	boolean useHttpPortNum = true;
	
	private Label loadedCountLabel;
	private Label availableCountLabel;

	/**
	 * Constructor
	 * 
	 */
	public MelLogDialog( String id, String name, List<String> urls ) {
		
		// Call the base constructor with no auto-hide, and no modal
		super( false, false );
		setStylePrimaryName( "VCenter-DialogBox" );
		
		// The title shows the first URL after "at" and the second, when present, after a slash. An
		// empty list gives just the name.
		setText( "Event Log for " + name + 
				(urls.size() > 0 ? " at " + urls.get(0) : "" ) + 
				(urls.size() > 1 ? "/" + urls.get(1) : "" ) );
		
		// buildGui runs before the formatters below are assigned. The column cells only read the
		// formatters when rows render, and the first table built here is empty.
		buildGui();
		
		setSize( "99%", "100%" );
		
		arrayId = id;
		arrayName = name;
		arrayUrls = urls;
		
		dateFormatter = DateTimeFormat.getShortDateFormat();
		detailsDateFormatter = DateTimeFormat.getLongDateFormat();
		timeFormatter = DateTimeFormat.getMediumTimeFormat();

		// -1 means no column sort has been applied to the current list yet.
		sortColumn = -1;
	}
	
	/**
	 * Build the gui on the dialog 
	 */
	private void buildGui() {
		
		// Use a dock panel to layout the various parts
		DockPanel layoutPanel;
		
		// Create the icon images for the table
		infoIcon = new SortableImage( "images/eventlog_info.png" );
		criticalIcon = new SortableImage( "images/eventlog_critical.png" );
		
		// Main layout for the dialog
		layoutPanel = new DockPanel();

		//////////////////////////////////////////
		//
		// Top Row
		//
		// Panel to hold the controls at the top of the dialog
		DockPanel controlPanel = new DockPanel();
		
		// Panel to hold the filter info panel
		VCenterRightAlignPanel filterPanel;
		
		// Panel to hold the 'update' panel
		VCenterRightAlignPanel updatePanel;
		
		// Labels for various fields
		Label typeLabel;
		Label locationLabel;
		Label updateLabel;
		
		// Button to update the event table with the requested panels
		Button updateButton;
		
		// Horizontal panels for the various additional fields
		HorizontalPanel hp;
		VerticalPanel vp = new VerticalPanel();
		
		// Setup the panel that has the view checkboxes on them
		autoCheckBox = new CheckBox( "Update automatically" );
		VCenterTooltip.addToolTip( autoCheckBox, "Periodically update the display with new events", 1750 );
		
		criticalCheckBox = new CheckBox( "View only critical events" );
		VCenterTooltip.addToolTip( criticalCheckBox, "Only display most recent critical events", 1750 );
		
		uniqueCheckBox = new CheckBox( "View unique events" );
		uniqueCheckBox.setValue( DEFAULT_FOR_UNIQUE );
		VCenterTooltip.addToolTip( uniqueCheckBox, "Filter out repetitive events", 1750 );
		
		detailsCheckBox = new CheckBox( "View details" );
		detailsCheckBox.addClickHandler( new ClickHandler() {
			public void onClick( ClickEvent event ) {
				if( detailsCheckBox.getValue() ) {
					// "100%" collapses the details pane entirely. "50%" shares the height with the
					// table.
					infoPanel.setSplitPosition( "50%" );
				} else {
					infoPanel.setSplitPosition( "100%" );
				}
			}
		});
		VCenterTooltip.addToolTip( detailsCheckBox, "Show a more detailed view of the events", 1750 );

		vp.add( criticalCheckBox );
		vp.add( uniqueCheckBox );
		vp.add( detailsCheckBox );
		
		controlPanel.add( vp, DockPanel.WEST );
		
		// Setup the panel that has the filter info
		filterCheckBox = new CheckBox();
		filterCheckBox.addClickHandler( new ClickHandler() {
			public void onClick( ClickEvent event ) {
				if( filterCheckBox.getValue() ) {
					componentTypeListBox.setEnabled( true );
				} else {
					componentTypeListBox.setEnabled( false );				
				}
			}
		});
		
		typeLabel = new Label( "Filter for component:" );
		locationLabel = new Label( "component location:" );
		componentTypeListBox = new ListBox();
		componentTypeListBox.addItem( "Controller" );
		componentTypeListBox.addItem( "Disk" );
		componentTypeListBox.addItem( "Volume" );
		componentTypeListBox.addClickHandler( new ClickHandler() {
			public void onClick( ClickEvent event ) {
				int sel = componentTypeListBox.getSelectedIndex();
				// Only switch the location deck to a panel it actually holds.
				if( sel < componentLocationPanel.getWidgetCount() ) {
					componentLocationPanel.showWidget( sel );
				}
			}
		});
		
		componentLocationPanel = new DeckPanel();
		// Controller location 
		hp = new HorizontalPanel();
		controllerTray = new ValueSpinner( 1L, 1, 100 );
		controllerTray.getTextBox().setWidth( "28px" );
		controllerSlot = new ValueSpinner( 1L, 1, 100 );
		controllerSlot.getTextBox().setWidth( "28px" );

		hp.add( new Label( "Tray:" ) );
		hp.add( controllerTray );
		hp.add( new Label( "Slot:" ) );
		hp.add( controllerSlot );
		
		componentLocationPanel.add( hp );
		
		// Disk Location
		hp = new HorizontalPanel();
		diskTray = new ValueSpinner( 1L, 1, 100 );
		diskTray.getTextBox().setWidth( "28px" );
		diskSlot = new ValueSpinner( 1L, 1, 100 );
		diskSlot.getTextBox().setWidth( "28px" );

		hp.add( new Label( "Tray:" ) );
		hp.add( diskTray );
		hp.add( new Label( "Slot:" ) );
		hp.add( diskSlot );
		
		// Volume Location
		hp = new HorizontalPanel();
		volumeName = new TextBox();
		volumeName.setWidth( "100px" );

		hp.add( new Label( "Volume Name:" ) );
		hp.add( volumeName );
		
		componentLocationPanel.add( hp );

		filterCheckBox.setValue( false );
		filterPanel = new VCenterRightAlignPanel( filterCheckBox, typeLabel, componentTypeListBox, locationLabel, componentLocationPanel );
		componentLocationPanel.showWidget( 0 );
		
		// Create the panel that has the components to update the table
		updateLabel = new Label( "Retrieve the most recent events:" );
		eventCountSpinner = new ValueSpinner( 100, 1, 8192, 100, 100 );
		eventCountSpinner.getTextBox().setWidth( "40px" );
		
		updateButton = new Button( "Update" );
		updateButton.addClickHandler( new ClickHandler() {
			public void onClick(ClickEvent event) {
				fetchMelEvents();
			}
		});

		updatePanel = new VCenterRightAlignPanel( updateLabel, eventCountSpinner, updateButton );

		vp = new VerticalPanel();
		vp.add(updatePanel);
		
		controlPanel.add( vp, DockPanel.EAST );
		
		controlPanel.setWidth( "100%" );
		
		layoutPanel.add( controlPanel, DockPanel.NORTH );
		
		//
		//////////////////////////////////////////
		
		//////////////////////////////////////////
		//
		// Middle
		eventTable = createTableControl(new ArrayList<MelEvent>());
		
		detailsArea = new TextArea();
		detailsArea.setSize( "100%", "100%" );

		resetDetails();
		
		infoPanel = new VerticalSplitPanel();
		infoPanel.setTopWidget( eventTable );
		infoPanel.setBottomWidget( detailsArea );
		infoPanel.setSize( "100%", dialogHeight + "px" );
		// Start with the details pane hidden, matching the unchecked "View details" box.
		infoPanel.setSplitPosition( "100%" );
		
		
		pagingControls = eventTable.createPagingControls();
		pagingControls.setVisible( false );
		
		vp = new VerticalPanel();
		vp.add( infoPanel );
		
		pagingControlsPanel = new HorizontalPanel();
		pagingControlsPanel.add( new Label( "Loaded " ) );
		loadedCountLabel = new Label( "0" );
		pagingControlsPanel.add( loadedCountLabel );
		pagingControlsPanel.add( new Label( " out of " ) );
		availableCountLabel = new Label( "0" );
		pagingControlsPanel.add( availableCountLabel );
		pagingControlsPanel.add( pagingControls );
		hp.setWidth("100%");		
		
		vp.add( pagingControlsPanel );
		vp.setWidth("100%");
		
		layoutPanel.add( vp, DockPanel.CENTER );

		//
		//////////////////////////////////////////

		//////////////////////////////////////////
		//
		// BOTTOM
		Button saveButton = new Button( "Save as.." );
		saveButton.addClickHandler( new ClickHandler() {
			public void onClick( ClickEvent event ) {
				startSave();
			}
		});

		Button closeButton = new Button( "Close" );
		closeButton.addClickHandler( new ClickHandler() {
			public void onClick( ClickEvent event ) {
				shutdown();
			}
		});

		VCenterRightAlignPanel buttonPanel = new VCenterRightAlignPanel( saveButton, closeButton );
		layoutPanel.add( buttonPanel, DockPanel.SOUTH );
		layoutPanel.setCellHorizontalAlignment( buttonPanel, HasHorizontalAlignment.ALIGN_RIGHT );

		
		//
		////////////////////////////////////////// 
		layoutPanel.setSize( "100%", "100%" );
		
		// Put some room in between elements
		layoutPanel.setSpacing( 8 ); 

		add( layoutPanel );
	}
	
	private void shutdown() {
		hide();
	}
	
	/**
	 * Class that will be used to asynchronously load MEL Events for display
	 *
	 */
	class EventLoader extends Timer implements AsyncCallback<List<MelEvent>> {
		
		/**
		 * The Array Home UI Mediator is used heavily 
		 */
		final ArrayHomeUIMediator uim;
		
		static final int MAX_REQ_SIZE = 128;
		static final int PAUSE_TIME = 32;
		
		/** Total number of events to fetch */
		int totalToFetch;
		
		/** How many events we will request at a time */
		int requestedNumber;
		
		/** Number of events actually retrieved so far */
		int fetchedCount = 0;
		
		/** Critical events */
		boolean critical;
		
		/** Unique events */
		boolean unique;
		
		boolean cancelFlag = false;
		
		Date startTime;
		Date endTime;
		Date entireStartTime;
		Date loadEndTime;
		Date tableBuildTime;
		
		/** Flag indicating if the array should be filled iteratively */
		boolean fetchIterative;

		/** The new table that will be filled by the loader */
		VCenterPagingTableWidget<MelEvent> table;
		
		/** Indicate that the fetch is complete */
		boolean fetchComplete;
		
		List<MelEvent> events;
		
		HandlerRegistration pageHandlerRegistration;
				
		/** Constructor 
		 * 
		 * @param eventsToFetch total number of events to fetch
		 * @param critical if we should fetch critical events
		 * @param unique if we should fetch unique events
		 */
		public EventLoader( int eventsToFetch, boolean critical, boolean unique ) {
			// Make this loader manage it's own responsibilities
			uim = ArrayHomeUIMediator.getInstance();
			
			// Save the arguments
			totalToFetch = eventsToFetch;
			this.critical = critical;
			this.unique = unique;
			
			// Indicate that the fetch is not complete
			fetchComplete = false;
			
			// Create a list to hold it all
			events = new ArrayList<MelEvent>();
			
			// Record the start time
			entireStartTime = new Date();
			
			// Allocate a new table
			table = createTableControl( events );
			
			// Set the iterative fetching preference level; unique events cannot be fetched from a
			// sequence number on, so they come in one request
			fetchIterative = FETCH_ITERATIVE && !( unique && !critical );
			
			// Reset so the first sort request on the new list actually sorts it, instead of
			// assuming an order left over from the previous table.
			sortColumn = -1;
			
			// Perform the initial fetch
			fetchEvents();
		}
		
		/**
		 * Run method for the timer
		 */
		public void run() {
			fetchEvents();
		}
		
		private void fetchEvents() {
			// Get the number to request this pass if we are indeed iterating
			if( fetchIterative ) {
				// Ask for what remains, capped at MAX_REQ_SIZE. For example, 300 events are
				// requested as 128, 128, then 44.
				requestedNumber = totalToFetch - fetchedCount;
				if( requestedNumber > MAX_REQ_SIZE ) {
					requestedNumber = MAX_REQ_SIZE;
				}
			} else {
				// Get all of it
				requestedNumber = totalToFetch;
			}
			
			long seqNum = -1;
			
			// The first request passes -1. Later requests continue below the last, oldest event
			// received, so batches arrive newest first and are appended in that order.
			if( events.size() > 0 ) {
				// Get the sequence number of the oldest event
				seqNum = events.get( events.size() - 1 ).getSequenceNumber();
				
				// Decrement seqnum because it appears to get the seqnum equal or older
				//   and we already have the one here so we need to skip it
				seqNum--;
			} 
			
			startTime = new Date();
			
			// Fetch the total available number of events in the background
			uim.getArrayHomeService().getAvailableEventCount( arrayId, new AsyncCallback<Integer>() {
				public void onFailure(Throwable error) {
				}
				public void onSuccess(Integer count) {
					availableCountLabel.setText( count.toString() );					
				}
			});
			// Critical and plain requests page by seqNum. The unique request takes only a count.
			if( critical ) {
				uim.getArrayHomeService().getCriticalMelEvents( arrayId, seqNum, requestedNumber, unique, this );
			} else {
				if( unique ) {
					uim.getArrayHomeService().getUniqueMelEvents( arrayId, requestedNumber, this );
				} else {
					uim.getArrayHomeService().getMelEvents( arrayId, seqNum, requestedNumber, this );
				}
			}			
		}

		/**
		 * We got an error loading the data. Events already gathered are displayed; otherwise nothing is
		 */
		public void onFailure( Throwable error ) {
			// Without gathered events the wait indicator is cleared, but the table is not replaced,
			// so the previous results stay on screen.
			System.out.println( "Received error: " + error );
			error.printStackTrace();
			
			if( !events.isEmpty() ) {
				Window.alert( "Only " + fetchedCount + " events could be retrieved: " + error.getMessage() );
				onSuccess( new ArrayList<MelEvent>() );
				return;
			}
			
			// Record the end time
			endTime = new Date();
	
			// Take the busy dialog off
			ArrayHomeUIMediator.getInstance().turnOffWait();
		}

		/**
		 * New data has arrived, process it.  We're done if, The whole request has been filled or the last request asynchronously came back with nothing
		 *   Otherwise setup a timer to ask for the next batch of data in a bit
		 */
		public void onSuccess( List<MelEvent> fetched ) {
			// Save the events fetched on this call
			events.addAll( fetched );
			
			// fetchedCount tracks the total across batches. requestedNumber is only this batch's
			// size.
			fetchedCount += fetched.size();
			
			// Record the end time
			endTime = new Date();
			
			System.out.println("Time to fetch " + fetched.size() + " events from " + ": " + 
					(endTime.getTime() - startTime.getTime()) );
						
			// Are we done yet?
			if( fetched.size() == 0 // No more events on the server
					|| fetched.size() < requestedNumber // Fetched all we could this time 
					|| fetchedCount >= totalToFetch 	// Fetched enough
					|| cancelFlag ) {					// Canceled, so return what we got
				
				// Yup. Load up the table
				loadEndTime = new Date();
				fetchComplete = true;
				// The dialog's eventList, this loader's list and the new table's model are one
				// list object, so sorting in the model reorders all of them.
				eventList = events;
				uim.setWaitMsg( "Displaying " + fetchedCount + " events, please wait." );
				
				loadedCountLabel.setText( String.valueOf( eventList.size() ) );
				
				tableBuildTime = new Date();
				
				// Assign the proper index of the events
				for( int idx=0; idx<eventList.size(); idx++ ) {
					eventList.get( idx ).setIndex( idx );
				}
				
				// Add the table to the info panel
				eventTable = table;
				
				// Add a handler to when the page change so we can shutdown the wait dialog
				pageHandlerRegistration = table.addPageLoadHandler( new PageLoadHandler() {
					public void onPageLoad( PageLoadEvent event ) {
						// Taketh off the wait dialog
						ArrayHomeUIMediator.getInstance().turnOffWait();
						
						Date displayTime = new Date();
						System.out.println( "Time to fetch " + events.size() + " events: " + 
								(loadEndTime.getTime() - entireStartTime.getTime()) + "  Build Time:" + 
								(tableBuildTime.getTime() - loadEndTime.getTime()) + "  Display Time:" + 
								(displayTime.getTime() - tableBuildTime.getTime() ) + "  Overall Time:" + 
								(displayTime.getTime() - entireStartTime.getTime() ));
					}
				});
				infoPanel.setTopWidget( table );
				
				// Update the paging controls
				pagingControlsPanel.remove( pagingControls );
				
				pagingControls = table.createPagingControls();
				pagingControlsPanel.add( pagingControls );

				// If there are a large number of items, only show so many at a time
				if( eventList.size() > DEFAULT_TABLE_PAGE_SIZE ) {
					table.setPageSize( DEFAULT_TABLE_PAGE_SIZE );
				} else {
					// Update the number of pages to show the remaining correctly to avoid extra page scrolling
					//   this really should be done by the table automagically....
					table.setPageSize( eventList.size() );
					
					// They have all been shown so just disable the navigation
					pagingControls.setVisible( false );
				}
				
				// Update the display
				table.gotoFirstPage();
				table.fillWidth();				
				
				// If we haven't figure out the right width, then do so now
				if( finalDialogSize == -1 ) {
					// Compute the right size of the dialog now
					finalDialogSize = infoPanel.getOffsetWidth() + 20;
					
					// Set the new size with some extra space
					setSize( finalDialogSize + "px", "100%" );
				}
			} else {
				uim.setWaitMsg("Retrieved " + fetchedCount + " out of " + totalToFetch );
				
				// A little breathing room between requests
				//   this makes the server more responsive to other requests
				schedule( PAUSE_TIME );
			}
		}

		/**
		 * Stop the repeated timer event,  but let the already in process event come back
		 */
		public void cancelFetch() {
			// The flag makes a response still in flight finish the load with what has been
			// gathered. cancel() stops a pending pause from issuing another request.
			cancelFlag = true;
			this.cancel();
		}

		/**
		 * Placeholder for future optimized display logic needed
		 */
		public void performDisplay() {
		}
	}
	
	/**
	 * Extends the base show call to fetch MelEvents before showing the dialog
	 */
	public void show() {
		// Events are fetched only on the transition to visible, so calling show on an open dialog
		// does not start another loader.
		if( !super.isShowing() ) {
			super.show();
			
			fetchMelEvents();
		}
	}
	
	/**
	 * Asynchronously call out to get the MEL Events
	 */
	private void fetchMelEvents() {
		final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
		
		// Figure out how many events to get
		String countString = eventCountSpinner.getTextBox().getValue();
		// Throws NumberFormatException if the spinner text is not a whole number.
		int numberToGet = Integer.valueOf( countString );

		boolean critical = criticalCheckBox.getValue();
		
		// Tell the user what is happening
		uim.turnOnWait( "Retrieving " + numberToGet + " MEL events" ); 		

		// Recorded at fetch time so the details pane shows repeat counts only for data loaded as
		// unique, even if the box is toggled afterwards.
		uniqueShown = uniqueCheckBox.getValue();
		
		// Use the eventloader now to retrieve it all
		new EventLoader( numberToGet, critical, uniqueShown );
	}

	/**
	 * Clear the old contents of the table, and set to a new size (basically delete current contents)
	 * 
	 * @param table table to clear
	 * @param s new size for the table
	 */
	protected void setDisplayTableSize(VCenterPagingTableWidget<MelEvent> table, int s) {

		// Save the time we started clearing the table
		Date start = new Date();
		
		// Clear out the old table data -- if it is NOT already setup for the right size
		if( table.getRowCount() != s ) {
			// Tell the table how big it will now be
			table.setRowCount( s );
		}

		// Record the time after clearing
		Date endClear = new Date();

		// Make sure the details view is reset to the initial text
		resetDetails();

		System.out.println( "Table clear time:" + (endClear.getTime() - start.getTime() ) + "ms") ;
	}
		
	/**
	 * Build the display string information for a particular MEL Event
	 * 
	 * @param me event to build the string for
	 */
	protected void showDetails(MelEvent me) {
		final String NL = "\n";
		final String TAB = "\t";
		
		String str = ""; 
		
		str += DETAIL_HEADER_SEQ_NUM + TAB;
		str += me.getSequenceNumber();
		
		str += NL + DETAIL_HEADER_DATE_TIME + TAB;
		str += detailsDateFormatter.format( me.getTimeStamp() ) + 
				" " + timeFormatter.format( me.getTimeStamp() );
		
		str += NL + DETAIL_HEADER_EVENT_TYPE + TAB;
		str += me.getEventType();
		
		str += NL + DETAIL_HEADER_CATEGORY + TAB;
		str += me.getEventCategory();

		str += NL + DETAIL_HEADER_PRIORITY + TAB;
		str += me.getPriority();

		str += NL + DETAIL_HEADER_DESCRIPTION + TAB;
		str += me.getDescription();
		
		str += NL + DETAIL_HEADER_ASC_ASCQ + TAB;
		str += me.getAsc();

		str += NL + DETAIL_HEADER_COMP_TYPE + TAB;
		str += me.getComponentType();
		
		str += NL + DETAIL_HEADER_COMP_LOCATION + TAB;
		str += me.getLocation();

		str += NL + DETAIL_HEADER_CONTROLLER + TAB;
		str += me.getSourceController();

		// Repeat counts are only shown for events loaded in unique mode.
		if( uniqueShown ) {
			str += NL + DETAIL_HEADER_REPEAT_COUNT + TAB;
			str += me.getRepeatCount();
		}
		
		detailsArea.setText( str );
	}

	/**
	 * Basic text that framed what some of the wording in the dialog means before something else is selected
	 */
	protected void resetDetails() {
		detailsArea.setText( "Please select an event to display it's details." );
	}
	
	/**
	 * Start the log save process by make a request to ask for the portnumber for non-https connections
	 */
	protected void startSave() {
		// -1 means the port has not been asked for yet. After a failed request or a -1 reply,
		// useHttpPortNum stays false, so later saves skip the request and use the original base.
		if( httpPortNum == -1 && useHttpPortNum ) {
			ArrayHomeUIMediator.getInstance().getArrayHomeService().getUnsecuredPortNum(new AsyncCallback<Integer>() {
				@Override
				public void onFailure(Throwable error) {
					useHttpPortNum = false;

					performSave();
				}
				@Override
				public void onSuccess(Integer port) {
					httpPortNum = port.intValue();
					
					// If we didn't actually get a port number back, then disable using this
					if( httpPortNum == -1 ) {
						useHttpPortNum = false;
					}
					
					performSave();
				}
			});
		} else {
			performSave();
		}	
	}
	
	/**
	 * Save the current dialog contents as a file
	 */
	protected void performSave() {
		// Figure out how many events to get
		String countString = eventCountSpinner.getTextBox().getValue();
		// The download re-requests the events from the server using the current control values,
		// not the rows already loaded in the table.
		int numberToGet = Integer.valueOf( countString );
		
		boolean unique = uniqueCheckBox.getValue();
		boolean critical = criticalCheckBox.getValue();
		
		// Set the window options
		String features = "menubar=no,location=no,resizable=yes,scrollbars=yes,status=no,toolbar=false,width=2,height=1";
		
		// Get this module's base url
		String origBase = GWT.getModuleBaseURL();
		String modName = GWT.getModuleName();
		
		// strip off the module name and slash
		origBase = origBase.substring( 0, origBase.length() - modName.length() - 1 );
		
		// Fix the portnumber if possible
		String base;
		if( useHttpPortNum ) {
			// The port, if any, is the part after the last colon of the host section, running up to
			// the next slash. Without an explicit port one is inserted before that slash.
			int hostStart = origBase.indexOf( "//" ) + 2;
			int slashLoc = origBase.indexOf( "/", hostStart );
			int portStart = origBase.lastIndexOf( ":", slashLoc );
			if( portStart < hostStart || portStart < origBase.lastIndexOf( "]", slashLoc ) ) {
				portStart = slashLoc;
			}
			base = origBase.substring( 0, portStart ) + ":" + httpPortNum + origBase.substring( slashLoc );
			// Switch to the non-secured protocol
			base = base.replace( "https", "http" );
		} else {
			base = origBase;
		}
		
		// Open the new window
		try {
			// The download endpoint receives the array id, the critical and unique flags, and the
			// event count as query parameters.
			Window.open( base + "melEventDownload?array=" + arrayId + "&critical=" + critical + 
					"&unique=" + unique + "&num=" + numberToGet, "", features );
		} catch( Exception ex ) {
			System.out.println( "Caught exception durring MEL log save " + ex ) ;
			ex.printStackTrace();
		}
	}
	
	/**
	 * Create the MEL Event Table
	 * 
	 * @return The new MEL Event Table
	 */
	private VCenterPagingTableWidget<MelEvent> createTableControl(List<MelEvent> events) {
		// Setup the table model we are going to hand the perspectives
		MelEventTableModel model = new MelEventTableModel( events );
		
		// Setup a table def, and sort it out
		TableDefinition<MelEvent> td = createTableDefinition();
		
		// Get the table headers
		String[] columnHeaders = new String[columns.length];
		for( int i=0; i<columns.length; i++ ) {
			columnHeaders[i] = columns[i].title;
		}
		
		// Create the table
		final VCenterPagingTableWidget<MelEvent> table = new VCenterPagingTableWidget<MelEvent>( model, td, columnHeaders );
		
		// Configure the table
		table.setSortPolicy( AbstractScrollTable.SortPolicy.SINGLE_CELL );
		
		for( int c=0; c<columns.length; c++ ) {
		}
		
		// Setup a row selection handler to help display the right info
		table.addRowSelectionHandler( new RowSelectionHandler() {
			public void onRowSelection(RowSelectionEvent event) {
				// Let's checkt the selected rows
				Set<TableEvent.Row> selectedRows = event.getSelectedRows();
				// With several rows selected, only the first one returned by the set's iterator is
				// detailed.
				if( ! selectedRows.isEmpty() ) {
					// Get the first selected row
					int selRow = selectedRows.iterator().next().getRowIndex();
					
					// Go ahead and display it's details
					showDetails( table.getRowValue( selRow ) );
				}
			} 
		});
		
		// Setup the message the table should show when it is empty
		table.setEmptyTableMessage( "No MEL Events Available." );
		
		return table;
	}
	
	/**
	 * Create the table definition that defines the appearance and styling for the MEL Event Table
	 * 
	 * @return The table definition created
	 */
	private TableDefinition<MelEvent> createTableDefinition() {
		DefaultTableDefinition<MelEvent> tableDef = new DefaultTableDefinition<MelEvent>();
		
		// Setup a row renderer to have alternating rows
		String[] rowColors = new String[] { "#FFFFDD", "#EEEEEE" };
		DefaultRowRenderer<MelEvent> rowRenderer = new DefaultRowRenderer<MelEvent>( rowColors );
		tableDef.setRowRenderer( rowRenderer );
		
		// Loop through the above columns list to create the columns definitions
		for( int c=0; c<columns.length; c++ ) {
			columns[c].colDef.setMinimumColumnWidth( columns[c].width );
			columns[c].colDef.setPreferredColumnWidth( columns[c].width );
			// Index has no comparator, so it can never become the primary sort column, and the
			// lookup of columns[...].comparator in requestRows never reaches a null comparator.
			columns[c].colDef.setColumnSortable( columns[c].comparator != null );
			columns[c].colDef.setColumnTruncatable( false );

			// Add the configured column definition
			tableDef.addColumnDefinition( columns[c].colDef );
		}
		
		return tableDef;
	}

	/**
	 * Table Model for the vCenter MEL Event table
	 *
	 */
	class MelEventTableModel extends MutableTableModel<MelEvent> {
		List<MelEvent> eventList;
		int startRow;
		int numRows;
		int curRow;
		
		MelEventTableModel() {
			eventList = new ArrayList<MelEvent>();
		}
		
		MelEventTableModel( List<MelEvent> events ) {
			eventList = events;
		}
		
		public void requestRows(final TableModelHelper.Request request, final TableModel.Callback<MelEvent> callback) {
			// Get the current sort order and data range requested
			final int startRow = request.getStartRow();
			// -1 from the request means all rows.
			final int numRows = (request.getNumRows() != -1) ? request.getNumRows() : eventList.size();

			// The iterator reads eventList lazily, so rows handed out after a deferred sort come
			// from the reordered list. It stops at the requested range or the list end, whichever
			// comes first, and next() returns null past the end.
			final Iterator<MelEvent> iterator = new Iterator<MelEvent>() {
				int pos = startRow;
				public boolean hasNext() { return	(pos < startRow + numRows) && (pos < eventList.size() ); }
				public MelEvent next() { return hasNext() ? eventList.get( pos++ ) : null; }
				public void remove() { }
			};

			final TableModelHelper.Response<MelEvent> result = new TableModelHelper.Response<MelEvent>() {
				public Iterator<MelEvent> getRowValues() { return iterator; }
			};

			// Check the primary sort column - see if something changed
			final TableModelHelper.ColumnSortList sortList = request.getColumnSortList();
			final int primarySortColumn = sortList.getPrimaryColumn();
			Timer timer = null;
			// A change of column sorts ascending with that column's comparator (a newly clicked
			// column is requested ascending). Otherwise a requested direction that differs from the
			// recorded one reverses the list, which is only the requested order because the list
			// is already sorted on that column.
			if( primarySortColumn != -1 ) {
				// Perform the sort request now
				final TableModelHelper.ColumnSortInfo primarySortInfo = sortList.getPrimaryColumnSortInfo();
				if( sortColumn != primarySortColumn ) {
					ArrayHomeUIMediator.getInstance().turnOnWait( "Sorting Table for " + columns[primarySortColumn].title + " column" );
					// The sort runs on a timer so the wait message can be shown before the list is
					// reordered. The callback is answered from the timer.
					timer = new Timer() {
						public void run() {
							Collections.sort( eventList, columns[primarySortColumn].comparator );
							sortColumn = primarySortColumn;
							sortAccending = true;

							// Redo the index numbers
							for( int i=0; i<eventList.size();i++ ) {
								eventList.get(i).setIndex(i);
							}

							callback.onRowsReady( request, result );
							ArrayHomeUIMediator.getInstance().turnOffWait();
						}
					};
					// 125 ms delay before sorting.
					timer.schedule( 125 );
				}
				else if( primarySortInfo.isAscending() != sortAccending ) {					
					ArrayHomeUIMediator.getInstance().turnOnWait( "Reversing order for " + columns[primarySortColumn].title + " column" );
					timer = new Timer() {
						public void run() {
							Collections.reverse( eventList );
							sortAccending = primarySortInfo.isAscending();
							
							// Redo the index numbers
							for( int i=0; i<eventList.size();i++ ) {
								eventList.get(i).setIndex( i );
							}

							callback.onRowsReady( request, result );
							ArrayHomeUIMediator.getInstance().turnOffWait();
						}
					};
					timer.schedule( 125 );
				}
			}
			
			// If we didn't kick off a sort and delay the callback, then make it now
			if( timer == null ) {
				callback.onRowsReady( request, result );			
			}
		}
		
		public List<MelEvent> getEventList() {
			return eventList;
		}
		public int getRowCount() {
			return eventList.size();
		}
		
		// These methods are not needed
		@Override
		protected boolean onRowInserted(int beforeRow) { return false; }
		@Override
		protected boolean onRowRemoved(int row) { return false; }
		@Override
		protected boolean onSetRowValue(int row, MelEvent rowValue) { return false; }
	}
}
