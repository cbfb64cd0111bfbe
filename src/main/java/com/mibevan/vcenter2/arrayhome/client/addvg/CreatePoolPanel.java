/*
 * Builds the body of a dialog for creating a storage pool. The user names the pool, picks a RAID
 * level and a drive type, moves drives between an available table and a chosen table, and submits
 * the pool through the array home service. Callers construct it with the hosting DialogBox and a
 * completion Runnable, then call setArrayId and loadData; loadData fills the drive type list and
 * triggers loadDrives, which rebuilds the TableDrive wrappers for the current type. Each Add,
 * Remove, RAID or type change rebuilds both tables from drivesInTables and reruns
 * recalcDialogValues, which enables OK only for a valid drive count. OK hides the dialog and sends
 * the chosen drives asynchronously, then either runs the completion callback or shows the dialog
 * again with the error.
 */
package com.mibevan.vcenter2.arrayhome.client.addvg;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.gen2.table.client.SelectionGrid;
import com.google.gwt.gen2.table.override.client.FlexTable;
import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.mibevan.vcenter2.arrayhome.client.ArrayHomePageServiceAsync;
import com.mibevan.vcenter2.arrayhome.client.ArrayHomeUIMediator;
import com.mibevan.vcenter2.common.model.DiskDrive;
import com.mibevan.vcenter2.common.model.DriveType;
import com.mibevan.vcenter2.common.model.RaidLevel;
import com.mibevan.vcenter2.common.ui.LsiRestrictedTextBox;
import com.mibevan.vcenter2.common.ui.MiscUIUtils;
import com.mibevan.vcenter2.common.ui.VCenterBrandedStrings;
import com.mibevan.vcenter2.common.ui.VCenterListBox;
import com.mibevan.vcenter2.common.ui.VCenterTableWidget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class CreatePoolPanel extends Composite 
{
	/**
	 * Deferred-binding instance of the branded strings; supplies the tray, drive, volume group and
	 * RAID tip texts used in labels and messages.
	 */
	private final VCenterBrandedStrings resource = (VCenterBrandedStrings)GWT.create(VCenterBrandedStrings.class);

	FlexTable main = new FlexTable();
	ListBox raidListBox = new ListBox(false);
	Label raidTipLabel = new Label("tip Label");
	
	
	Button addButton = new Button("Add >");
	Button removeButton = new Button("< Remove");
	final Button okButton = new Button("OK");
	final Button cancelButton = new Button("Cancel");
	LsiRestrictedTextBox.UserLabelTextBox nameField = new LsiRestrictedTextBox.UserLabelTextBox();

	/**
	 * These three status labels start with placeholders and are overwritten by recalcDialogValues
	 * with either computed values or the text Invalid.
	 */
	Label capacityField = new Label("?");
	Label driveCountField = new Label("0");
	Label trayLossProtectionField = new Label("None");
	/**
	 * Wrappers for the drives of the current drive type; each wrapper's driveIndex equals its
	 * position in this list, which is what table rows store and what the Add and Remove handlers
	 * use to find wrappers again.
	 */
	List<TableDrive> drivesInTables = new ArrayList<TableDrive>();
	/**
	 * Locale-aware number format used for drive speeds and the drive count.
	 */
	final NumberFormat decimalFormatter = NumberFormat.getDecimalFormat();
	
	String arrayId;
	
	DialogBox parent;
	Runnable onDoneRun;
	
	VCenterListBox<DriveType> driveTypeLB = new VCenterListBox<DriveType>(false);
	DriveType currentSelectedDriveType = null;
	/**
	 * Full drive list given to loadData; loadDrives filters it by type and sorts it in place, so
	 * it must be set before loadDrives runs.
	 */
	private List<DiskDrive> diskDrives;
	private HorizontalPanel drivesPanel = new HorizontalPanel();
	/**
	 * These containers hold whichever tables refreshDriveTables built last; the Add and Remove
	 * handlers read the current table back from them.
	 */
	private SimplePanel unselectDrivesContainer = new SimplePanel();
	private SimplePanel selectDrivesContainer = new SimplePanel();;
	
	/**
	 * Shared counter stamped into each drive as it is added; it only grows, so a later addition
	 * always compares greater than an earlier one, and loadDrives does not reset it.
	 */
	int addOrder;
	
	/**
	 * Layout and handlers are built at once, but the drive tables stay empty until loadData is
	 * called.
	 */
	public CreatePoolPanel(DialogBox dlg, Runnable run)
	{
		parent = dlg;
		onDoneRun = run;
		addOrder = 0;
		init();
	}
	
	/**
	 * The array Id that this storage pool will belong to
	 * @param id
	 */
	public void setArrayId(String id)
	{
		arrayId = id;
	}
	
	/**
	 * Reads the chosen type from the list's user data, or null when nothing is selected, then
	 * rebuilds the drive tables; with null, equals never matches, so both tables end up empty.
	 */
	private void handleDriveTypeChange()
	{
		int n = driveTypeLB.getSelectedIndex();
		if (n > -1)
			currentSelectedDriveType = driveTypeLB.getUserData(n);
		else
			currentSelectedDriveType = null;
		loadDrives();
	}
	
	/**
	 * @param drives
	 * @param drivetype - list of types we could have on this array
	 * @param defaultDriveType 
	 */
	public void loadData(List<DiskDrive> drives, List<DriveType> drivetype, DriveType defaultDriveType)
	{
		diskDrives = drives;
		// Position of the default type among the items added here; if the default is absent the
		// first item is selected. For types A, B, C with default C, itemToSelect ends at 2. Items
		// are appended without clearing the list first.
		int itemToSelect = 0;
		int count = 0;
		for (DriveType d: drivetype)
		{
			driveTypeLB.addItemWithUserData(d.toString(), d);
			if (d.equals(defaultDriveType))
				itemToSelect = count;
			count++;
		}
		driveTypeLB.setSelectedIndex(itemToSelect);
		// Setting the index from code does not fire the change handler, so the drive load is
		// started directly here.
		handleDriveTypeChange();
	}
	
	public void loadDrives()
	{
		// Discarding the wrappers drops every current selection, so a change of drive type starts
		// with an empty chosen table.
		drivesInTables.clear();
		// Sorts the caller's list in place by DiskDrive's own ordering, which fixes the order in
		// which rows appear.
		Collections.sort(diskDrives);
		int driveIndex = 0;
		for (DiskDrive d: diskDrives)
		{
			if (d.getDriveType().equals(currentSelectedDriveType))
			{
				// driveIndex counts only matching drives, so it stays equal to the wrapper's
				// position in drivesInTables.
				TableDrive x = new TableDrive(d, driveIndex++);
				drivesInTables.add(x);								
			}
		}
		refreshDriveTables();
		recalcDialogValues();
	}
	
	private String makeDriveSizeString(long totalCapacity)
	{
		return MiscUIUtils.getCapacityString(totalCapacity, 2);
	}
	
	private VCenterTableWidget makeDriveTable()
	{
		// Columns are tray, slot, capacity, speed and the two security flags; addRowToTable must
		// supply values in this same order.
		VCenterTableWidget ret = new VCenterTableWidget(resource.tray(), "Slot", "Capacity", "Speed<br>(rpm)", "Security<br>Capable", "Security<br>Enabled");

		ret.setSize("100%", "300px");
		// Multi-row selection lets one Add or Remove click move several drives.
		ret.setSelectionPolicy(SelectionGrid.SelectionPolicy.MULTI_ROW);
		ret.setSelectionEnabled(true);
		return ret;
	}
	
	private void refreshDriveTables()
	{
		// Both tables are rebuilt from scratch on each call, so any row selection the user had in
		// the old tables is lost.
		ArrayList<TableDrive> selectedList = new ArrayList<TableDrive>();
		ArrayList<TableDrive> unselectedList = new ArrayList<TableDrive>();
		
		for (TableDrive d : drivesInTables)
		{
			// Drives that are unavailable or unusable are wrapped but never shown, so they cannot
			// be chosen.
			if (d.drive.isAvailable() && d.drive.isUseable())
			{
				if (d.isSelected())
				{
					selectedList.add(d);
				}
				else
				{
					unselectedList.add(d);
				}	
			}
		}
		
		VCenterTableWidget unselectedDrives = makeDriveTable();
		VCenterTableWidget selectedDrives = makeDriveTable();
		
		selectedDrives.setRowCount(selectedList.size());
		for (int i = 0; i < selectedList.size(); i++)
		{
			TableDrive sd = selectedList.get(i);			
			// Rows are numbered from 0 within each table, while the value passed as user data is
			// the wrapper's index into drivesInTables.
			addRowToTable(i,  selectedDrives, sd, sd.getIndex());			
		}
		
		unselectedDrives.setRowCount(unselectedList.size());
		for (int i = 0; i < unselectedList.size(); i++)
		{
			TableDrive sd = unselectedList.get(i);
			addRowToTable(i,  unselectedDrives, sd, sd.getIndex());
		}

		unselectDrivesContainer.setWidget(unselectedDrives);
		selectDrivesContainer.setWidget(selectedDrives);
		unselectedDrives.fillWidth();
		selectedDrives.fillWidth();
	}

	private void addRowToTable(int rowIndex, VCenterTableWidget table, TableDrive d, int index)
	{
		String tray = String.valueOf(d.drive.getTrayNumber());
		String slot = String.valueOf(d.drive.getSlotNumber());
		// Usable capacity is formatted with two decimals.
		String cap = makeDriveSizeString(d.drive.getUsableCapacity());
		String speed = this.decimalFormatter.format(d.drive.getSpeed());
		
		String fde = d.drive.isFdeCapable() ? "Yes" : "No";
		String fdeEnabled = d.drive.isFdeEnabled() ? "Yes" : "No";
	
		// The Integer index becomes the row's user data, which onAddButton and onRemoveButton read
		// back.
		table.setRowWithData(rowIndex, new Integer(index), tray, slot, cap, speed, fde, fdeEnabled);
	}

	private void onAddButton()
	{
		Widget widget = unselectDrivesContainer.getWidget();
		// Returns quietly when the container holds no table yet, which is the case before the
		// first refreshDriveTables.
		if (widget == null || !(widget instanceof  VCenterTableWidget))
		{
			return;
		}
	
		VCenterTableWidget unselectedDrives = (VCenterTableWidget)widget;
		// Selected row numbers are translated through each row's user data into drivesInTables
		// positions; drives added in one click get their stamps in the set's iteration order.
		Set<Integer> indecies = unselectedDrives.getDataTable().getSelectedRows();
		for (int n : indecies)
		{
			Integer x = (Integer) unselectedDrives.getUserData(n);
			// setSelected stamps the drive with the next addOrder value, so drives added in a
			// later click come after earlier ones when OK sorts them.
			drivesInTables.get(x).setSelected();	
		}
		refreshDriveTables();
		recalcDialogValues();
	}
	
	private void onRemoveButton()
	{
		Widget widget = selectDrivesContainer.getWidget();
		if (widget == null || !(widget instanceof  VCenterTableWidget))
		{
			return;
		}

		VCenterTableWidget selectedDrives = (VCenterTableWidget)widget;
		Set<Integer> indecies = selectedDrives.getDataTable().getSelectedRows();
		for (int n : indecies)
		{
			Integer x = (Integer) selectedDrives.getUserData(n);
			// Clearing drops the add-order stamp; if the drive is added again it gets a fresh,
			// larger stamp and moves to the end of the order.
			drivesInTables.get(x).clearSelected();	
		}		

		refreshDriveTables();
		recalcDialogValues();
	}
	
	private void onOkButton()
	{
		final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();    
		// The dialog is hidden before validation; the error paths go through handleOnOkError,
		// which shows it again.
		parent.hide();
		 
		final String action = "Creating " + resource.volumeGroup();
		uim.turnOnWait(action);
		
		ArrayHomePageServiceAsync service = ArrayHomeUIMediator.getInstance().getArrayHomeService();
		String name = nameField.getText();
		int index = raidListBox.getSelectedIndex();
		String rlStringName = raidListBox.getValue(index);
		// The list value is the enum constant name set in initRaidList, so valueOf maps it
		// straight back.
		RaidLevel rl = RaidLevel.valueOf(rlStringName);
     		
		List<TableDrive> selectedList = new ArrayList<TableDrive>();
		// Starts as null so the first selected drive sets the expected security state and each
		// later drive must match it. For example, an enabled drive followed by a non-enabled one
		// stops submission with an error.
		Boolean fdeEnabled = null;
		for (TableDrive d : drivesInTables)
		{
			if (d.isSelected())
			{
				if (fdeEnabled == null)
					fdeEnabled = d.drive.isFdeEnabled();
				else
				{
					if (d.drive.isFdeEnabled() != fdeEnabled) {
						handleOnOkError(new Exception("Cannot mix security enabled with non security enabled drives."), action);
						return;
					}
				}
				selectedList.add(d);
			}
		}
		
		// Sorts by add order through TableDrive.compareTo, which works here because each wrapper
		// in this list is selected and so has a non-null stamp.
		Collections.sort(selectedList);
		
		List<DiskDrive> drivesToUse = new ArrayList<DiskDrive>(selectedList.size()); 
				
		// For RAID 1 the drives are sent as all even positions followed by all odd positions. With
		// add order d0, d1, d2, d3 the list becomes d0, d2, d1, d3.
		if (rl.equals(RaidLevel.one))
		{
			//mix them up a little
			for (int i = 0; i < selectedList.size(); i+=2)
			{
				drivesToUse.add(selectedList.get(i).drive);
			}
			
			for (int i = 1; i < selectedList.size(); i+=2)
			{
				drivesToUse.add(selectedList.get(i).drive);
			}
		} else
		{		
			for (TableDrive td : selectedList)
			{
				drivesToUse.add(td.drive);
			}
		}
		
		// On success the wait indicator is cleared and the completion Runnable runs while the
		// dialog stays hidden. Failure takes the same error path as the security check.
		AsyncCallback<Void> callback = new AsyncCallback<Void>()
		{
            public void onFailure(Throwable caught) 
         	{
        		handleOnOkError(caught, action);
      	    }
			public void onSuccess(Void result) 
         	{
				uim.turnOffWait();
				onDoneRun.run();
      	    }
		};
		// Uses the arrayId given to setArrayId; it is null if that was never called.
		service.addStoragePool(arrayId, name, drivesToUse, rl, callback);
	}
	
	/**
	 * Clears the wait indicator, reports the error under the action text, and shows the dialog
	 * again so the user can change the selection and retry.
	 */
	private void handleOnOkError(Throwable caught, String action)
	{
		ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
        uim.turnOffWait();
		uim.handleError(action, caught);
		parent.show();
	}
	
	private void onCancelButton()
	{
		parent.hide();
	}
	
	private void onRaidSelectionChange()
	{
		recalcDialogValues();
	}
	
	
	/**
	 * Wires the button and list handlers, then lays out the widget. The rows are an instruction
	 * line, the name/RAID/type table beside the status table, the two drive tables with Add and
	 * Remove between them, a rule, and the OK/Cancel row. Calling it again would register the
	 * handlers and the RAID items a second time.
	 */
	public void init()
	{
    	addButton.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				onAddButton();
			}
		});	
    	
    	removeButton.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				onRemoveButton();
			}
		});	
    	
    	okButton.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				onOkButton();
			}
		});	
    	
    	cancelButton.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				onCancelButton();
			}
		});	
    	
    	
    	raidListBox.addChangeHandler(new ChangeHandler()
		{
			@Override
			public void onChange(ChangeEvent event)
			{
				onRaidSelectionChange();
			}			
		});
    	
        driveTypeLB.addChangeHandler(new ChangeHandler()
        {
            public void onChange(ChangeEvent event)
            {
            	handleDriveTypeChange();
            }           
        });

		// main becomes this composite's widget here and is filled in below; it is the same object,
		// so later additions still show.
		initWidget(main);
		
		// The RAID list must be filled before any recalcDialogValues call, because that method
		// reads its selected value.
		initRaidList();
	
		FlexTable nameAndRaidTable = new FlexTable();
		nameAndRaidTable.setWidget(0,  0,  new Label("Name:"));
		nameAndRaidTable.getFlexCellFormatter().setHorizontalAlignment(0,  0, HasHorizontalAlignment.ALIGN_RIGHT);
		nameAndRaidTable.setWidget(0,  1,  this.nameField);
		nameAndRaidTable.getFlexCellFormatter().setHorizontalAlignment(0,  1, HasHorizontalAlignment.ALIGN_LEFT);
		nameAndRaidTable.getFlexCellFormatter().setColSpan(0, 1, 2);
		
		nameAndRaidTable.setWidget(1,  0,  new Label("RAID Level:"));
		nameAndRaidTable.getFlexCellFormatter().setHorizontalAlignment(1,  0, HasHorizontalAlignment.ALIGN_RIGHT);
		nameAndRaidTable.getFlexCellFormatter().setWordWrap(1,  0, false);
		
		nameAndRaidTable.setWidget(1,  1,  this.raidListBox);
		nameAndRaidTable.getFlexCellFormatter().setHorizontalAlignment(1,  1, HasHorizontalAlignment.ALIGN_LEFT);
		
		nameAndRaidTable.setWidget(1,  2,  this.raidTipLabel);
		nameAndRaidTable.getFlexCellFormatter().setWordWrap(1,  2, false);
		
		nameAndRaidTable.setWidget(2,  0,  new Label(resource.drive() + " Type:"));
		nameAndRaidTable.setWidget(2,  1,  this.driveTypeLB);
		nameAndRaidTable.getFlexCellFormatter().setHorizontalAlignment(2,  0, HasHorizontalAlignment.ALIGN_RIGHT);
		nameAndRaidTable.getFlexCellFormatter().setHorizontalAlignment(2,  1, HasHorizontalAlignment.ALIGN_LEFT);
		
		drivesPanel.setSpacing(6);
		drivesPanel.add(unselectDrivesContainer);
		
		VerticalPanel addRemovebuttonPanel = new VerticalPanel();
		addButton.setWidth("100%");
		removeButton.setWidth("100%");
		addRemovebuttonPanel.setSpacing(6);
		
		addRemovebuttonPanel.add(addButton);
		addRemovebuttonPanel.setCellVerticalAlignment(addButton,HasVerticalAlignment.ALIGN_BOTTOM );
		addRemovebuttonPanel.add(removeButton);
		addRemovebuttonPanel.setCellVerticalAlignment(removeButton,HasVerticalAlignment.ALIGN_TOP );
		
		drivesPanel.add(addRemovebuttonPanel);
		addRemovebuttonPanel.setWidth("100%");
		addRemovebuttonPanel.setHeight("100%");
		drivesPanel.setCellHorizontalAlignment(addRemovebuttonPanel,HasHorizontalAlignment.ALIGN_CENTER);
		
		drivesPanel.add(selectDrivesContainer);
		
		// The two tables share 90% of the width, leaving 10% for the Add and Remove column.
		drivesPanel.setCellWidth(unselectDrivesContainer, "45%");
		drivesPanel.setCellWidth(selectDrivesContainer, "45%");
		drivesPanel.setCellWidth(addRemovebuttonPanel, "10%");
		
		drivesPanel.setCellHeight(unselectDrivesContainer, "100%");
		drivesPanel.setCellHeight(selectDrivesContainer, "100%");
		drivesPanel.setCellHeight(addRemovebuttonPanel, "100%");
	
		drivesPanel.setWidth("100%");
		drivesPanel.setHeight("100%");
		
		FlexTable driveStatusPanel = new FlexTable();
		driveStatusPanel.setWidget(0,  0,  new Label("Capacity: "));
		driveStatusPanel.setWidget(0,  1, capacityField);
		driveStatusPanel.getFlexCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		driveStatusPanel.getFlexCellFormatter().setHorizontalAlignment(0, 1, HasHorizontalAlignment.ALIGN_LEFT);
		
		driveStatusPanel.setWidget(1,  0,  new Label(resource.drive() + " Count: "));
		driveStatusPanel.setWidget(1,  1, driveCountField);
		driveStatusPanel.getFlexCellFormatter().setHorizontalAlignment(1, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		driveStatusPanel.getFlexCellFormatter().setHorizontalAlignment(1, 1, HasHorizontalAlignment.ALIGN_LEFT);
		
		driveStatusPanel.setWidget(2,  0,  new Label(resource.tray() + " Loss Protection: "));
		driveStatusPanel.setWidget(2,  1, trayLossProtectionField);
		driveStatusPanel.getFlexCellFormatter().setHorizontalAlignment(2, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		driveStatusPanel.getFlexCellFormatter().setHorizontalAlignment(2, 1, HasHorizontalAlignment.ALIGN_LEFT);
		
		int row = 0;
		main.setWidget(row, 0, new Label("Select a name, RAID level, " + resource.drive().toLowerCase() + " type and then add " + resource.drive().toLowerCase() + "s for the " + resource.volumeGroup().toLowerCase() + "."));
		
		row++;
		main.setWidget(row, 0, nameAndRaidTable);
		main.getFlexCellFormatter().setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_LEFT);
		main.setWidget(row, 1, driveStatusPanel);
		main.getFlexCellFormatter().setHorizontalAlignment(row, 1, HasHorizontalAlignment.ALIGN_RIGHT);
		
		row++;
		main.setWidget(row, 0, drivesPanel);
		main.getFlexCellFormatter().setHeight(row, 0, "100%");
		main.getFlexCellFormatter().setColSpan(row, 0, 2);
				
		main.setCellPadding(6);

		row++;
		main.setHTML(row, 0, "<hr>");
		main.getFlexCellFormatter().setColSpan(row, 0, 2);
		
		row++;
		
		this.setSize("850px", "500px");
		
		HorizontalPanel buttonPanel = new HorizontalPanel();
		buttonPanel.setSpacing(6);
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		main.setWidget(row, 0, buttonPanel);
		main.getFlexCellFormatter().setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		main.getFlexCellFormatter().setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		main.getFlexCellFormatter().setColSpan(row, 0, 2);
		row++;
	}
	
	/**
	 * Each item shows a label and stores the enum name as its value, which onOkButton and
	 * recalcDialogValues parse with RaidLevel.valueOf. Only levels 0, 1, 5 and 6 are offered.
	 */
	private void initRaidList()
	{
		raidListBox.addItem("RAID 0", RaidLevel.zero.name());
		raidListBox.addItem("RAID 1", RaidLevel.one.name());
		raidListBox.addItem("RAID 5", RaidLevel.five.name());
		raidListBox.addItem("RAID 6", RaidLevel.six.name());
	}
	
	/**
	 * Refreshes the RAID tip and the status labels, and enables OK only for a drive count that the
	 * chosen level accepts.
	 */
	private void recalcDialogValues()
	{
		String s = raidListBox.getValue(raidListBox.getSelectedIndex());
		RaidLevel rl = RaidLevel.valueOf(s);
		
        raidTipLabel.setText(getToolTip(rl));
		
		//check the create button validity
		
        int selectedDriveCount = 0;
        for (TableDrive d : drivesInTables)
        {
        	if (d.isSelected())
        		selectedDriveCount++;
        }
        
		// The range comes from RaidLevel's own minimum and maximum. A count outside it disables OK
		// and marks the status fields Invalid. So does an odd count, for example 3 drives, for a
		// level that needs an even number.
		if (selectedDriveCount < rl.getMinDriveCount() || selectedDriveCount > rl.getMaxDriveCount())
		{
			okButton.setEnabled(false);
			displayInvalidConfig();
		}
		else if (rl.isRequiresEvenNumber() && ((selectedDriveCount % 2) != 0))
		{
			okButton.setEnabled(false);
			displayInvalidConfig();
		}
		else
		{
			// Receives the whole list; the method itself counts only selected wrappers.
			calulateDriveAndTrayProtection(drivesInTables, rl);
			okButton.setEnabled(true);
		}
	
	}
	
	/**
	 * Computes usable capacity and tray loss protection for the selected drives. Capacity is the
	 * count times the smallest usable drive capacity, less mirror or parity space, so drives of
	 * mixed sizes are all counted at the smallest size.
	 */
	private void calulateDriveAndTrayProtection(List<TableDrive> driveList, RaidLevel raidLevel)
	{
		int maxDrivesPerTrayToKeepTLP = 0;
		// Highest number of selected drives in one tray, but it is updated only when a tray gets
		// its second drive; if each drive is in its own tray it stays 0.
		int maxDriveOverlap = 0;
		HashMap <Integer, Integer> temp = new HashMap <Integer, Integer>();
		int driveCount = 0;
		// Starts at the largest long so the first selected drive always replaces it.
		long minDriveSize = Long.MAX_VALUE;
		
		for (int i = 0; i < driveList.size(); i++)
		{
			TableDrive selectedDrive = driveList.get(i);
			if (selectedDrive.isSelected())
			{
				
				driveCount++;
				
				if (selectedDrive.drive.getUsableCapacity() < minDriveSize)
					minDriveSize = selectedDrive.drive.getUsableCapacity();
				
				Integer tempInt = temp.get(selectedDrive.drive.getTrayNumber());
				
				if (tempInt == null)
				{
					temp.put(selectedDrive.drive.getTrayNumber(), 1);
				} else
				{
					tempInt = new Integer(tempInt.intValue() + 1);
					
					if (tempInt.intValue() > maxDriveOverlap)
						maxDriveOverlap = tempInt.intValue();
	
					temp.put(selectedDrive.drive.getTrayNumber(), tempInt);
				}
			}
			
		}
		
		
		// driveCount is widened to long before the multiplication.
		long totalCapacity = driveCount * minDriveSize;
		
		switch (raidLevel)
		{
			case zero:		
				maxDrivesPerTrayToKeepTLP = 0;
				break;
			case one:
				// RAID 1 loses half the drives to mirroring; 4 drives of 500 give 2000 - 500 * 2 =
				// 1000. Only a two-drive mirror tolerates one drive per tray.
				totalCapacity = totalCapacity -  (minDriveSize * (driveCount/2));
				if (driveCount == 2)
					maxDrivesPerTrayToKeepTLP = 1;
				else
					maxDrivesPerTrayToKeepTLP = 0;
				break;
			case five:
				// RAID 5 gives up one drive's capacity, and tray loss protection needs at most one
				// drive per tray; 4 drives of 1000 give 3000.
				maxDrivesPerTrayToKeepTLP = 1;
				totalCapacity = totalCapacity - minDriveSize;
				break;
			case six:
				// RAID 6 gives up two drives' capacity and tolerates up to two drives per tray.
				maxDrivesPerTrayToKeepTLP = 2;
				totalCapacity = totalCapacity -  (minDriveSize * 2);
				break;
			// Any other level keeps the full capacity and a limit of 0.
			default:
				break;
		}

		// Example for RAID 5 with drives in trays 1, 1, 2: the overlap is 2, above the limit of 1,
		// so it shows No; with trays 1, 2, 3 the overlap stays 0 and it shows Yes.
		boolean calculatedTLP;
		// A single drive or RAID 0 never reports tray loss protection, whatever the overlap limit is.
		if (driveCount == 1 || raidLevel == RaidLevel.zero)
			calculatedTLP = false;
		else
			calculatedTLP = maxDriveOverlap <= maxDrivesPerTrayToKeepTLP;
				
		String s = this.makeDriveSizeString(totalCapacity);
		capacityField.setText(s);
		
		s = decimalFormatter.format(driveCount);
        this.driveCountField.setText(s);

        s = calculatedTLP ? "Yes" : "No";
        this.trayLossProtectionField.setText(s); 

	}
	
	private void displayInvalidConfig()
	{
		this.capacityField.setText("Invalid");
        this.driveCountField.setText("Invalid");
        this.trayLossProtectionField.setText("Invalid");
	}
	
	/**
	 * wrapper to associated index into drivesInTable with dispay index. 
	 */
	class LabelWithId extends Label
	{
		int index;
		
		public LabelWithId(String text, int index)
		{
			super(text);
			this.index = index;
		}
	}

	/**
	 * Wraps a DiskDrive with its position in drivesInTables and an add-order stamp; selected is
	 * null while the drive is unchosen, and its value orders chosen drives.
	 */
	class TableDrive implements Comparable<TableDrive>
	{
		DiskDrive drive;
		Integer selected;
		int driveIndex;
		
		public TableDrive(DiskDrive drive, int index)
		{
			this.drive=drive;
			selected=null;	
			this.driveIndex = index;
		}
		
		boolean isSelected()
		{
			return selected != null;
		}
		
		void setSelected()
		{
			// Reads and increments the enclosing panel's addOrder, so stamps are unique across the
			// wrappers of this panel.
			selected = new Integer(addOrder++);
		}
		
		void clearSelected()
		{
			selected = null;
		}
		
		Integer getAddOrder()
		{
			return selected;
		}
		
		int getIndex()
		{
			return driveIndex;
		}

		@Override
		public String toString()
		{
			return drive.toString() + "  Selected:" + (isSelected()?"Yes (" + getAddOrder() + ")":"No");
		}
		
		/**
		 * Orders by subtracting add-order stamps; both wrappers must be selected, since a null
		 * stamp fails on unboxing.
		 */
		@Override
		public int compareTo(TableDrive arg0)
		{
			return this.getAddOrder() - arg0.getAddOrder();
		}

	}
	
    /**
     * Maps each RAID level to its branded tip text by compareTo equality; RAID 3 shares the RAID 5
     * tip, and any other level gets the literal Unknown.
     */
    private String getToolTip(RaidLevel rl) {
        if (rl.compareTo(RaidLevel.one) == 0) {
            return resource.rl_selecttwo();
        } else if (rl.compareTo(RaidLevel.zero) == 0) {
            return resource.rl_selectone();
        } else if (rl.compareTo(RaidLevel.five) == 0 || rl.compareTo(RaidLevel.three) == 0) {
            return resource.rl_selectthree();
        } else if (rl.compareTo(RaidLevel.six) == 0){
            return resource.rl_selectfive();
        }
        return "Unknown";        
    }
	    	
}
