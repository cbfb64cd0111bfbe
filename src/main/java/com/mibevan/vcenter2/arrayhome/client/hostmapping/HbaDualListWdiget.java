/*
 * A two-table picker for the host ports of one wizard step. Ports the server reports as unmapped
 * arrive through setUnusedPorts or the Refresh button's server call. They are filtered to the
 * interface type held in the shared wizard data and wrapped as GenericHostPort entries in
 * typedHostPorts. updateTables rebuilds both tables from that single list: selected entries go to
 * the lower table and the rest to the upper one, and every row carries its entry's list index as
 * user data. The arrow buttons flip an entry's selected flag, New and Edit open a dialog matched
 * to the interface type, and onNext hands the list to the shared data. setWizardContainer must be
 * called before the add, remove, new or refresh paths run, because each of them calls the wizard
 * to recheck its buttons.
 */
package com.mibevan.vcenter2.arrayhome.client.hostmapping;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.gen2.table.client.AbstractScrollTable;
import com.google.gwt.gen2.table.event.client.RowSelectionEvent;
import com.google.gwt.gen2.table.event.client.RowSelectionHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.mibevan.vcenter2.arrayhome.client.ArrayHomePageServiceAsync;
import com.mibevan.vcenter2.arrayhome.client.ArrayHomeUIMediator;
import com.mibevan.vcenter2.arrayhome.common.HostMappingScreenData;
import com.mibevan.vcenter2.common.model.FibreHbaPort;
import com.mibevan.vcenter2.common.model.GenericHostPort;
import com.mibevan.vcenter2.common.model.HbaInterfaceType;
import com.mibevan.vcenter2.common.model.HbaPort;
import com.mibevan.vcenter2.common.model.IScsiHbaPort;
import com.mibevan.vcenter2.common.model.SasHbaPort;
import com.mibevan.vcenter2.common.ui.VCenterDialogBox;
import com.mibevan.vcenter2.common.ui.VCenterTableWidget;
import com.mibevan.vcenter2.common.ui.WizardContrainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class HbaDualListWdiget extends Composite {
    public static final String colName_Id = "Identifier";
    public static final String colName_Type = "Type";
    public static final String colName_Alias = "Alias";

    /**
     * The upper table lists entries not yet chosen. The lower table adds an Alias column that
     * shows each chosen entry's label.
     */
    VCenterTableWidget unselectedTable = new VCenterTableWidget(colName_Id, colName_Type);
    VCenterTableWidget selectedTable = new VCenterTableWidget(colName_Id, colName_Type, colName_Alias);
    PushButton addButton;
    PushButton removeButton;
    Button refreshButton = new Button("Refresh");
    Button newButton = new Button("New ...");
    Button editButton = new Button("Edit ...");
    
    WizardSharedData sharedData;
    WizardContrainer wiz;
    /**
     * Holds the last unfiltered port list from the server, so filterPortsForType can rebuild
     * typedHostPorts from it for the current interface type.
     */
    List<HbaPort> allUnusedPorts = new ArrayList<HbaPort>();
    /**
     * The one list both tables are drawn from. Table rows point into it by index, so its order
     * must stay the same between updateTables and any handler that reads a row's user data.
     */
    List<GenericHostPort> typedHostPorts = new ArrayList<GenericHostPort>();
    
    /**
     * Only builds the controls. The port list stays empty until setUnusedPorts or a refresh fills
     * it.
     */
    public HbaDualListWdiget(WizardSharedData data) {
        sharedData = data;
        initControls();
    }

    /**
     * Lays out a three-row FlexTable: available ports on top (45%), the refresh and arrow buttons
     * in the middle (5%), and chosen ports with New/Edit at the bottom (45%).
     */
    private void initControls() {
        makeTables();

        VerticalPanel upper = new VerticalPanel();
        upper.add(unselectedTable);
        upper.setCellHeight(unselectedTable, "100%");
        upper.setSpacing(6);
        unselectedTable.setHeight("100%");
        
        Image upImage = new Image("images/Up24.gif");
        Image downImage = new Image("images/Down24.gif");
        // The down arrow adds, because the chosen-ports table sits below the available one. The up
        // arrow removes.
        addButton = new PushButton(downImage);
        removeButton = new PushButton(upImage);
        
        HorizontalPanel middle = new HorizontalPanel();
        HorizontalPanel spacingPanel = new HorizontalPanel();
        spacingPanel.setWidth("20px");
        middle.setSpacing(6);
        middle.add(refreshButton);
        middle.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        middle.add(spacingPanel);
        
        HorizontalPanel addRemovePanel = new HorizontalPanel();
        addRemovePanel.add(addButton);
        addRemovePanel.add(removeButton);
        addRemovePanel.setSpacing(6);
        addRemovePanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        middle.add(addRemovePanel);
        addButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                onAdd();
            }
        });
        removeButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                onRemove();
            }
        });
        middle.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        
        VerticalPanel lower = new VerticalPanel();
        lower.add(selectedTable);
        lower.setCellHeight(selectedTable, "100%");
        lower.setSpacing(6);
        HorizontalPanel rightButtons = new HorizontalPanel();
        rightButtons.add(newButton);
        rightButtons.add(editButton);
        rightButtons.setSpacing(4);
        lower.add(rightButtons);
        newButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                onNewButton();
            }
        });
        editButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                onEditButton();
            }
        });
        
        FlexTable mainW = new FlexTable();
        upper.setSize("100%", "100%");
        middle.setWidth("100%");
        middle.setHeight("20px");
        lower.setSize("100%", "100%");
        mainW.setWidget(0, 0, upper);
        mainW.setWidget(1, 0, middle);
        mainW.getFlexCellFormatter().setVerticalAlignment(0, 2, HasVerticalAlignment.ALIGN_MIDDLE);
        mainW.setWidget(2, 0, lower);
        mainW.getCellFormatter().setHeight(0, 0, "45%");
        mainW.getCellFormatter().setHeight(1, 0, "5%");
        mainW.getCellFormatter().setHeight(2, 0, "45%");
        initWidget(mainW);
        
        refreshButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                onRefreshClick();
            }
        });
        
        // Add, remove and edit start disabled. onTableSelection enables them once a row is
        // selected in the matching table.
        addButton.setEnabled(false);
        removeButton.setEnabled(false);
        editButton.setEnabled(false);
    }

    /**
     * Maps each selected upper-table row back to its entry through the stored index, marks the
     * entry selected, and gives it a generated label if it has none. Labels are set inside the
     * loop, so the second added row already sees the first one's name. For example, with name "h"
     * and nothing chosen yet, two added rows get h_0 and h_1.
     */
    private void onAdd() {
        Set<Integer> rows = unselectedTable.getDataTable().getSelectedRows();
        for (int row : rows) {
            Object x = unselectedTable.getUserData(row);
            if (x != null) {
                Integer index = (Integer)x;
                GenericHostPort p = typedHostPorts.get(index.intValue());
                p.setSelected(true);
                if (p.getLabel() == null) {
                    String portName = generatePortName();
                    p.setLabel(portName);
                }
            }
        }
        // Tables are rebuilt once, after every flag in the loop has changed.
        updateTables();
        wiz.buttonStatusChange();
    }
    
    /**
     * Tries name_0, name_1, and so on, and returns the first candidate that no selected entry uses
     * as its label. Unselected entries' labels are ignored. For example, if the selected labels
     * are h_0 and h_2, it tries h_0 (taken) and returns h_1. The loop ends because the list is
     * finite.
     */
    private String generatePortName() {
        // Assign a name for this port.
        String portName = null;
        int portNum = 0;
        while(portName == null) {
            portName = sharedData.getName() + "_" + portNum++;
            for (GenericHostPort p : typedHostPorts) {
                if (p.isSelected()) {
                    if (portName.equals(p.getLabel())) {
                        // The current portName is already in use.
                        portName = null;
                        break;
                    }
                }
            }
        }
        return(portName);
    }
    
    /**
     * Clearing the label as well as the flag means a port that is added again gets a freshly
     * generated name through onAdd.
     */
    private void onRemove() {
        Set<Integer> rows = selectedTable.getDataTable().getSelectedRows();
        for (int row : rows) {
            Object x = selectedTable.getUserData(row);
            if (x != null) {
                Integer index = (Integer)x;
                GenericHostPort p = typedHostPorts.get(index.intValue());
                p.setSelected(false);
                p.setLabel(null);
            }
        }
        updateTables();
        wiz.buttonStatusChange();
    }
    
    /**
     * Picks the dialog subclass that matches the chosen interface type. If the type matches none
     * of the three, no dialog is shown. On OK the new entry goes straight into the chosen list. It
     * is not marked as unmapped, so a later edit lets the user change its address. The iSCSI and
     * SAS port objects get an empty string as their first argument.
     */
    private void onNewButton() {
        final VCenterDialogBox dlg = new VCenterDialogBox(false, true);
        HostPortEditWidget widget = null;
        if (sharedData.getSelectedInterfaceType().equals(HbaInterfaceType.Fibre)) {
            widget = new FibreHostPortEditWidget(dlg) {
                @Override
                public void onOk() {
                    FibreHbaPort portInfo = new FibreHbaPort(portField.getText(), aliasField.getText());
                    GenericHostPort port = new GenericHostPort(portInfo);
                    port.setSelected(true);
                    HbaDualListWdiget.this.typedHostPorts.add(port);
                    updateTables();
                    wiz.buttonStatusChange();
                    parent.hide();
                }
            };
        } else if (sharedData.getSelectedInterfaceType().equals(HbaInterfaceType.IScsi)) {
            widget = new IScsiHostPortEditWidget(dlg) {
                @Override
                public void onOk() {
                    IScsiHbaPort portInfo = new IScsiHbaPort("", portField.getText(), aliasField.getText());
                    GenericHostPort port = new GenericHostPort(portInfo);
                    port.setSelected(true);
                    HbaDualListWdiget.this.typedHostPorts.add(port);
                    updateTables();
                    wiz.buttonStatusChange();
                    parent.hide();
                }
            };
        } else if (sharedData.getSelectedInterfaceType().equals(HbaInterfaceType.Sas)) {
            widget = new SasHostPortEditWidget(dlg) {
                @Override
                public void onOk() {
                    SasHbaPort portInfo = new SasHbaPort("", portField.getText(), aliasField.getText());
                    GenericHostPort port = new GenericHostPort(portInfo);
                    port.setSelected(true);
                    HbaDualListWdiget.this.typedHostPorts.add(port);
                    updateTables();
                    wiz.buttonStatusChange();
                    parent.hide();
                }
            };
        }
        if (widget != null) {
            // The alias is generated before the new entry joins the list, so it only has to avoid
            // the labels of entries that are already chosen.
            widget.setAlias(generatePortName());
            dlg.setWidget(widget);
            dlg.setText("New Host Port");
            dlg.center();
            dlg.show();
        }
    }
    
    /**
     * Edits only the first row returned by the selection set's iterator and returns at once if
     * nothing is selected. On OK it replaces the entry's port info in place and redraws the
     * tables. The entry's selected flag and position in the list stay the same.
     */
    private void onEditButton() {
        Set<Integer> rows = selectedTable.getDataTable().getSelectedRows();
        if (rows.size() == 0) {
            return;
        }
        int row = rows.iterator().next();
        Integer index = (Integer)selectedTable.getUserData(row);
        final GenericHostPort port = typedHostPorts.get(index.intValue());
        final VCenterDialogBox dlg = new VCenterDialogBox(false, true);
        HostPortEditWidget widget = null;
        if (sharedData.getSelectedInterfaceType().equals(HbaInterfaceType.Fibre)) {
            widget = new FibreHostPortEditWidget(dlg) {
                @Override
                public void onOk() {
                    port.setPortInfo(new FibreHbaPort(portField.getText(), aliasField.getText()));
                    parent.hide();
                    updateTables();
                }
            };
        } else if (sharedData.getSelectedInterfaceType().equals(HbaInterfaceType.IScsi)) {
            widget = new IScsiHostPortEditWidget(dlg) {
                @Override
                public void onOk() {
                    port.setPortInfo(new IScsiHbaPort("", portField.getText(), aliasField.getText()));
                    parent.hide();
                    updateTables();
                }
            };
        } else if (sharedData.getSelectedInterfaceType().equals(HbaInterfaceType.Sas)) {
            widget = new SasHostPortEditWidget(dlg) {
                @Override
                public void onOk() {
                    port.setPortInfo(new SasHbaPort("", portField.getText(), aliasField.getText()));
                    parent.hide();
                    updateTables();
                }
            };
        }
        if (widget != null) {
            widget.setAlias(port.getLabel());
            widget.setPort(port.getPortId());
            // Disable the editing of the port ID for a physically found HBA.
            if (port.isUnmappedPort()) {
                widget.setPortAddrEditable(false);
            } else {
                widget.setPortAddrEditable(true);
            }
            dlg.setWidget(widget);
            dlg.setText("Edit Host Port");
            dlg.center();
            dlg.show();
        }
    }
    
    /**
     * Add follows the upper table's selection. Remove and edit follow the lower table's, so edit
     * always has a chosen row to work on.
     */
    private void onTableSelection() {
        boolean unSel = unselectedTable.getDataTable().getSelectedRows().size() > 0;
        boolean sel = selectedTable.getDataTable().getSelectedRows().size() > 0;
        addButton.setEnabled(unSel);
        removeButton.setEnabled(sel);
        editButton.setEnabled(sel);
    }
    
    /**
     * The type column is 6 * 8 = 48 pixels wide. Sorting is off in both tables, so rows stay in
     * the order updateTables adds them, which is list order.
     */
    private void makeTables() {
        final int fontSize = 6;
        final int typeColWidth = fontSize * 8;
        
        unselectedTable.setHeight("100%");
        unselectedTable.setWidth("100%");
        unselectedTable.setColumnWidth(1, typeColWidth);
        unselectedTable.setColumnResizePolicy(AbstractScrollTable.ColumnResizePolicy.SINGLE_CELL);
        unselectedTable.setResizePolicy(AbstractScrollTable.ResizePolicy.FILL_WIDTH);
        unselectedTable.setSortPolicy(AbstractScrollTable.SortPolicy.DISABLED);
        
        selectedTable.setHeight("100%");
        selectedTable.setWidth("100%");
        selectedTable.setColumnWidth(1, typeColWidth);
        selectedTable.setColumnResizePolicy(AbstractScrollTable.ColumnResizePolicy.SINGLE_CELL);
        selectedTable.setResizePolicy(AbstractScrollTable.ResizePolicy.FILL_WIDTH);
        selectedTable.setSortPolicy(AbstractScrollTable.SortPolicy.DISABLED);
        
        unselectedTable.getDataTable().addRowSelectionHandler(new RowSelectionHandler() {
            public void onRowSelection(RowSelectionEvent event) {
                onTableSelection();
            }
        });
        selectedTable.getDataTable().addRowSelectionHandler(new RowSelectionHandler() {
            public void onRowSelection(RowSelectionEvent event) {
                onTableSelection();
            }
        });
    }
    
    /**
     * Shows a wait indicator while it asks the server for this array's host-creation data, and
     * both callbacks turn the indicator off. On success the port list is replaced.
     */
    private void onRefreshClick() {
        final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
        ArrayHomePageServiceAsync service = uim.getArrayHomeService();

        uim.turnOnWait("Reloading ports");
        service.getHostCreationData(sharedData.getArrayId(), new AsyncCallback<HostMappingScreenData>() {
            public void onFailure(Throwable caught) {
                uim.turnOffWait();
                uim.handleError("Reloading Ports", caught);
            }

            public void onSuccess(HostMappingScreenData result) {
                uim.turnOffWait();
                // This rebuilds typedHostPorts from scratch, so earlier selections, labels and
                // ports added through New are dropped.
                setUnusedPorts(result.unmappedHostPorts);
                wiz.buttonStatusChange();
            }
        });
    }
    
    void setUnusedPorts(List<HbaPort> unusedPorts) {
        this.allUnusedPorts = unusedPorts;
        filterPortsForType();
    }

    /**
     * Clears the entry list and wraps each server port whose interface type matches the current
     * choice, marking it as unmapped. A null port list leaves both tables empty.
     */
    void filterPortsForType() {
        typedHostPorts.clear();
        if (allUnusedPorts != null) {
	        for (HbaPort port : allUnusedPorts) {
	            if (port.getInterfaceType().equals(sharedData.getSelectedInterfaceType())) {
	                GenericHostPort p = new GenericHostPort(port);
	                p.setUnmappedPort(true);
	                typedHostPorts.add(p);
	            }
	        }
        }
        updateTables();
    }

    /**
     * The counter i is the entry's index in typedHostPorts and is stored as the row's user data.
     * For example, with entries A (selected), B and C (selected), the lower table gets A→0 and
     * C→2, and the upper table gets B→1.
     */
    void updateTables() {
        unselectedTable.clearRows();
        selectedTable.clearRows();
        int i = 0;
        for (GenericHostPort p : typedHostPorts) {
            if (p.isSelected()) {
                selectedTable.addRowWithUserData(i, p.getNicePortId(), p.getTypeString(), p.getLabel());
            } else {
                unselectedTable.addRowWithUserData(i, p.getNicePortId(), p.getTypeString());
            }
            i++;
        }
    }

    void setWizardContainer(WizardContrainer wiz) {
        this.wiz = wiz;
    }

    /**
     * Passes the whole list, including entries that were never selected.
     */
    public void onNext() {
        sharedData.setHostPorts(typedHostPorts);
    }

    /**
     * Next is allowed once the lower table has at least one row, that is, once at least one port
     * is chosen.
     */
    public boolean isNextEnabled() {
        boolean ret = selectedTable.getDataTable().getRowCount() > 0;
        return(ret);
    }
}
