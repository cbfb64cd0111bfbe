/*
 * Final wizard step that lets the user optionally place the new host in a host group, either a new
 * one named in a text box or an existing one picked from a list, and then submits the host to the
 * back end. Two radio-button groups drive onYesNoRBChange, which enables or disables the choice
 * buttons, name box and group list; changes also ask the wizard container to re-query
 * isNextEnabled. Picking a listed group refills the table of its hosts from the shared
 * group-to-host map. handleNext builds one request from the shared data and the group choice,
 * calls the async service, and on success finishes the wizard after a timer.
 */
package com.mibevan.vcenter2.arrayhome.client.hostmapping;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.RadioButton;
import com.google.gwt.user.client.ui.Widget;
import com.mibevan.vcenter2.arrayhome.client.ArrayHomePageServiceAsync;
import com.mibevan.vcenter2.arrayhome.client.ArrayHomeUIMediator;
import com.mibevan.vcenter2.common.model.CreateNewHostRequest;
import com.mibevan.vcenter2.common.model.GenericHostPort;
import com.mibevan.vcenter2.common.model.Host;
import com.mibevan.vcenter2.common.model.HostGroup;
import com.mibevan.vcenter2.common.model.HostType;
import com.mibevan.vcenter2.common.ui.LsiRestrictedTextBox;
import com.mibevan.vcenter2.common.ui.VCenterBrandedStrings;
import com.mibevan.vcenter2.common.ui.VCenterTableWidget;
import com.mibevan.vcenter2.common.ui.WizardContrainer;
import com.mibevan.vcenter2.common.ui.WizardPanel;

import java.util.ArrayList;
import java.util.List;

/** 
 * provides selection of Host Group.
 * After the new host is added, the UI stays disabled for a short delay
 * before the wizard finishes.
 */
public class HostMappingPanel3 extends Composite implements WizardPanel {
	//delay in milliseconds before re-enabling the UI after the host is added.
	static final int propagationDelay = 4000;
	
	/**
	 * Supplies the host groups and group-to-host map at construction, and the array id, host name,
	 * type and ports when the host is submitted.
	 */
	WizardSharedData data;

	FlexTable main = new FlexTable();
	
	/**
	 * Null until setWizardContainer runs; onYesNoRBChange checks for that, but the key-up and
	 * list-change handlers call it directly.
	 */
	WizardContrainer parent;
	
	RadioButton yesRB;
	RadioButton noRB;
	
	/**
	 * Uses the radio name "groupname", separate from yesRB/noRB's "group", so the new/existing
	 * choice is kept independently of the yes/no answer.
	 */
	RadioButton newGroupRB;
	RadioButton existingGroupRB;
	final LsiRestrictedTextBox.UserLabelTextBox newGroupName = new LsiRestrictedTextBox.UserLabelTextBox();
	
	//groupID is value -- groupname is Text
	ListBox groupLB = new ListBox(false);
	Label associatedHostLabel = new Label("Associated hosts in host group:");
	
	VCenterTableWidget hostTable = new VCenterTableWidget("Name", "Host Type");
	final VCenterBrandedStrings resource = GWT.create(VCenterBrandedStrings.class);
	
	/**
	 * ctor.
	 * @param wsd	- shared wizard data.
	 */
	public HostMappingPanel3(WizardSharedData wsd) {
		data = wsd;
		
		initWidget(main);
		int row = 0;
		
		main.setCellSpacing(6);
		
		main.setWidget(row, 0, 
				new Label("Do you want this host to share " + resource.volumes().toLowerCase()  + " with other hosts?"));
		main.getFlexCellFormatter().setColSpan(row,0,2);
		row++;
		
		yesRB = new RadioButton("group", "Yes");
		yesRB.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				onYesNoRBChange();
			}
		});
		
		noRB = new RadioButton("group", "No");
		noRB.setValue(true);
		noRB.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				onYesNoRBChange();	
			}
		});
		
		// Caps a new group name at 30 characters.
		newGroupName.setMaxLength(30);
		newGroupName.addKeyUpHandler(
				new KeyUpHandler() {
					@Override
					public void onKeyUp(KeyUpEvent event) {
						// Each keystroke makes the container re-check isNextEnabled, which needs a
						// non-empty name when a new group is chosen.
						parent.buttonStatusChange();	

					}
				});
		
		HorizontalPanel tmp = new HorizontalPanel();
		tmp.setSpacing(6);
		tmp.add(yesRB);
		tmp.add(noRB);
		noRB.setValue(true);
		yesRB.setValue(false);
		main.setWidget(row, 0, tmp);
		row++;
		main.setText(row, 0, "");
		row++;
		
		//new host group
		newGroupRB = new RadioButton("groupname", "Enter the name for the new Host Group");
		main.setWidget(row,0,newGroupRB);
		main.getFlexCellFormatter().setColSpan(row,0,2);
		row++;
		main.setWidget(row,0,newGroupName);
		row++;
		
		newGroupRB.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				onYesNoRBChange();
			}
		});
		
		existingGroupRB = new RadioButton("groupname", "Use an existing Host Group");
		existingGroupRB.setValue(true);
		main.setWidget(row,0,existingGroupRB);
		
		existingGroupRB.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				onYesNoRBChange();
			}
		});
		
		main.getFlexCellFormatter().setColSpan(row,0,1);
		
		// keep the radio button text on one line, with the "Associated hosts" label beside it
		main.getFlexCellFormatter().setWordWrap(row,0,false);
		main.setWidget(row,1,associatedHostLabel);

		main.getFlexCellFormatter().setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_MIDDLE);
		main.getFlexCellFormatter().setVerticalAlignment(row, 1, HasVerticalAlignment.ALIGN_MIDDLE);
		row++;
		
		main.setWidget(row, 0, groupLB);
		main.getFlexCellFormatter().setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_TOP);
		
		hostTable.setSize("280px", "100%");
		main.setWidget(row,1,hostTable);
		main.getFlexCellFormatter().setHeight(row,1,"100%");
		main.getFlexCellFormatter().setWidth(row, 1, "90%");
		// Runs before parent is set, so it only applies the initial enable state: with No
		// selected, both group choices, the name box and the list all start disabled.
		onYesNoRBChange();
		// Each entry shows the group name and keeps its id as the value, which onGroupListChange
		// and handleNext look up.
		for (HostGroup hg:data.getData().hostGroups) {
			groupLB.addItem(hg.getName(), hg.getId());
		}
		
		groupLB.addChangeHandler(new ChangeHandler() {
			
			@Override
			public void onChange(ChangeEvent event) {
				onGroupListChange(event);			
			}
		});
		
		
		}

	/**
	 * Rebuilds the host table for the chosen group: it clears the rows, then adds one per host
	 * stored under that group id; a group with no map entry leaves the table empty.
	 */
	private void onGroupListChange(ChangeEvent event) {
		int n = groupLB.getSelectedIndex();
		String id = groupLB.getValue(n);
		hostTable.clearRows();
		List<Host> hostList = data.getData().groupToHostMap.get(id);				
		if (hostList!=null) {
			for (Host h:hostList) {
				hostTable.addRow(h.getName(),h.getHostType());
			}
		}
		parent.buttonStatusChange();
		
	}

	/**
	 * With No selected every group control is disabled; with Yes, the name box or the list is
	 * enabled depending on newGroupRB, e.g. Yes plus existing gives name box off, list on.
	 */
	private void onYesNoRBChange() {
		boolean inGroup = yesRB.getValue();
		newGroupRB.setEnabled(inGroup);
		
		existingGroupRB.setEnabled(inGroup);
		
		boolean newGroupChosen = newGroupRB.getValue();
		newGroupName.setEnabled(inGroup && newGroupChosen);
		
		boolean groupEnable = inGroup && !newGroupChosen;
		groupLB.setEnabled(groupEnable);
		
		if (parent!=null) {
			parent.buttonStatusChange();
		}		
	}
	
	@Override
	public String getTOCText() {
		return "Host Group";
	}

	@Override
	public Widget getWizardWidget() {
		return this;
	}

	@Override
	public boolean isBackEnabled() {
		return true;
	}

	@Override
	public boolean isLast() {
		return true;
	}

	@Override
	public boolean isNextEnabled() {
		// No group is needed when No is selected; with Yes, Next needs a non-empty new name or a
		// selected list entry.
		if (noRB.getValue()) {
			return true;
		}
		boolean ret = false;
		if (newGroupRB.getValue()) {
			ret = newGroupName.getText().length() != 0;
		} else {
			ret = groupLB.getSelectedIndex() != -1;
		}
		return ret;
	}

	@Override
	public void setWizardContainer(WizardContrainer wiz) {
		this.parent = wiz;
	}

	@Override
	public boolean handleNext() {
		//here's where we call the service method to bring all the data together
		//and hit the back end
		final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
		final ArrayHomePageServiceAsync service = uim.getArrayHomeService();
		String arrayId = data.getArrayId();
		String hostName = data.getName();
		HostType hostType = data.getHostType();
		List<GenericHostPort> hostPorts = new ArrayList<GenericHostPort>();
		// Only ports marked selected go into the request.
		for (GenericHostPort p: data.getHostPorts()) {
			if (p.isSelected()) {
				hostPorts.add(p);
			}
		}

		final String action = "Adding Host";
		uim.turnOnWait("Adding Host");
		
		// Both stay null when No is chosen; with Yes at most one is set, either the existing group
		// matching the list's id value or the typed new name.
		HostGroup groupToUse = null;
		String newGroupName = null;
		// logic for group
		if (yesRB.getValue()) {
			if (existingGroupRB.getValue()) {
				int selectedIndex = groupLB.getSelectedIndex();
				if (selectedIndex != -1) {
					String hgId = groupLB.getValue(selectedIndex);
					// Scans every group; if ids repeat, the last match wins.
					for (HostGroup hg : data.getData().hostGroups) {
						if (hg.getId().equals(hgId)) {
							groupToUse = hg;
						}
					}
				}
				
			} else {
				newGroupName = this.newGroupName.getText();
			}
		}
		
		final CreateNewHostRequest request = new CreateNewHostRequest(
				hostName, hostType, hostPorts, groupToUse, newGroupName);
		
		// The call is asynchronous, so handleNext returns true at once and the wizard is finished
		// only from the success callback.
		service.addHost(arrayId, request, 
				new AsyncCallback<Void>(){

					@Override
					public void onFailure(Throwable caught) {
						// On failure the wait indicator is cleared and the error reported, but
						// finished is not called, so the wizard stays open.
						uim.turnOffWait();
						uim.handleError(action, caught);	
					}

					@Override
					public void onSuccess(Void result) {		
						// re-enable the UI and finish the wizard after a delay
						Timer t = new Timer() {
							

							@Override
							public void run() {
								uim.turnOffWait();
								parent.finished();
							}
						};
						// Keeps the wait indicator on for propagationDelay, 4000 ms, before
						// clearing it and finishing the wizard.
						t.schedule(propagationDelay);
						
					}});
		return true;
	}

	@Override
	public String getInstructionText() {
		return "Select a host group for the new host (optional).";
	}

	@Override
	public void display() {
		// Re-fits the host table's width each time the step is shown.
		hostTable.fillWidth();
		
	}

	
}
