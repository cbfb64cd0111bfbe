/*
 * Lets the user name a new host group, move hosts between an available table and an in-group
 * table, and send the name and the chosen hosts to the array service. All state is kept in
 * hostData; each entry's selected flag decides which table shows it, and loadTables rebuilds both
 * tables from that list after every add or remove. Only hosts with no group, or in the default
 * group, are offered. After a successful add, the widget waits a fixed delay, then hides the
 * parent dialog and runs onDone.
 */
package com.mibevan.vcenter2.arrayhome.client.hostmapping;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.mibevan.vcenter2.arrayhome.client.ArrayHomePageServiceAsync;
import com.mibevan.vcenter2.arrayhome.client.ArrayHomeUIMediator;
import com.mibevan.vcenter2.arrayhome.common.HostAndMappedObjectInfo;
import com.mibevan.vcenter2.common.model.Host;
import com.mibevan.vcenter2.common.model.HostGroup;
import com.mibevan.vcenter2.common.ui.LsiRestrictedTextBox;
import com.mibevan.vcenter2.common.ui.VCenterTableWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CreateHostGroupWidget extends Composite {


	
	/**
	 * Delay in milliseconds after a successful add before the dialog closes; 4000 ms is 4 seconds.
	 */
	static final int propagationDelay = 4000;
	static final String instructionText = 
			"Enter a host group name and then add the host or hosts that you want to include in the new host group.";
	
	LsiRestrictedTextBox.UserLabelTextBox nameField = new LsiRestrictedTextBox.UserLabelTextBox();
	Button addButton = new Button("Add");
	Button removeButton = new Button("Remove");	
	Button okButton = new Button("OK");
	Button cancelButton = new Button("Cancel");	
	VCenterTableWidget availableHostTable;
	VCenterTableWidget addedHostTable;
	FlexTable mainTable = new FlexTable(); 
	/**
	 * Dialog that holds this widget; it is hidden on cancel and after a successful add.
	 */
	DialogBox parent;
	
	//list of all hosts and if they are in the new group
	List<HostTableEntry> hostData = new ArrayList<HostTableEntry>();
	
	String arrayId;
	Runnable onDone;
	
	public CreateHostGroupWidget(DialogBox parent, String arrayId, HostAndMappedObjectInfo lastHostAndMappedObjectInfo, Runnable onDone ) {
		
		this.onDone = onDone;
		this.arrayId = arrayId;
		this.parent = parent;
		// OK starts disabled and is re-checked on each key release in the name field.
		okButton.setEnabled(false);
		nameField.addKeyUpHandler(new KeyUpHandler() {
			
			@Override
			public void onKeyUp(KeyUpEvent event) {
				// Only length is checked, so a name made only of spaces still enables OK.
				boolean gotName = nameField.getText().length() != 0;
				okButton.setEnabled(gotName);			
			}
		});
		nameField.setWidth("50%");

		availableHostTable = new VCenterTableWidget("Name","OS Type");
		addedHostTable  = new VCenterTableWidget("Name","OS Type");
		
		initWidget(mainTable);
		int row = 0;
		
		mainTable.setWidget(row, 0, new Label(instructionText));
		// The instruction spans all three columns, matching the row whose button panel sits in
		// column 2.
		mainTable.getFlexCellFormatter().setColSpan(row, 0, 3);
		row++;
		
		mainTable.setWidget(row, 0, new Label("Host Group Name:"));
		row++;
		
		mainTable.setWidget(row, 0, nameField);
		row++;
		
		// Empty spacer row between the name field and the host tables.
		mainTable.setText(row,0,"");
		row++;
		
		Widget innerTable = mkDualListTable();
		innerTable.setWidth("100%");
		mainTable.setWidget(row, 0, innerTable);
		mainTable.getFlexCellFormatter().setColSpan(row, 0, 3);
		availableHostTable.fillWidth();
		row++;
		
		mainTable.setHTML(row,0,"<hr>");
		mainTable.getFlexCellFormatter().setColSpan(row, 0, 3);
		row++;
		
		FlexTable buttonPanel = new FlexTable();
		buttonPanel.setWidget(0, 0, okButton);
		buttonPanel.setWidget(0, 1, cancelButton);		
		// The OK and Cancel buttons go in the third column, aligned right, so they sit at the
		// bottom right.
		mainTable.setWidget(row,2, buttonPanel);
		mainTable.getFlexCellFormatter().setHorizontalAlignment(row, 2, HasHorizontalAlignment.ALIGN_RIGHT);
		
		
		okButton.addClickHandler(new ClickHandler(){
			public void onClick(ClickEvent event){
				handleOkButton();
			}
		});
		
		cancelButton.addClickHandler(new ClickHandler(){
			public void onClick(ClickEvent event){
				handleCancelButton();
			}
		});
		
		addButton.addClickHandler(new ClickHandler(){			
			@Override
			public void onClick(ClickEvent event) {
				handleAddButton();				
			}
		});
		
		removeButton.addClickHandler(new ClickHandler(){			
			@Override
			public void onClick(ClickEvent event) {
				handleRemoveButton();				
			}
		});
		
		List<HostGroup> groups = lastHostAndMappedObjectInfo.getGroups();
		
		//find default group
		HostGroup defaultGroup = null;
		// Only the first group marked as default is used.
		for (HostGroup g: groups){
			if (g.isDefaultGroup()){
				defaultGroup = g;
				break;
			}
		}
		// With no default group, hostData stays empty and both tables start empty.
		if (defaultGroup != null){
			for (Host h: lastHostAndMappedObjectInfo.getHosts()){
				String groupId = h.getGroupId();
				// A host is offered if it has no group id or belongs to the default group; hosts
				// in any other group are left out.
				if ((groupId == null) || (defaultGroup.getId().equals(groupId))){
					HostTableEntry x = new HostTableEntry(h);
					hostData.add(x);
				}
			}
		}
		
		loadTables();
	}

	/**
	 * load data into tables based on the hostData
	 */
	public void loadTables(){
		// Both tables are cleared and refilled from hostData in list order. Each row carries its
		// HostTableEntry as user data, so the add and remove buttons can flip that entry's flag.
		availableHostTable.clearRows();
		addedHostTable.clearRows();
		for (HostTableEntry h: hostData){
			if (h.selected){
				addedHostTable.addRowWithUserData(h, h.host.getName(),h.host.getHostType());
			} else {
				availableHostTable.addRowWithUserData(h, h.host.getName(),h.host.getHostType());
			}
		}
	}
	
	/**
	 * make one big table with 3 columns
	 */
	private Widget mkDualListTable(){

		String width = "300px";
		String height = "200px";
		int charWidth = 8;
		// Both tables get the same 300 by 200 pixel size and the same column widths, so the two
		// lists line up.
		availableHostTable.setSize(width, height);
		addedHostTable.setSize(width, height);
		availableHostTable.setColumeWidthVArg(200,300);
		addedHostTable.setColumeWidthVArg(200,300);
		
		FlexTable innerTable = new FlexTable();
		int innerRow = 0;
		innerTable.setWidget(innerRow, 0, new Label("Hosts:"));
		
		innerTable.setWidget(innerRow, 2, new Label("Hosts in Group:"));
		innerRow++;
		
		innerTable.setWidget(innerRow, 0, availableHostTable);
		// The tables span rows 1 to 4, so in rows 3 and 4 the first cell falls in the middle
		// column, between the two tables; row 2 is left empty as a gap above the buttons.
		innerTable.getFlexCellFormatter().setRowSpan(innerRow, 0, 4);
		
		innerTable.setWidget(innerRow, 2, addedHostTable);
		innerTable.getFlexCellFormatter().setRowSpan(innerRow, 2, 4);
		innerRow++;
		innerRow++;
		
		innerTable.setWidget(innerRow, 0, addButton);	
		addButton.setWidth("100%");
		innerTable.getFlexCellFormatter().setHorizontalAlignment(innerRow, 0, HasHorizontalAlignment.ALIGN_CENTER);
		// Add is aligned to the bottom and Remove to the top, so the two buttons meet in the
		// middle of the column.
		innerTable.getFlexCellFormatter().setVerticalAlignment(innerRow, 0, HasVerticalAlignment.ALIGN_BOTTOM);
		innerRow++;
		
		innerTable.setWidget(innerRow, 0, removeButton);
		innerTable.getFlexCellFormatter().setVerticalAlignment(innerRow, 0, HasVerticalAlignment.ALIGN_TOP);
		removeButton.setWidth("100%");
		innerTable.getFlexCellFormatter().setHorizontalAlignment(innerRow, 0, HasHorizontalAlignment.ALIGN_CENTER);
		innerRow++;
		
		innerTable.setText(innerRow,0,"");
		return innerTable;
	}
	

	
	
	private void handleOkButton(){
		
		final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
		final ArrayHomePageServiceAsync service = uim.getArrayHomeService();
		String name = nameField.getText();
		
		//build host list
		List<Host> hostList = new ArrayList<Host>();
		// The host list keeps the order of hostData, not the order in which hosts were added.
		for (HostTableEntry x: hostData){
			if (x.selected){
				hostList.add(x.host);
			}
		}
		
		// The wait indicator stays on through the service call, and on success also through the
		// delay.
		uim.turnOnWait("Adding Host Group");
		
		service.addHostGroup(arrayId, name, hostList, new AsyncCallback<Void>() {
			public void onFailure(Throwable caught) {
				uim.turnOffWait();
				uim.handleError("Adding Host Group", caught);
			}
			public void onSuccess(Void result) {
				Timer t = new Timer() {
					// The dialog is hidden and onDone is run only when the timer fires, not as
					// soon as the call succeeds.
					public void run() {
						uim.turnOffWait();
						parent.hide();
						onDone.run();
					}
				};
				// allow 4 seconds for propagation
				t.schedule(propagationDelay);
			}
		});
	}
	
	
	private void handleCancelButton(){

		// Cancel only hides the dialog; onDone is not called and nothing is sent.
		parent.hide();
	}
	
	private void handleAddButton(){
		// The selected row indexes are turned into entries through the row user data; once their
		// flags are set, loadTables moves them to the other table.
		Set<Integer> list = availableHostTable.getDataTable().getSelectedRows();
		for (Integer i: list){
			((HostTableEntry)availableHostTable.getUserData(i)).selected = true;
		}
		loadTables();
	}
	
	
	private void handleRemoveButton(){
		// This mirrors handleAddButton: the flags of the chosen in-group rows are cleared, so the
		// hosts return to the available table.
		Set<Integer> list = addedHostTable.getDataTable().getSelectedRows();
		for (Integer i: list){
			((HostTableEntry)addedHostTable.getUserData(i)).selected = false;
		}
		loadTables();
	}

	
	/**
	 * Pairs a host with a flag; true means the host is listed in the new group's table and is sent
	 * when OK is pressed.
	 */
	class HostTableEntry {
		Host host;
		boolean selected = false;
		
		public HostTableEntry(Host host){
			this.host = host;
		}
	}
}
