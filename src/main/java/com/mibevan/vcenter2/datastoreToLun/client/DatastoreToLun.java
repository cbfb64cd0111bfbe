/*
 * Runs a GWT page that asks the server to start a datastore-to-LUN mapping job, polls the job's
 * status, then fetches the result and shows it as a scrollable table. onModuleLoad sends the start
 * request, builds the widgets and creates the status monitor. The start callback stores the
 * request id in m_requestId, and the monitor's timer polls with it. When the status reports
 * Finished, getResults fetches a map of datastores, then extents, then array-side data into
 * m_dataModel. displayMapping turns each datastore and extent pair into one row, in the column
 * order the selected view radio button picks. The Refresh button clears the id and runs the same
 * cycle again, and the radio buttons only redraw from the cached model.
 */
package com.mibevan.vcenter2.datastoreToLun.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.gen2.logging.handler.client.SimpleLogHandler;
import com.google.gwt.gen2.logging.shared.Log;
import com.google.gwt.gen2.logging.shared.LogFormatter;
import com.google.gwt.gen2.logging.shared.SmartLogHandler;
import com.google.gwt.gen2.table.client.FixedWidthFlexTable;
import com.google.gwt.gen2.table.client.FixedWidthGrid;
import com.google.gwt.gen2.table.client.ScrollTable;
import com.google.gwt.gen2.table.client.SelectionGrid;
import com.google.gwt.gen2.table.override.client.FlexTable;
import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DockPanel;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.RadioButton;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.mibevan.vcenter2.common.model.MappableObject;
import com.mibevan.vcenter2.common.model.RaidLevel;
import com.mibevan.vcenter2.common.model.SnapShotStatus;
import com.mibevan.vcenter2.common.model.Snapshot;
import com.mibevan.vcenter2.common.model.Volume;
import com.mibevan.vcenter2.common.model.VolumeStatus;
import com.mibevan.vcenter2.common.ui.DefaultWaitableMainContainer;
import com.mibevan.vcenter2.common.ui.VCenterBrandedStrings;
import com.mibevan.vcenter2.common.ui.VCenterDialogBox;
import com.mibevan.vcenter2.common.ui.VCenterImageLabel;
import com.mibevan.vcenter2.common.vmware.VCenterContext;
import com.mibevan.vcenter2.security.client.ISecurity;
import com.mibevan.vcenter2.security.client.ISecurityAsync;
import com.mibevan.vcenter2.security.client.User;

import java.util.HashMap;

/**
 * Entry point and main container in one object: the superclass owns the wait display that the
 * status monitor switches on and off, and this class owns the tables, the cached model and the
 * request id that the callbacks share.
 */
public class DatastoreToLun extends DefaultWaitableMainContainer implements EntryPoint {
    /**
     * Client proxy for the mapping service, made by GWT deferred binding; every call on it is
     * asynchronous and answers through an AsyncCallback.
     */
    private final DatastoreToLunServiceAsync   dsToLunService = (DatastoreToLunServiceAsync)GWT.create(DatastoreToLunService.class);  
    
    protected final ISecurityAsync         securityService = (ISecurityAsync)GWT.create(ISecurity.class);  
    protected static final DatastoreToLunResource   datastoreToLunResource = (DatastoreToLunResource)GWT.create(DatastoreToLunResource.class);
    protected static VCenterBrandedStrings   brandedResource = (VCenterBrandedStrings)GWT.create(VCenterBrandedStrings.class);

    private static final String SERVER_ERROR = "An error occurred while "
            + "attempting to contact the server. Please check your network "
            + "connection and try again.";

    /**
     * Header labels come from resource bundles and are used both as visible header text and as
     * keys in the column maps, so two labels that resolve to the same string would share one map
     * entry.
     */
    private static final String CH_DATASTORE = datastoreToLunResource.columnDatastore();
    private static final String CH_DSSTATUS = datastoreToLunResource.columnDsStatus();
    private static final String CH_ESXHOST = datastoreToLunResource.columnEsxHost();
    private static final String CH_ESXHBA = datastoreToLunResource.columnEsxHba();
    private static final String CH_ARRAY = brandedResource.ds2lun_columnArray();
    private static final String CH_VOLUME = brandedResource.ds2lun_columnVolume();
    private static final String CH_HOSTGROUP = datastoreToLunResource.columnHostGroup();
    private static final String CH_LUN = datastoreToLunResource.columnLun();
    private static final String CH_RAIDLEVEL = datastoreToLunResource.columnRaidLevel();
    private static final String CH_CAPACITY = datastoreToLunResource.columnVolCapacity();
    private static final String CH_FREESPACE = datastoreToLunResource.columnFreeSpace();
    private static final String CH_EXTENT = datastoreToLunResource.columnExtent();
    private static final String CH_EXTENTTYPE = datastoreToLunResource.columnExtentType();
    private static final String CH_PATHCOUNT = datastoreToLunResource.columnPathCount();
    
    /**
     * Order of this array sets the column index in the datastore view: CH_DATASTORE is column 0,
     * CH_LUN column 3 and CH_FREESPACE column 12, all 13 columns.
     */
    private static final String[] columnHeadersDatastore = {
        CH_DATASTORE, 
        CH_EXTENT,
        CH_EXTENTTYPE,
        CH_LUN, 
        CH_DSSTATUS, 
        CH_PATHCOUNT,
        CH_ESXHOST,
        CH_ARRAY,
        CH_VOLUME,
        CH_HOSTGROUP,
        CH_RAIDLEVEL,
        CH_CAPACITY,
        CH_FREESPACE
        
    };
    /**
     * Same 13 labels in the order for the volume view: CH_VOLUME is column 0, CH_DATASTORE column
     * 10 and CH_FREESPACE column 12.
     */
    private static final String[] columnHeadersVolume = {
        CH_VOLUME,
        CH_ARRAY,
        CH_HOSTGROUP, 
        CH_LUN, 
        CH_CAPACITY,
        CH_RAIDLEVEL,
        CH_PATHCOUNT,
        CH_EXTENTTYPE,
        CH_ESXHOST,
        CH_EXTENT,
        CH_DATASTORE, 
        CH_DSSTATUS, 
        CH_FREESPACE,
        
    }; 
    /**
     * Label-to-index maps built in the constructor; displayMapping writes every cell through one
     * of them, so the same fill code serves both column orders.
     */
    private HashMap<String, Integer > columnMapDatastore;
    private HashMap<String, Integer > columnMapVolume;
    
    /**
     * These three are replaced on each displayMapping call; the ScrollTable wraps the header table
     * and the data grid as a pair.
     */
    protected FixedWidthFlexTable headerTable;
    protected FixedWidthGrid dataTable;
    protected ScrollTable dsToLunMappingTable;
    
    DockPanel contentBasePanel;
    protected Button refreshButton;
    RadioButton datastoreView;
    RadioButton volumeView;
    
    /**
     * Template images; each table cell gets a new Image made from one of these URLs, so no
     * template widget is ever placed in the table.
     */
    protected Image   normalIcon;
    protected Image   warningIcon;
    protected Image   alarmIcon;
    protected Image   infoIcon;
    protected Image   unknownIcon;
    protected Image   volumeOptimalIcon;
    protected Image   volumeDegradedIcon;
    protected Image   volumeFailedIcon;
    protected Image   volumeOfflineIcon;
    protected Image   snapshotOptimalIcon;
    protected Image   snapshotFailedIcon;
    protected Image   snapshotDisabledIcon;
    protected Image   snapshotOfflineIcon;
    
    /**
     * Created at the end of onModuleLoad; the callbacks check it for null before closing it.
     */
    protected DatastoreToLunStatusMonitor   m_statusDialog;
    protected TextBox  filterTextField;
    protected ListBox  filterMenu;
    protected Button   clearButton;
    protected Label    filterLabel;
    
    protected VCenterContext  mContext;
    protected User            m_user;
    /**
     * Datastore, then extent, then array-side data; null before the first successful fetch and
     * after a failed one, and displayMapping draws nothing while it is null.
     */
    protected HashMap<DatastoreMappingInfo, HashMap<Extent, ArraySideData>> m_dataModel;
    
    /**
     * Passes "myroot" to the superclass, the same element id onModuleLoad later looks up in
     * RootPanel, then fills both column maps, installs logging and loads the icon templates.
     */
    public DatastoreToLun() {
        super("myroot");
        int i;
        columnMapDatastore = new HashMap<String, Integer> (columnHeadersDatastore.length);
        for (i = 0; i < columnHeadersDatastore.length; i++) {
            columnMapDatastore.put(columnHeadersDatastore[i], new Integer( i ));
        }
        columnMapVolume = new HashMap<String, Integer> (columnHeadersVolume.length);
        for (i = 0; i < columnHeadersVolume.length; i++) {
            columnMapVolume.put(columnHeadersVolume[i], new Integer( i ));
        }
        // The HTML formatter is why several log messages carry <br> tags instead of relying on
        // newlines.
        Log.addLogHandler(new SmartLogHandler() {
            protected void ensureLogHandler() {
              setLogHandler(new SimpleLogHandler(LogFormatter.HTML));
            }
          });

        GWT.getModuleBaseURL();
        normalIcon = new Image(datastoreToLunResource.iconStatusNormal());
        warningIcon = new Image(datastoreToLunResource.iconStatusWarning());
        alarmIcon = new Image(datastoreToLunResource.iconStatusAlarm());
        infoIcon = new Image(datastoreToLunResource.iconStatusInfo());
        unknownIcon = new Image(datastoreToLunResource.iconStatusUnknown());
        volumeOptimalIcon = new Image(datastoreToLunResource.iconVolumeOptimal());
        volumeDegradedIcon = new Image(datastoreToLunResource.iconVolumeDegraded());
        volumeFailedIcon = new Image(datastoreToLunResource.iconVolumeFailed());
        volumeOfflineIcon = new Image(datastoreToLunResource.iconVolumeOffline());
        snapshotOptimalIcon = new Image(datastoreToLunResource.iconSnapshotOptimal());
        snapshotOfflineIcon = new Image(datastoreToLunResource.iconSnapshotOffline());
        snapshotFailedIcon = new Image(datastoreToLunResource.iconSnapshotFailed());
        snapshotDisabledIcon = new Image(datastoreToLunResource.iconSnapshotDisabled());
    }
    
    /**
     * Reply to startDatastoreToLunMapping, shared by first load and Refresh; a null id counts as
     * failure just like an exception.
     */
    AsyncCallback<Long> startDataCollectionCallback = new AsyncCallback<Long>() {
        public void onFailure(Throwable caught) {
            Log.severe("Received Exception staring datastoreToLunMapping.\n");
            Log.severe("Exception caught: \n" + caught + "\n");
            handleErrorSituation(datastoreToLunResource.datastoreRetrievalFailed());
        }

        public void onSuccess(Long result) {
            if (result != null ) {
                // GWT runs callbacks only after the current event code returns, so this always
                // lands after onModuleLoad has created the monitor; polls before this point are
                // skipped because the id is still null.
                m_requestId = result;
                Log.info("Kicked off request for mapping information for request " + m_requestId);
            } else {
                Log.warning("\nEmpty results returned.\n");
                handleErrorSituation(datastoreToLunResource.datastoreRetrievalFailed());
            }
        }
    };
    /**
     * Current server request id; null from a Refresh click until the new start reply arrives.
     */
    Long   m_requestId;
    
    /**
     * The session id, service URL and object reference come from the page URL's query parameters;
     * a missing parameter reaches VCenterContext as null.
     */
    public void onModuleLoad() {
        m_user = null;
        Log.info("Datastore To Lun map loading: <br>");
        Log.info("URL -- " + Window.Location.getHref() + "<br>");
        mContext = new VCenterContext(
                Window.Location.getParameter("sessionId"),
                Window.Location.getParameter("serviceUrl"),
                Window.Location.getParameter("moref")
                );
        Log.info("Context Info -- "+ mContext.toString() + "<br>");
        
        // The job starts before any widget exists; its reply cannot be handled until this method
        // returns, by which time the monitor below exists.
        dsToLunService.startDatastoreToLunMapping(mContext,
                startDataCollectionCallback);
        
        DockPanel basePanel = new DockPanel();
        // Start with the datastore view's header and data tables
        headerTable = createDatastoreHeaderTable(columnHeadersDatastore);
        dataTable = createDataTable(columnHeadersDatastore);
        

        dsToLunMappingTable = new ScrollTable(dataTable, headerTable);
        // Both radio buttons share the group name "view", so selecting one clears the other;
        // either click redraws from m_dataModel without a server call.
        datastoreView = new RadioButton("view", "Datastore View");
        datastoreView.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent arg0) {
                displayMapping();
            }
        });
        String vvText = brandedResource.ds2lun_volumeview();
        volumeView = new RadioButton("view", vvText);
        volumeView.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent arg0) {
                displayMapping();
            }
        });
        datastoreView.setValue(true);
        HorizontalPanel viewPanel = new HorizontalPanel();
        viewPanel.add(datastoreView);
        viewPanel.add(volumeView);
        
        refreshButton = new Button(datastoreToLunResource.refreshButtonText());
        refreshButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                // Clearing the id first keeps the poller from asking about the old request until
                // the new id arrives; start() switches the wait display back on and reschedules
                // polling.
                m_requestId = null;
                dsToLunService.startDatastoreToLunMapping(mContext, startDataCollectionCallback);
                m_statusDialog.start();
            }
        });
        refreshButton.setStylePrimaryName("VCenter-LinkButton");
        
        DockPanel controlPanel = new DockPanel();
        controlPanel.add(viewPanel, DockPanel.WEST);
        controlPanel.add(refreshButton, DockPanel.EAST);
        controlPanel.setCellHorizontalAlignment(viewPanel, HasHorizontalAlignment.ALIGN_LEFT);
        controlPanel.setCellHorizontalAlignment(refreshButton, HasHorizontalAlignment.ALIGN_RIGHT);
        controlPanel.setWidth("100%");
        
        
        contentBasePanel = new DockPanel();

        // Control row across the top, table in the centre taking the remaining height.
        contentBasePanel.add(controlPanel, DockPanel.NORTH);
        contentBasePanel.setCellWidth(controlPanel, "100%");
        
        contentBasePanel.add(dsToLunMappingTable, DockPanel.CENTER);
        contentBasePanel.setCellHeight(dsToLunMappingTable, "100%");
        contentBasePanel.setSize("100%", "100%");
        contentBasePanel.setSpacing(8);
        
        basePanel.add(contentBasePanel, DockPanel.CENTER);
        basePanel.setCellWidth(contentBasePanel, "100%");
        basePanel.setCellHeight(contentBasePanel, "100%");
        basePanel.setCellVerticalAlignment(contentBasePanel, HasVerticalAlignment.ALIGN_BOTTOM);
        basePanel.setSize("100%", "95%");
        
        RootPanel.get("myroot").add(basePanel);

        // The monitor's constructor starts polling and the wait display right away.
        m_statusDialog = new DatastoreToLunStatusMonitor();
        
        // Page scrolling is turned off; the ScrollTable scrolls the rows itself.
        Window.enableScrolling(false);
        
        Log.info("DatastoreToLun On Module Load finished.");
    }
    /**
     * Widest text per column in characters, reset at the start of each displayMapping; it must be
     * allocated before any displayStringInTable call.
     */
    int[] columnSizes;
    /**
     * Left-aligned form of the overload below.
     */
    private void displayStringInTable(FixedWidthGrid  table, int row, int column, String str) {
        displayStringInTable(table, row, column, str, HasHorizontalAlignment.ALIGN_LEFT);
    }
    /**
     * Null text shows "---" and leaves the column width unchanged; any other text can widen its
     * column to its length.
     */
    private void displayStringInTable(FixedWidthGrid  table, int row, int column, String str,
            HasHorizontalAlignment.HorizontalAlignmentConstant alignment) {
        if (str !=  null) {
            table.setText(row, column, str);
            columnSizes[column] = Math.max(columnSizes[column], str.length());
        } else {
            table.setHTML(row, column, "---");
        }
        table.getCellFormatter().setHorizontalAlignment(row, column, alignment);
        
        
    }
    /**
     * Width tracking for cells filled with widgets, whose text never passes through
     * displayStringInTable.
     */
    private void columnSizeInTable(int column, String str) 
    {
        columnSizes[column] = Math.max(columnSizes[column], str.length());
    }
    /**
     * Sends the fetch and returns at once; the flag reflects m_dataModel as it is when the request
     * is sent, because the reply is handled later in onSuccess.
     */
    protected boolean getResults() {
        dsToLunService.getDatastoreToLunMappingResult(m_requestId,
                new AsyncCallback<HashMap<DatastoreMappingInfo,HashMap<Extent, ArraySideData>>>() {
                    public void onFailure(Throwable caught) {
                        Log.info("Error retrieving mapping information: "+ caught);
                        Log.info("StackTrace: " + caught.getStackTrace());
                        // Clearing the model makes later view switches do nothing, so the last
                        // drawn table stays on screen.
                        m_dataModel = null;
                        ErrorDialog ed = new ErrorDialog(
                                datastoreToLunResource.mappingInfoRetrievalFailure() );
                        ed.show();
                        if (m_statusDialog != null) 
                        {
                            m_statusDialog.close();
                        }
                    }
                    
                    public void onSuccess(HashMap<DatastoreMappingInfo, HashMap<Extent, ArraySideData>> result) {
                        m_dataModel = result;
                        Log.info("Success retrieving mapping information, received "+m_dataModel.size() + " datastore entries.\n");
                        // The new model is drawn in whichever view is selected, then the wait
                        // display is closed.
                        displayMapping();
                        if (m_statusDialog != null) 
                        {
                            m_statusDialog.close();
                        }
                    }
                    
                });
            return (m_dataModel != null)?true:false;
    }
    
    /**
     * Rebuilds the whole table from m_dataModel: picks the column order, fills one row per
     * datastore and extent pair, sizes the columns from their text and swaps in a new ScrollTable.
     */
    private void displayMapping()
    {
        HashMap<String, Integer > columnMap;
        String[]   columnHeaders;
        int row;
        int col;
        
        // nothing to show until mapping data has been retrieved
        if (m_dataModel == null)
        {
            return;
        }
        
        // The datastore radio button decides the order; when it is not selected the volume order
        // is used.
        if ( datastoreView.getValue() )
        {
            columnMap = columnMapDatastore;
            columnHeaders = columnHeadersDatastore;
        } else {
            columnMap = columnMapVolume;
            columnHeaders = columnHeadersVolume;
        }

        FixedWidthGrid table = createDataTable(columnHeaders);

        row = 0;
        // Widths start at each header's length, so no column is narrower than its header.
        columnSizes = new int[columnHeaders.length];
        for (col = 0; col < columnSizes.length; col++ ) {
            columnSizes[col] = columnHeaders[col].length();
        }
        
        for (DatastoreMappingInfo dsInfo: m_dataModel.keySet()) {
            for ( Extent extent: m_dataModel.get(dsInfo).keySet() )
            {
                ArraySideData arraySideData = m_dataModel.get(dsInfo).get(extent);
                // The grid grows one row at a time; the first pass shrinks the five starting rows
                // to one. With an empty model the loop never runs and the resize after it leaves
                // zero rows.
                table.resizeRows(row+1);
                displayStringInTable(table, row, columnMap.get(CH_DATASTORE), dsInfo.getDsName());
                displayStringInTable(table, row, columnMap.get(CH_FREESPACE), 
                        formatCapacity(dsInfo.getDsFreeSpace()), HasHorizontalAlignment.ALIGN_RIGHT);
                Image icon;
                // Status strings green, yellow and red map to their icons; any other string or
                // null gets the unknown icon and a log line.
                String status = dsInfo.getDsStatus();
                if (status != null) {
                    if (status.equals("green")) {
                        icon = new Image(normalIcon.getUrl());
                    } else if (status.equals("yellow")) {
                        icon = new Image(warningIcon.getUrl());
                    } else if (status.equals("red")) {
                        icon = new Image(alarmIcon.getUrl());
                    } else {
                        Log.info("Unknown status of '" + status + "' for Datastore "+dsInfo.getDsName());
                        icon = new Image(unknownIcon.getUrl());
                    }
                } else {
                    Log.info("No status for Datastore "+dsInfo.getDsName());
                    icon = new Image(unknownIcon.getUrl());
                }
                // The status cell holds a bare DOM element rather than a widget, and its width is
                // not tracked.
                table.setElement(row, columnMap.get(CH_DSSTATUS), icon.getElement());
                table.getCellFormatter().setHorizontalAlignment(row, columnMap.get(CH_DSSTATUS), HasHorizontalAlignment.ALIGN_CENTER);
                
                displayStringInTable(table, row, columnMap.get(CH_EXTENT), extent.getDisplayName());                
                // The extent type comes from the first HBA only; without HBAs the type is "Other"
                // and the path count "--".
                if ( extent.getEsxHbas().length > 0 )
                {
                    displayStringInTable(table, row, columnMap.get(CH_EXTENTTYPE), 
                			extent.getEsxHbas()[0].getTypeString());
                    if (extent.getPaths() != null)
                    {
                    	// Builds total/active/standby, plus /failed only when some path is Failed,
                    	// Dead or Disabled. Example: 4 paths with 2 Active, 1 Standby, 1 Dead give
                    	// "4/2/1/1". A path in any other state counts only toward the total.
                    	int totalPaths = extent.getPaths().size();
                    	int activePaths = 0;
                    	int standbyPaths = 0;
                        int failedPaths = 0;
                    	for(PathRecord path: extent.getPaths())
                    	{
                    	    if (path.getState().equals(PathRecord.PathState.Active)) {
                               activePaths++;
                    	    } else if (path.getState().equals(PathRecord.PathState.Standby)) { 
                    	        standbyPaths++;
                    	    } else if (path.getState().equals(PathRecord.PathState.Failed) ||   
                    	               path.getState().equals(PathRecord.PathState.Dead) ||   
                    	               path.getState().equals(PathRecord.PathState.Disabled)
                                 ) {
                                    failedPaths++;
                    	    }
                    	}
                    	String pathString=String.valueOf(totalPaths) + "/" +
                    	    String.valueOf(activePaths) + "/" + String.valueOf(standbyPaths);
                    	String toolTipStr = " Paths="+totalPaths+ ", Active=" + activePaths +
                    	    ", Standby=" + standbyPaths;
                    	if ( failedPaths > 0 )
                    	{
                            pathString += "/" + String.valueOf(failedPaths);
                            toolTipStr += ", Dead/Disabled=" + failedPaths;
                    	}
                        toolTipStr += " ";
                    	VCenterImageLabel pathLabel = new VCenterImageLabel( pathString );
                    	pathLabel.setToolTip(toolTipStr, 2250);
                    	table.setWidget(row, columnMap.get(CH_PATHCOUNT), pathLabel);
                    } else {
                        displayStringInTable(table, row, columnMap.get(CH_PATHCOUNT), 
                                "--", HasHorizontalAlignment.ALIGN_CENTER);
                    }
                } else {
                    // no HBAs - extent type is 'Other'
                    displayStringInTable(table, row, columnMap.get(CH_EXTENTTYPE), "Other");
                    displayStringInTable(table, row, columnMap.get(CH_PATHCOUNT), "--", HasHorizontalAlignment.ALIGN_CENTER);
                }
                
                Long extentLunNum;
                // The array-side LUN wins unless it is -1, in which case the extent's LUN is used;
                // a negative result shows "--". Example: array -1 and extent 5 show "5".
                extentLunNum = (arraySideData.getLunNumber() != -1L)?
                        arraySideData.getLunNumber() : extent.getLunNumber();
                if (extentLunNum >= 0L) {
                    
                	displayStringInTable(table, row, columnMap.get(CH_LUN), String.valueOf(extentLunNum), HasHorizontalAlignment.ALIGN_CENTER);
                } else {
                	displayStringInTable(table, row, columnMap.get(CH_LUN), "--", HasHorizontalAlignment.ALIGN_CENTER);
                }
                
                // The array column shows the array-side name, not the array info, and only when
                // array info is present.
                displayStringInTable(table, row, columnMap.get(CH_ARRAY), 
                        arraySideData.getArrayInfo()!=null?arraySideData.getName() : "--");
                String groupName;
                // A group name is shown when there is one; with no group, "< None >" means both
                // the array and the host are known, and "--" means either is missing.
                if (arraySideData.getGroup() != null)
                    groupName = arraySideData.getGroup().getName();
                else
                {
                    if (arraySideData.getArrayInfo() != null && arraySideData.getHostDisplayName() != null)
                    {
                        groupName = "< None >";
                    } else {
                        groupName = "--";
                    }
                }
                displayStringInTable(table, row, columnMap.get(CH_HOSTGROUP), groupName);
                // The array-side host name is preferred; otherwise the extent's ESX host name is
                // used.
                displayStringInTable(table, row, columnMap.get(CH_ESXHOST), 
                        arraySideData.getHostDisplayName() != null?arraySideData.getHostDisplayName() : extent.getEsxHostName());
                
                // Any mapped object that is not a Volume is cast to Snapshot, so a mapped object
                // must be one of those two types.
                if ( arraySideData.getMappedObject() != null ) {
                    MappableObject mo = arraySideData.getMappedObject();
                    if (mo instanceof Volume) {
                        Volume volume = (Volume)mo;
                        VolumeStatus volStat = volume.getStatus();
                        // The partial and vgPartial states reuse the failed volume icon.
                        if (volStat.equals(VolumeStatus.normal)) {
                            icon = new Image(volumeOptimalIcon.getUrl());
                        } else if (volStat.equals(VolumeStatus.degraded)) {
                            icon = new Image(volumeDegradedIcon.getUrl());
                        } else if (volStat.equals(VolumeStatus.failed)) {
                            icon = new Image(volumeFailedIcon.getUrl());
                        } else if (volStat.equals(VolumeStatus.offline)) {
                            icon = new Image(volumeOfflineIcon.getUrl());
                        } else if (volStat.equals(VolumeStatus.partial)) {
                            icon = new Image(volumeFailedIcon.getUrl());
                        } else if (volStat.equals(VolumeStatus.vgPartial)) {
                            icon = new Image(volumeFailedIcon.getUrl());
                        } else {
                            Log.info("Unknown volume status of '" + volStat + "' for volume "+mo.getName());
                            icon = new Image(unknownIcon.getUrl());
                        }
                        VCenterImageLabel vlabel = new VCenterImageLabel(icon, volume.getName());
                        table.setWidget(row, columnMap.get(CH_VOLUME), vlabel);
                        // The name sits inside a widget, so its width is recorded separately.
                        columnSizeInTable(columnMap.get(CH_VOLUME), volume.getName());
                        displayStringInTable(table, row, columnMap.get(CH_RAIDLEVEL), volume.getRaidLevel().toString());
                    } else {
                        Snapshot snapshot = (Snapshot)mo;
                        SnapShotStatus snapStat = snapshot.getStatus();
                        if (snapStat.equals(SnapShotStatus.active)) {
                            icon = new Image(snapshotOptimalIcon.getUrl());
                        } else if (snapStat.equals(SnapShotStatus.disabled)) {
                            icon = new Image(snapshotDisabledIcon.getUrl());
                        } else if (snapStat.equals(SnapShotStatus.failed)) {
                            icon = new Image(snapshotFailedIcon.getUrl());
                        } else if (snapStat.equals(SnapShotStatus.offline)) {
                            icon = new Image(snapshotOfflineIcon.getUrl());
                        } else {
                            Log.info("Unknown  status of '" + snapStat + "' for snapshot "+mo.getName());
                            icon = new Image(unknownIcon.getUrl());
                        }
                        VCenterImageLabel vlabel = new VCenterImageLabel(icon, snapshot.getName());
                        // The snapshot label goes in the same CH_VOLUME column, placed as an
                        // element the way the status icon is.
                        table.setElement(row, columnMap.get(CH_VOLUME), vlabel.getElement());
                        columnSizeInTable(columnMap.get(CH_VOLUME), snapshot.getName());
                        displayStringInTable(table, row, columnMap.get(CH_RAIDLEVEL), "--");
                    }
                    // Capacity comes from the mapped object's total bytes; with nothing mapped,
                    // the volume, capacity and RAID cells show "--".
                    displayStringInTable(table, row, columnMap.get(CH_CAPACITY), 
                            formatCapacity(mo.getTotalSizeInBytes() ), HasHorizontalAlignment.ALIGN_RIGHT);
                } else {
                    displayStringInTable(table, row, columnMap.get(CH_VOLUME), "--");
                    displayStringInTable(table, row, columnMap.get(CH_CAPACITY), "--", HasHorizontalAlignment.ALIGN_RIGHT);
                    displayStringInTable(table, row, columnMap.get(CH_RAIDLEVEL), "--");
                }
                row++;
            }
        }
        // Each column gets fontSize pixels per character plus one character of padding; a widest
        // text of 10 characters gives 77 pixels.
        int fontSize = 7;
        for (col = 0; col < columnSizes.length; col++) 
        {
            table.setColumnWidth(col, fontSize * (columnSizes[col] + 1));  // 9-10 pixels average per character, say 7.
        }
 
        // Trims the grid to the rows actually filled.
        table.resizeRows(row);
        // The old ScrollTable is removed and a new one is built around a fresh header table. The
        // header and preferred widths use the same numbers as the data columns so the columns line
        // up.
        contentBasePanel.remove(dsToLunMappingTable);
        headerTable = createDatastoreHeaderTable(columnHeaders);
        dataTable = table;
        dsToLunMappingTable = new ScrollTable(dataTable, headerTable);
        for (col = 0; col < columnSizes.length; col++) 
        {
            headerTable.setColumnWidth(col, fontSize * (columnSizes[col] + 1));
            dsToLunMappingTable.setPreferredColumnWidth(col, fontSize * (columnSizes[col] + 1));
        }
        // Re-added with the same placement and full height as in onModuleLoad.
        contentBasePanel.add(dsToLunMappingTable, DockPanel.CENTER);
        contentBasePanel.setCellHeight(dsToLunMappingTable, "100%");
        
        Log.info("Finished displaying data");
    }
    
    /**
     * Shows the message and stops polling and the wait display, so a failed start does not leave
     * the page waiting.
     */
    private void handleErrorSituation(String error) {
        ErrorDialog ed = new ErrorDialog(error);
        ed.show();
        if (m_statusDialog != null) 
        {
            m_statusDialog.close();
        }
    }
    /**
     * Builds a right-aligned filter row: a label, a menu of five field choices, a text box and a
     * Clear button.
     */
    private Panel createFilterControls() {
    	HorizontalPanel controlPanel = new HorizontalPanel();
    	
    	filterTextField = new TextBox();
    	filterTextField.setStyleName("filterTextField");
    	
    	filterMenu = new ListBox();
    	
    	clearButton = new Button("Clear");
    	clearButton.setStyleName("clearButton");

    	filterMenu.addItem("Any Field");
    	filterMenu.addItem("Datastore Name");
    	filterMenu.addItem("ESX Host");
    	filterMenu.addItem("Lun Number");
    	filterMenu.addItem("Host Group");
    	filterMenu.addStyleName("filterMenu");
    	
    	filterLabel = new Label("Filter:");
    	// The empty label takes 100% of the row width and pushes the controls to the right.
    	Label spacer = new Label();
    	controlPanel.add(spacer);
    	controlPanel.setCellWidth(spacer, "100%");
    	controlPanel.add(filterLabel);
    	controlPanel.add(filterMenu);
    	controlPanel.add(filterTextField);
    	controlPanel.add(clearButton);
    	
    	return controlPanel;
    }
    
    /**
     * Five starting rows, which displayMapping resizes; multi-row selection lets the user select
     * several rows at once.
     */
    private FixedWidthGrid createDataTable(String[] columnHeaders) {
        FixedWidthGrid table = new FixedWidthGrid(5, columnHeaders.length);
        table.setSelectionPolicy(SelectionGrid.SelectionPolicy.MULTI_ROW);
        return table;
    }
    /**
     * Row 0 holds the centred header labels; the 240-pixel starting width is replaced by computed
     * widths in displayMapping.
     */
    private FixedWidthFlexTable createDatastoreHeaderTable(String[] columnHeaders) {
        FixedWidthFlexTable headerTable = new FixedWidthFlexTable();
        FlexTable.FlexCellFormatter formatter = headerTable.getFlexCellFormatter();
        int i ;
        for (i = 0; i < columnHeaders.length; i++) {
            headerTable.setHTML( 0, i, columnHeaders[i]); // row zero is header row.
            formatter.setHorizontalAlignment( 0, i, HasHorizontalAlignment.ALIGN_CENTER );
            headerTable.setColumnWidth(i, 240);
        }
        return headerTable;
    }
    /**
     * Polls the job status every 1500 ms while the wait display is shown. close() stops both the
     * timer and the wait display, and start() turns both on again, which Refresh relies on.
     */
    protected class DatastoreToLunStatusMonitor {
        
        /**
         * Each tick asks for status; nothing is sent while m_requestId is null.
         */
        Timer         statusPoller = new Timer()
        {
            public void run() {
                getStatus();
            }
        };
        /**
         * Every reply updates the wait text with the array-side and datastore messages. Finished
         * fetches the results and stops the timer. Error picks the array-side message first, then
         * the datastore one, then the generic one. Any other status keeps the timer running.
         */
        AsyncCallback<DatastoreToLunService.Status> statusCallback = new AsyncCallback<DatastoreToLunService.Status>() {
            public void onFailure(Throwable caught) {
                ErrorDialog ed = new ErrorDialog(
                        datastoreToLunResource.mappingInfoRetrievalFailure() );
                ed.show();
                close();
            }
            
            public void onSuccess(DatastoreToLunService.Status result) {
                String message = result.arraySideMessage+"\n"+result.datastoreMessage;
                DatastoreToLun.this.setWaitMsg(message);
                if (result.overallStatus.equals(DatastoreToLunService.Status.OperationalStatus.Finished)) {
                    // The wait display stays on after the timer stops; getResults' callback closes
                    // it once the data arrives or the fetch fails.
                    DatastoreToLun.this.getResults();
                    statusPoller.cancel();
                } else if (result.overallStatus.equals(DatastoreToLunService.Status.OperationalStatus.Error)) {
                    String errMsg;
                    if (result.arraySideStatus.equals(DatastoreToLunService.Status.OperationalStatus.Error)) {
                        errMsg = brandedResource.ds2lun_errorRetrievingArrayInformation();
                    } else if (result.datastoreStatus.equals(DatastoreToLunService.Status.OperationalStatus.Error)) {
                        errMsg = datastoreToLunResource.errorLoadingDatastoreInfo();
                    } else {
                        errMsg = datastoreToLunResource.mappingInfoRetrievalFailure();
                    }
                    ErrorDialog ed = new ErrorDialog( errMsg );
                    ed.show();
                    close();
                } else if (result.overallStatus.equals(DatastoreToLunService.Status.OperationalStatus.Unknown)) {
                    // staying alive. 
                }
            }
            
        }	;
        
        /**
         * Starts at once; on first load the start reply cannot have arrived yet, so the logged id
         * is null.
         */
        public DatastoreToLunStatusMonitor() { 
            start();
            Log.info("Datastore loading Dialog displayed for: "+m_requestId);
        }
        public void close() {
            statusPoller.cancel();
            turnOffWait();
        }
        public void start() {
            turnOnWait("Loading Datastore information");
            statusPoller.scheduleRepeating(1500);
            this.getStatus();
        }
        /**
         * Skips the call until the start reply has supplied an id.
         */
        private void getStatus() {
            if (m_requestId != null) {
                dsToLunService.getStatus(m_requestId, statusCallback);
            }
        }
        
    }
    /**
     * Modal message dialog that centres itself while being built; callers still call show(), and
     * Close hides it.
     */
    protected class ErrorDialog extends VCenterDialogBox {

        Label                     m_displayLabel;
        Button                    m_closeButton;
        
        public ErrorDialog(String text) {
            super(false, true);

            DockPanel basePanel = new DockPanel();
            setTitle(datastoreToLunResource.errorLoadingDatastoreInfo());
            setText(datastoreToLunResource.errorLoadingDatastoreToLUNMapping());
            setSize("250px", "75px");

            m_displayLabel = new Label(text);
            m_displayLabel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
            m_displayLabel.setWidth("100%");
            basePanel.add(m_displayLabel, DockPanel.CENTER);
            
            m_closeButton = new Button("Close");
            m_closeButton.addClickHandler(new ClickHandler() {
                public void onClick(ClickEvent event) {
                    hide();
                }
            });
            basePanel.add(m_closeButton, DockPanel.SOUTH);
            basePanel.setCellHorizontalAlignment(m_closeButton, DockPanel.ALIGN_RIGHT);
            basePanel.setCellVerticalAlignment(m_closeButton, DockPanel.ALIGN_BOTTOM);
            setWidget(basePanel);
            center();
            setModal(true);
            Log.info("Datastore loading Dialog displayed for: "+Window.Location.getHref() + "<br>");
        }
        public void setDisplayText(String text) {
            m_displayLabel.setText(text);
        }
        
    }
    /**
     * Binary units; formatCapacity picks the largest unit the value is strictly greater than.
     * Example: 1610612736 bytes gives "1.5 GB", exactly 1073741824 bytes is not above a gigabyte
     * and gives "1,024 MB" in an English locale, and 0 gives "0 KB".
     */
    static final double megabyte = 1024.0 * 1024.0;
    static final double gigabyte = megabyte * 1024;
    static final double terabyte = gigabyte * 1024;
    public String formatCapacity(long capIn )
    {
        NumberFormat formatter = NumberFormat.getDecimalFormat();
        double x;
        String str;
        double value = capIn;
        if ( value > terabyte ) {
            x = value / (terabyte);
            str = formatter.format(x) + " TB";
        } else if (value > gigabyte) {
            x = value / (gigabyte);
            str = formatter.format(x) + " GB";
        } else if (value > megabyte) {
            x = value / (megabyte);
            str = formatter.format(x) + " MB";
        } else {
            x = value / 1024.0;
            str = formatter.format(x) + " KB";
        }
        return str;
    }
    /**
     * Maps each RAID level to its resource string; any other constant returns null, and a null
     * level throws from the switch.
     */
    private String raidLevelDisplayString(RaidLevel level) {
        String str = null;
        
        switch (level) {
        case zero: str = datastoreToLunResource.raidLevel_0(); break;
        case one: str = datastoreToLunResource.raidLevel_1(); break;
        case three: str = datastoreToLunResource.raidLevel_3(); break;
        case five: str = datastoreToLunResource.raidLevel_5(); break;
        case six: str = datastoreToLunResource.raidLevel_6();break;
        case unknown: str = datastoreToLunResource.raidLevel_unknown(); break;
        default: break;
        }
        return str;
    }

}
