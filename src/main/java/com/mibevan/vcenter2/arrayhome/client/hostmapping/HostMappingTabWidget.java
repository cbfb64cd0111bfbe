/*
 * Builds the host mapping tab: a topology tree of the array's host groups, hosts and unmapped
 * volumes on the left, a three-column mappings table beside it, and a column of command links
 * below. setArrayDetails has to be called before refreshScreen or any command, because every
 * server call and dialog reads the internal key from currentDetails. refreshScreen fetches a
 * HostAndMappedObjectInfo asynchronously and passes it to loadData, which caches it in
 * lastHostAndGroupInfo and rebuilds the tree. Tree selections then rebuild the mappings table from
 * that cache and record the rows shown in currentLunMappingDisplayed. Successful adds and deletes
 * end by calling refreshScreen, and enableDisableControls recomputes the command states after each
 * selection and reload.
 */
package com.mibevan.vcenter2.arrayhome.client.hostmapping;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.gen2.table.client.AbstractScrollTable;
import com.google.gwt.gen2.table.client.SelectionGrid;
import com.google.gwt.gen2.table.event.client.RowSelectionEvent;
import com.google.gwt.gen2.table.event.client.RowSelectionHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;
import com.mibevan.vcenter2.arrayhome.client.ArrayHomePageServiceAsync;
import com.mibevan.vcenter2.arrayhome.client.ArrayHomeUIMediator;
import com.mibevan.vcenter2.arrayhome.common.ArrayDetails;
import com.mibevan.vcenter2.arrayhome.common.HostAndMappedObjectInfo;
import com.mibevan.vcenter2.arrayhome.common.HostMappingScreenData;
import com.mibevan.vcenter2.arrayhome.common.LunMappingInfo;
import com.mibevan.vcenter2.common.model.Host;
import com.mibevan.vcenter2.common.model.HostGroup;
import com.mibevan.vcenter2.common.model.MappableObject;
import com.mibevan.vcenter2.common.model.Volume;
import com.mibevan.vcenter2.common.ui.CommandAnchor;
import com.mibevan.vcenter2.common.ui.VCenterBrandedStrings;
import com.mibevan.vcenter2.common.ui.VCenterCommandPanel;
import com.mibevan.vcenter2.common.ui.VCenterDialogBox;
import com.mibevan.vcenter2.common.ui.VCenterTableWidget;
import com.mibevan.vcenter2.common.ui.VCenterTitledPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class shows the host mapping tab in the array home page for volume and
 * other supported array
 * 
 */
public class HostMappingTabWidget extends Composite {

    /**
     * Branded strings obtained through GWT deferred binding; they supply the volume label used in
     * the table header and in the delete-mapping messages.
     */
    final VCenterBrandedStrings resource = (VCenterBrandedStrings) GWT.create(VCenterBrandedStrings.class);
    /**
     * Root widget of the composite: row 0 holds the tree panel, the mappings panel and an empty
     * filler cell, and row 1 holds the command panel.
     */
    FlexTable topPanel = new FlexTable();
    VCenterCommandPanel commandPanel = new VCenterCommandPanel();
    /**
     * This table is replaced each time a new mappings table is built, so handlers must always read
     * the field rather than keep a reference to one table.
     */
    VCenterTableWidget mappingsTable = new VCenterTableWidget("");
    Tree topologyTree = new Tree();
    /**
     * Record the cell that holds the topology panel; the constructor sets them.
     */
    int treeRow;
    int treeCol;
    /**
     * Null until setArrayDetails is called; refreshScreen, the add dialogs and the delete calls
     * all dereference it.
     */
    ArrayDetails currentDetails;
    /**
     * Last server result from refreshScreen; tree selection and the add dialogs read hosts,
     * groups, volumes and the mapping map from here.
     */
    HostAndMappedObjectInfo lastHostAndGroupInfo = null;
    /**
     * Kept parallel to the rows of mappingsTable: table row i shows element i, which is how
     * removeVOlumeMappings turns a selected row index into a mapping.
     */
    private List<LunMappingInfo> currentLunMappingDisplayed;
    /**
     * Handed to the add dialogs as their completion callback, so a finished dialog reloads the
     * tab.
     */
    Runnable refreshRun = new Runnable() {
        @Override
        public void run() {
            refreshScreen();
        }
    };

    /**
     * Anchors are kept in fields so that enableDisableControls can switch them on and off; Refresh
     * is not kept because it is always enabled.
     */
    private CommandAnchor deleteAnchor;
    private CommandAnchor addHostGroupAnchor;
    private CommandAnchor addHostMappingAnchor;
    private CommandAnchor addMappingAnchor;
    /**
     * Cell that setCurrentMappingTable replaces; it must be set before the first call to that
     * method.
     */
    int mappingTableRow;
    int mappingTableCol;
    final String MAPPINGS_TABLE_WIDTH = "400px";

    public HostMappingTabWidget() {
        int row = 0;
        int col = 0;
        // initWidget runs first so that topPanel becomes the widget this composite wraps.
        initWidget(topPanel);

        // setup the tree
        topologyTree.addSelectionHandler(new SelectionHandler<TreeItem>() {

            public void onSelection(SelectionEvent<TreeItem> event) {
                onTreeSelChange(event);
            }
        });
        // wrap the tree in a scrolling, titled panel
        topologyTree.setWidth("100%");
        ScrollPanel treeScroller = new ScrollPanel(topologyTree);
        VCenterTitledPanel topologyTitlePanel = new VCenterTitledPanel("Topology");
        treeScroller.setWidget(topologyTree);
        topologyTitlePanel.add(treeScroller);
        // as high as the mappings table beside it; a percentage height has nothing to resolve against
        treeScroller.setHeight("280px");

        // lay out the panels
        topPanel.setWidth("90%");
        // The tree panel takes cell (0,0) and a third of the width, aligned to the top so it lines
        // up with the table beside it.
        topPanel.setWidget(row, col, topologyTitlePanel);
        topPanel.getFlexCellFormatter().setHeight(row, col, "75%");
        topPanel.getFlexCellFormatter().setWidth(row, col, "33%");
        topPanel.getFlexCellFormatter().setVerticalAlignment(row, col, HasVerticalAlignment.ALIGN_TOP);
        // Remember the tree cell before col moves on to the next column.
        treeRow = row;
        treeCol = col;
        col++;
        // The mappings cell is (0,1); it is recorded before setCurrentMappingTable runs, because
        // that method reads these two fields.
        mappingTableCol = col;
        mappingTableRow = row;
        // make the mapping table...
        VCenterTableWidget table = createMappingsTable();
        // make it the current mapping table.
        setCurrentMappingTable(table);
        
        // Set after setCurrentMappingTable, which is what creates cell (0,1) in the FlexTable.
        topPanel.getFlexCellFormatter().setHeight(row, col, "75%");
        col++;

        // Fills cell (0,2), which is left empty.
        topPanel.setText(row, col, "");

        // add the command panel.
        row++;
        // The command panel goes in cell (1,0), under the tree.
        col = 0;
        makeCommandPanel();
        topPanel.setWidget(row, col, commandPanel);
    }

    /**
     * Builds a fresh titled panel around the given table each time and puts it in the mappings
     * cell, which replaces the previous panel; fillWidth runs only after the table has been
     * attached.
     */
    private void setCurrentMappingTable(VCenterTableWidget table) {
        mappingsTable = table;
        
        VCenterTitledPanel mappingsTitlePanel = new VCenterTitledPanel("Mappings");
        mappingsTitlePanel.setWidth(MAPPINGS_TABLE_WIDTH);
        mappingsTitlePanel.addNoSizeSet(mappingsTable);
        topPanel.setWidget(mappingTableRow, mappingTableCol, mappingsTitlePanel);
        mappingsTable.fillWidth();
    }

    /**
     * Clearing the tree selection matters because handleDelete checks the tree first, so without
     * this the delete command would act on a tree node instead of the selected mapping row.
     */
    private void handleVolumeMappingRowSelection(RowSelectionEvent event) {
        topologyTree.setSelectedItem(null);
        enableDisableControls();
    } 

    /*
     * Create the command buttons and assign handlers
     */
    private void makeCommandPanel() {
        ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
        int row = 0;

        String iconPath = uim.getImagePathFor("add_mapping.png");
        CommandAnchor anchor = new CommandAnchor(iconPath, "Add Mapping");
        anchor.setEnabled(false);
        addMappingAnchor = anchor;
        anchor.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                handleAddMapping();
            }
        });
        // The post-increment puts each anchor in the next row.
        commandPanel.setWidget(row++, 0, anchor);

        iconPath = uim.getImagePathFor("add_hosts.png");
        anchor = new CommandAnchor(iconPath, "Add Host");
        anchor.setEnabled(false);
        addHostMappingAnchor = anchor;
        anchor.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                handleAddHost();
            }
        });
        commandPanel.setWidget(row++, 0, anchor);

        iconPath = uim.getImagePathFor("add_host_group.png");
        anchor = new CommandAnchor(iconPath, "Add Host Group");
        anchor.setEnabled(false);
        addHostGroupAnchor = anchor;
        anchor.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                handleAddHostGroup();
            }
        });

        commandPanel.setWidget(row++, 0, anchor);

        iconPath = uim.getImagePathFor("delete.png");
        anchor = new CommandAnchor(iconPath, "Delete");
        anchor.setEnabled(false);
        deleteAnchor = anchor;
        anchor.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                handleDelete();
            }
        });

        commandPanel.setWidget(row++, 0, anchor);

        // Refresh is never disabled, so the user can reload even without admin rights.
        final String imgPath = ArrayHomeUIMediator.getInstance().getImagePathFor("Refresh24.gif");
        anchor = new CommandAnchor(imgPath, "Refresh");
        anchor.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                refreshScreen();
            }
        });

        commandPanel.setWidget(row++, 0, anchor);
    }

    /**
     * Opens the add mapping dialog; if the selected tree item is a MappableTreeItem, its id
     * becomes the dialog's initial selection.
     */
    private void handleAddMapping() {
        // start the add mapping wizard

        // find out defaults
        TreeItem selItem = topologyTree.getSelectedItem();

        String defaultSelect = null;

        // A null selection also fails instanceof, so defaultSelect stays null when nothing is
        // selected.
        if (selItem != null && selItem instanceof MappableTreeItem) {
            MappableTreeItem item = (MappableTreeItem) selItem;
            defaultSelect = item.getId();
        }

        // The returned instance is discarded.
        ArrayHomeUIMediator.getInstance();
        VCenterDialogBox dlg = new VCenterDialogBox();

        dlg.setText("Add Mapping");
        // The dialog gets the array key, the cached host and group info with its volume list, and
        // refreshRun so that the tab reloads afterwards.
        CreateLunMappingWidget widget = new CreateLunMappingWidget(defaultSelect, // initial selection
                dlg,
                currentDetails.getInternalKey(),
                lastHostAndGroupInfo,
                lastHostAndGroupInfo.getVolumes(),
                refreshRun);
        dlg.setWidget(widget);
        dlg.center();
        dlg.show();
        // fillWidth runs after show, once the dialog's table has been laid out.
        widget.volTable.fillWidth();
    }

    /**
     * Fetches host creation data for the array first, with a wait indicator, and opens the add
     * host dialog only when that data arrives.
     */
    private void handleAddHost() {
        ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
        ArrayHomePageServiceAsync service = uim.getArrayHomeService();
        uim.turnOnWait("Loading HBAs");
        service.getHostCreationData(currentDetails.getInternalKey(), new AsyncCallback<HostMappingScreenData>() {

            @Override
            public void onFailure(Throwable caught) {
                // The wait indicator is turned off on both the failure and the success path, so it
                // never stays on after the call returns.
                uim.turnOffWait();
                uim.handleError("Loading HBAs", caught);
            }

            @Override
            public void onSuccess(HostMappingScreenData result) {
                uim.turnOffWait();

                // Same effect as refreshRun: the tab reloads when the add host dialog finishes.
                Runnable onDone = new Runnable() {

                    @Override
                    public void run() {
                        refreshScreen();
                    }
                };
                // start the add host dialog
                AddHostDialog dlg = new AddHostDialog(currentDetails.getInternalKey(), result, onDone);
                dlg.center();
                dlg.show();
            }
        });
    }

    /**
     * Opens a modal dialog for creating a host group from the cached hosts; refreshRun reloads the
     * tab when it completes.
     */
    private void handleAddHostGroup() {
        // show a dialog

        VCenterDialogBox dlg = new VCenterDialogBox(false, true); // no
                                                                  // autoHide,
                                                                  // modal
        dlg.setText("Add Host Group");
        CreateHostGroupWidget widget = new CreateHostGroupWidget(dlg,
                currentDetails.getInternalKey(),
                lastHostAndGroupInfo, refreshRun);
        dlg.setWidget(widget);
        dlg.setSize("500px", "400px");
        dlg.center();
        dlg.show();
        // Both host tables are sized only after the dialog is shown and laid out.
        widget.addedHostTable.fillWidth();
        widget.availableHostTable.fillWidth();
    }

    /**
     * Handles the delete command button.
     */
    private void handleDelete() {
        // first find out if a tree node is selected
        TreeItem treeItem = topologyTree.getSelectedItem();

        if (treeItem != null) {

            // Other tree nodes, such as the array root, the undefined mappings node and volume
            // nodes, are ignored here.
            if (treeItem instanceof HostTreeItem) {
                deleteHost((HostTreeItem) treeItem);
            } else if (treeItem instanceof HostGroupTreeItem) {
                deleteGroup((HostGroupTreeItem) treeItem);
            }

        } else {
            // find out if its in the mapping table
            Set<Integer> selectedRows = mappingsTable.getDataTable().getSelectedRows();

            // The table uses the ONE_ROW policy, so this set holds at most one row.
            if (selectedRows.size() > 0) {
                // mappings
                removeVOlumeMappings(selectedRows);
            }

        }
    }

    /**
     * Asks for confirmation, then deletes the host on the server and reloads the tab on success;
     * on failure the error is reported and the tree is left as it is.
     */
    private void deleteHost(HostTreeItem hostTreeItem) {
        // confirm
        boolean ok = Window.confirm("Are you sure you want to delete the host " + hostTreeItem.host.getName() + "?");

        if (!ok) {
            return;
        }
        final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
        ArrayHomePageServiceAsync service = uim.getArrayHomeService();
        final String action = "Removing Host";
        uim.turnOnWait("Removing Host");
        // The Host object from the tree item is sent, as cached from the last loadData.
        service.deleteHost(currentDetails.getInternalKey(), hostTreeItem.host, new AsyncCallback<Void>() {

            @Override
            public void onFailure(Throwable caught) {
                uim.turnOffWait();
                uim.handleError(action, caught);
            }

            @Override
            public void onSuccess(Void result) {
                uim.turnOffWait();
                refreshScreen();
            }
        });
    }

    /**
     * Same confirm, delete and reload sequence as deleteHost, applied to a host group.
     */
    private void deleteGroup(HostGroupTreeItem hostGroupTreeItem) {
        // confirm
        boolean ok = Window.confirm("Are you sure you want to delete the host group "
                + hostGroupTreeItem.group.getName() + "?");

        if (!ok) {
            return;
        }
        final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
        ArrayHomePageServiceAsync service = uim.getArrayHomeService();
        final String action = "Removing Host Group";
        uim.turnOnWait(action);
        service.deleteHostGroup(currentDetails.getInternalKey(), hostGroupTreeItem.group,
                new AsyncCallback<Void>() {

                    @Override
                    public void onFailure(Throwable caught) {
                        uim.turnOffWait();
                        uim.handleError(action, caught);
                    }

                    @Override
                    public void onSuccess(Void result) {
                        uim.turnOffWait();
                        refreshScreen();
                    }
                });
    }

    /**
     * Takes the first selected row, which is the only one under ONE_ROW, and uses it as an index
     * into currentLunMappingDisplayed; for example, row 3 with only two mappings recorded gives
     * null and returns without asking.
     */
    private void removeVOlumeMappings(Set<Integer> selectedRows) {
        int row = selectedRows.iterator().next();
        LunMappingInfo mapping;
        if (row < currentLunMappingDisplayed.size()) {
            mapping = currentLunMappingDisplayed.get(row);
        } else {
            mapping = null;
        }

        if (mapping == null) {
            return;
        }
        // confirm
        boolean ok = Window.confirm("Are you sure you want to delete mapping for "
                + mapping.getVolume().getName() + "?");

        if (!ok) {
            return;
        }
        final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
        ArrayHomePageServiceAsync service = uim.getArrayHomeService();
        // The action text, such as "Removing " followed by the branded volume label and "
        // Mapping", serves both as the wait message and as the error title.
        final String action = "Removing " + resource.volume() + " Mapping";
        uim.turnOnWait(action);
        // Only the mapping object held inside the LunMappingInfo is sent for deletion.
        service.deleteLunMapping(currentDetails.getInternalKey(), mapping.getMapping(), new AsyncCallback<Void>() {

            @Override
            public void onFailure(Throwable caught) {
                uim.turnOffWait();
                uim.handleError(action, caught);
            }

            @Override
            public void onSuccess(Void result) {
                uim.turnOffWait();
                refreshScreen();
            }
        });
    }

    /**
     * Rebuilds the mappings table for the selected node: a host shows its own mappings plus those
     * of its group, a group shows its own, and the root shows every host's and group's mappings.
     */
    private void onTreeSelChange(SelectionEvent<TreeItem> event) {
        TreeItem item = event.getSelectedItem();
        ArrayHomeUIMediator.getInstance();

        if (item != null) {
            // For example, with host h1 in group g1 and a mapping map of {h1: [A], g1: [B, C]},
            // the list becomes [A, B, C] and the table shows three rows.
            List<LunMappingInfo> lunList = new ArrayList<LunMappingInfo>();
            if (item instanceof HostTreeItem) {
                HostTreeItem h = (HostTreeItem) item;

                // show the mappings underneath it
                Map<String, List<LunMappingInfo>> lunMapping = lastHostAndGroupInfo.getLunMapping();
                String id = h.host.getId();
                List<LunMappingInfo> tmpList = lunMapping.get(id);

                if (tmpList != null) {
                    lunList.addAll(tmpList);
                }

                // A host placed at the root level has a null hg, so only its own mappings are
                // shown.
                if (h.hg != null) {
                    tmpList = lunMapping.get(h.hg.getId());

                    if (tmpList != null) {
                        lunList.addAll(tmpList);
                    }

                }
                loadMappingData(lunList, h.host, h.hg);

            } else if (item instanceof HostGroupTreeItem) {
                HostGroupTreeItem hgItem = (HostGroupTreeItem) item;
                // May be null when the group has no mappings; loadMappingData then shows an empty
                // table.
                lunList = lastHostAndGroupInfo.getLunMapping().get(hgItem.group.getId());
                loadMappingData(lunList, null, hgItem.group);

            } else {
                // The root is recognised by the "root" user object set in loadData; selecting
                // other nodes only updates the controls.
                if (item.getUserObject() != null && "root".equals(item.getUserObject().toString())) {
                    // make a table of host and host groups
                    VCenterTableWidget table = createMappingsTable();

                    Map<String, List<LunMappingInfo>> map = lastHostAndGroupInfo.getLunMapping();

                    // Hosts are added before groups, and lunList is filled in exactly the same
                    // order as the table rows so that row indexes stay aligned.
                    for (Host h : lastHostAndGroupInfo.getHosts()) {
                        List<LunMappingInfo> list = map.get(h.getId());
                        if (list != null) {
                            for (LunMappingInfo info : list) {
                                table.addRow(info.getVolume().getName(), h.getName(), String.valueOf(info.getLun()));
                                lunList.add(info);
                            }
                        }
                    }

                    for (HostGroup h : lastHostAndGroupInfo.getGroups()) {
                        List<LunMappingInfo> list = map.get(h.getId());
                        if (list != null) {
                            for (LunMappingInfo info : list) {
                                table.addRow(info.getVolume().getName(), h.getName(), String.valueOf(info.getLun()));
                                lunList.add(info);
                            }
                        }
                    }
                    // keep the displayed rows in step with the table
                    currentLunMappingDisplayed = lunList;
                    setCurrentMappingTable(table);
                }
            }
        }
        // Runs after every selection, including one where the item is null, so the Delete command
        // follows the current selection.
        enableDisableControls();
    }

    /**
     * Builds a new single-row-selection table with sorting disabled; the column widths of 200, 160
     * and 35 total 395 pixels, within the 400px width.
     */
    private VCenterTableWidget createMappingsTable() {
        VCenterTableWidget table = new VCenterTableWidget(resource.volume(), "Accessible By", "LUN");

        // Each new table gets its own selection handler, because tables are replaced rather than
        // reused.
        table.getDataTable().addRowSelectionHandler(new RowSelectionHandler() {

            public void onRowSelection(RowSelectionEvent event) {
                handleVolumeMappingRowSelection(event);
            }
        });
        table.setSelectionPolicy(SelectionGrid.SelectionPolicy.ONE_ROW);
        table.setSelectionEnabled(true);
        table.setColumnWidth(0, 200);
        table.setColumnWidth(1, 160);
        table.setColumnWidth(2, 35);
        table.setHeight("280px");
        table.setWidth("400px");
        table.setResizePolicy(AbstractScrollTable.ResizePolicy.FILL_WIDTH);
        table.setSortPolicy(AbstractScrollTable.SortPolicy.DISABLED);
        return table;
    }

    /**
     * refreshes the screen. Get the information from the server
     */
    public void refreshScreen() {

        ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
        ArrayHomePageServiceAsync service = uim.getArrayHomeService();
        uim.turnOnWait("Loading Host Information");
        service.getHostAndMappedObjects(currentDetails.getInternalKey(), new AsyncCallback<HostAndMappedObjectInfo>() {

            @Override
            public void onFailure(Throwable caught) {
                uim.turnOffWait();
                uim.handleError("Loading Host Information", caught);
            }

            @Override
            public void onSuccess(HostAndMappedObjectInfo result) {
                uim.turnOffWait();
                // Called only on success, so lastHostAndGroupInfo changes only when the server
                // returns data.
                loadData(result);
            }
        });
    }

    /**
     * load data to the screen
     * 
     * @param result
     */
    public void loadData(HostAndMappedObjectInfo result) {
        ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
        String tronIcon = uim.getImagePathFor("profile_mappings.gif");
        String mappedIconToUse = "";

        // Cached before the tree is built, so the selection handlers and dialogs all read this
        // result.
        lastHostAndGroupInfo = result;

        // load data to the tree.

        // hosts and host groups.
        String arrayName = currentDetails.getName();
        List<HostGroup> groups = result.getGroups();
        String imagePath = uim.getImagePathFor("sa.png");

        // make the root
        String nodeText = "<img src=\"" + imagePath + "\">" + SafeHtmlUtils.htmlEscape(String.valueOf(arrayName));

        TreeItem root = new TreeItem(SafeHtmlUtils.fromTrustedString(nodeText));
        // onTreeSelChange checks for this marker to tell the array root apart from the other plain
        // TreeItems.
        root.setUserObject("root"); // identify it later
        // make the un mapped root node
        String unmmapedRootImage = uim.getImagePathFor("undefined_map_node.png");
        String unmappedVolImg = uim.getImagePathFor("undefined_indiv_map.png");
        TreeItem unmappedRootNode = new TreeItem(SafeHtmlUtils.fromTrustedString("<img src=\"" + unmmapedRootImage + "\">"
                + "Undefined Mappings"));

        root.addItem(unmappedRootNode);

        // add volumes
        for (MappableObject v : result.getVolumes()) {
            // A volume is listed when it has no "volmapped" cookie; a Volume also needs a mappable
            // type, while other MappableObjects only need the cookie to be absent.
            boolean mappable = (v.getCookie("volmapped") == null);

            if (v instanceof Volume) {
                Volume vol = (Volume) v;
                mappable = mappable && vol.getVolumeType().isMappable();
            }
            if (mappable) {
                TreeItem volNode = new TreeItem(SafeHtmlUtils.fromTrustedString("<img src=\"" + unmappedVolImg + "\">"
                        + SafeHtmlUtils.htmlEscape(String.valueOf(v.getName()))));
                unmappedRootNode.addItem(volNode);
            }
        }
        // add hosts and host groups
        for (HostGroup hg : groups) {
            // mapped icon
            imagePath = uim.getImagePathFor("hostgroup.png");
            List<LunMappingInfo> list = result.getLunMapping().get(hg.getId());
            mappedIconToUse = (list == null) ? "" : "<img src=\"" + tronIcon + "\">";
            nodeText = "<img src=\"" + imagePath + "\">" + mappedIconToUse
                    + SafeHtmlUtils.htmlEscape(String.valueOf(hg.getName()));
            HostGroupTreeItem item = new HostGroupTreeItem(hg, nodeText);
            root.addItem(item);

            // Every host is checked against every group, so with G groups and H hosts this inner
            // loop runs G times H times.
            for (Host h : result.getHosts()) {
                List<LunMappingInfo> hostLunMappings = result.getLunMapping().get(h.getId());
                boolean hostHasLunMapping = (hostLunMappings != null);

                mappedIconToUse = (hostHasLunMapping) ? "<img src=\"" + tronIcon + "\">" : "";
                // A host goes under the group whose id matches its group id, and the group is
                // recorded so selecting the host also shows the group's mappings.
                if (hg.getId().equals(h.getGroupId())) {
                    imagePath = uim.getImagePathFor("host.png");
                    nodeText = "<img src=\"" + imagePath + "\">" + mappedIconToUse
                            + SafeHtmlUtils.htmlEscape(String.valueOf(h.getName()));
                    HostTreeItem hostitem = new HostTreeItem(h, hg, nodeText);
                    item.addItem(hostitem);
                } else if (hg.isDefaultGroup() && h.getGroupId() == null && !hostHasLunMapping) {
                    imagePath = uim.getImagePathFor("host.png");
                    nodeText = "<img src=\"" + imagePath + "\">" + mappedIconToUse
                            + SafeHtmlUtils.htmlEscape(String.valueOf(h.getName()));
                    HostTreeItem hostitem = new HostTreeItem(h, hg, nodeText);
                    item.addItem(hostitem);

                }
            }
        }
        // there may be hosts that belong to no group and were not added to the
        // default group because they had mappings.
        // add to the root level
        for (Host h : result.getHosts()) {
            List<LunMappingInfo> hostLunMappings = result.getLunMapping().get(h.getId());
            boolean hostHasLunMapping = (hostLunMappings != null);

            mappedIconToUse = (hostHasLunMapping) ? "<img src=\"" + tronIcon + "\">" : "";
            if (h.getGroupId() == null && hostHasLunMapping) {
                imagePath = uim.getImagePathFor("host.png");
                nodeText = "<img src=\"" + imagePath + "\">" + mappedIconToUse
                        + SafeHtmlUtils.htmlEscape(String.valueOf(h.getName()));
                HostTreeItem hostitem = new HostTreeItem(h, null, nodeText);
                root.addItem(hostitem);
            }
        }

        // The old table rows and the whole tree are cleared only after the new root is complete,
        // and any previous tree selection is lost.
        mappingsTable.clearRows();
        topologyTree.clear();
        topologyTree.addItem(root);

        // With the tree selection gone, Delete is enabled only if a mapping row is still selected.
        enableDisableControls();
    }

    /**
     * Builds a new table from the list and records the list as the rows shown. The second column
     * names the mapping's target: the group's name when the target id matches the group, otherwise
     * the host's name, or "unknown" when no host was given. For example, h1 in g1 with a mapping
     * targeting g1 shows g1's name.
     */
    public void loadMappingData(List<LunMappingInfo> lunInfo, Host host, HostGroup group) {
        VCenterTableWidget table = createMappingsTable();
        if (lunInfo != null) {
            // save it
            currentLunMappingDisplayed = lunInfo;
            for (LunMappingInfo info : lunInfo) {
                // target
                String name = null;
                if (group != null) {
                    // group
                    if (group.getId().equals(info.getTargetId())) {
                        // group
                        name = group.getName();
                    } else {
                        if (host != null) {
                            name = host.getName();
                        } else {
                            name = "unknown";
                        }
                    }
                } else {
                    name = host.getName();
                }
                String lunString = String.valueOf(info.getLun());
                table.addRow(info.getVolume().getName(), name, lunString);
            }
        } else {
            // With a null list the table is left empty and the recorded rows are reset to match,
            // so removeVOlumeMappings finds nothing.
            currentLunMappingDisplayed = new ArrayList<LunMappingInfo>();
        }
        setCurrentMappingTable(table);
    }

    /**
     * Set the array details.
     * 
     * @param arrayDetails
     */
    public void setArrayDetails(ArrayDetails arrayDetails) {
        // Must be set before refreshScreen or any command is used.
        this.currentDetails = arrayDetails;
    }

    /**
     * disable/enable the command buttons
     */
    private void enableDisableControls() {
        boolean admin = ArrayHomeUIMediator.getInstance().isAdmin();
        if (admin) {
            // check if current selection can be deleted

            TreeItem item = topologyTree.getSelectedItem();
            boolean enable = false;
            if ((item instanceof HostTreeItem) || (item instanceof HostGroupTreeItem)) {
                enable = true;
            }
            if (!enable) {
                boolean isMapping = false;
                isMapping = mappingsTable.getDataTable().getSelectedRows().size() > 0;
                if (isMapping) {
                    enable = true;
                }
            }
            deleteAnchor.setEnabled(enable);
        } else {
            deleteAnchor.setEnabled(false);
        }
        addHostGroupAnchor.setEnabled(admin);
        addHostMappingAnchor.setEnabled(admin);
        addMappingAnchor.setEnabled(admin);
    }

    /**
     * Refits the current table to its panel width; it has no effect before a table exists.
     */
    public void cleanUpTables() {
        if (mappingsTable != null) {
            mappingsTable.fillWidth();
        }
    }

}
