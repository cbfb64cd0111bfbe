/*
 * The first wizard page, which collects a host name, a host type and an interface type. The
 * constructor fills the type list with the host types marked as used, and the interface list with
 * each distinct interface type found among the array ports, falling back to Fibre when there are
 * none. The first interface is written to the shared data at once, and a change handler keeps it
 * current after that. handleChange recomputes the Next state whenever a key is released in the
 * name box or the type changes. handleNext checks again and saves the name and host type. The
 * wizard container must be set before any user input, because handleChange calls it.
 */
package com.mibevan.vcenter2.arrayhome.client.hostmapping;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.mibevan.vcenter2.common.model.HbaInterfaceType;
import com.mibevan.vcenter2.common.model.HbaPort;
import com.mibevan.vcenter2.common.model.HostType;
import com.mibevan.vcenter2.common.ui.LsiRestrictedTextBox;
import com.mibevan.vcenter2.common.ui.VCenterListBox;
import com.mibevan.vcenter2.common.ui.VCenterTooltip;
import com.mibevan.vcenter2.common.ui.WizardContrainer;
import com.mibevan.vcenter2.common.ui.WizardPanel;

import java.util.ArrayList;
import java.util.List;

public class HostMappingPanel1 extends Composite implements WizardPanel {

	WizardContrainer wiz;
	FlexTable mainPanel = new FlexTable();
	List<HostType> hostTypes;
	List<HbaPort> arrayPorts;
	LsiRestrictedTextBox.UserLabelTextBox nameField = new LsiRestrictedTextBox.UserLabelTextBox();
	VCenterListBox<HostType> typeField = new VCenterListBox<HostType>(false);
	VCenterListBox<HbaInterfaceType> interfaceField = new VCenterListBox<HbaInterfaceType>(false);
	/**
	 * Kept in the same order as the items in interfaceField, so the list's selected index maps
	 * directly to an interface type.
	 */
	List<HbaInterfaceType> supportedInterfaces = new ArrayList<HbaInterfaceType>();
	
	boolean enableNext = false;
	WizardSharedData sharedData;

	public HostMappingPanel1(List<HostType> hostTypes, List<HbaPort> arrayPorts, WizardSharedData data) {
		this.sharedData = data;

		initWidget(mainPanel);
		this.hostTypes = hostTypes;
		this.arrayPorts = arrayPorts;
		
		// Fill in the used host types in the list box.
		for (int i = 0; i < hostTypes.size(); i++) {
		    HostType ht = hostTypes.get(i);
			if (ht.isUsed()) {
			    typeField.addItemWithUserData(ht.getName(), ht);
			}
		}
		typeField.addChangeHandler(new ChangeHandler() {
		    public void onChange(ChangeEvent event) {
		        handleChange();
		    }
		});
		
		// Fill in all known interface names.
		for (HbaPort port : arrayPorts) {
		    // Adds each interface type once. For example, ports of types Fibre, Fibre and IScsi
		    // produce two items: Fibre and IScsi.
		    if (!supportedInterfaces.contains(port.getInterfaceType())) {
		        interfaceField.addItemWithUserData(port.getInterfaceType().toString(), port.getInterfaceType());
		        supportedInterfaces.add(port.getInterfaceType());
		    }
		}
		// Fall back to Fibre when no interface type was found among the ports.
		if (supportedInterfaces.size() == 0) {
		    supportedInterfaces.add(HbaInterfaceType.Fibre);
		    // This item has no user data, but supportedInterfaces still matches the list by index.
		    interfaceField.addItem(HbaInterfaceType.Fibre.toString());
		    System.out.println("HostMappingPanel: No interface types were identified, forcing a default.");
		}

		// The first item is preselected and stored right away, because the change handler runs
		// only when the user picks a different item.
		interfaceField.setSelectedIndex(0);
		data.setSelectedInterfaceType(supportedInterfaces.get(0));
		interfaceField.addChangeHandler(new ChangeHandler() {
		    public void onChange(ChangeEvent event) {
		        // Maps the new selected index through the parallel list to the interface type.
		        sharedData.setSelectedInterfaceType(supportedInterfaces.get(interfaceField.getSelectedIndex()));
		    }
		});
		VCenterTooltip.addToolTip(interfaceField, "Selects the type of interface to use for the host's port", 1750);

		nameField.addKeyUpHandler(new KeyUpHandler() {
		    public void onKeyUp(KeyUpEvent event) {
		        handleChange();
		    }
		});

		FlexTable.FlexCellFormatter formatter = mainPanel.getFlexCellFormatter();

		// Rows are name, type and interface. The final empty cell spans both columns and is given
		// the remaining height.
		int row = 0;
		mainPanel.setCellSpacing(6);
		mainPanel.setText(row, 0, "Host Name:");
		mainPanel.setWidget(row, 0, new HTML("Host Name:"));
		mainPanel.setWidget(row, 1, nameField);
		formatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		formatter.setHorizontalAlignment(row, 1, HasHorizontalAlignment.ALIGN_LEFT);
		row++;
		mainPanel.setWidget(row, 0, new Label("Host Type:"));
		mainPanel.setWidget(row, 1, typeField);
		formatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		formatter.setHorizontalAlignment(row, 1, HasHorizontalAlignment.ALIGN_LEFT);
		row++;
		mainPanel.setWidget(row, 0, new Label("Interface Type:"));
		mainPanel.setWidget(row, 1, interfaceField);
		formatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		formatter.setHorizontalAlignment(row, 1, HasHorizontalAlignment.ALIGN_LEFT);
		row++;
		
		mainPanel.setText(row, 0, "");
		formatter.setColSpan(row, 0, 2);
		formatter.setHeight(row, 0, "100%");
	}
	
	/**
	 * Next is enabled only when a host type index is selected (not -1) and the name is not empty.
	 * For example, an empty name always disables it.
	 */
	private void handleChange() {
		int i = typeField.getSelectedIndex();
		String name = nameField.getText();

		enableNext = !(i < 0 || name.length() <= 0);
		wiz.buttonStatusChange();
	}
	
	@Override
	public String getTOCText() {
		return "Host Name and Type";
	}

	@Override
	public boolean isBackEnabled() {
		// Back is not offered from this page.
		return false;
	}

	@Override
	public boolean isLast() {
		return false;
	}

	@Override
	public boolean isNextEnabled() {
		return enableNext;
	}

	@Override
	public void setWizardContainer(WizardContrainer wiz) {
		this.wiz = wiz;
	}
	
	@Override
	public Widget getWizardWidget() {
		return this;
	}

	/**
	 * Requires a selected type that has non-null user data, plus a non-empty name. Only then does
	 * it store the name and host type in the shared data. It refreshes enableNext and returns the
	 * same result.
	 */
	@Override
	public boolean handleNext() {
	    boolean typeSelected = false;
	    int i = typeField.getSelectedIndex();
	    HostType userData = null;
	    if (i > -1) {
            userData = typeField.getUserData(i);
            typeSelected = userData != null;
        }
		String name = nameField.getText();

		enableNext = typeSelected && name.length() > 0;
		if (enableNext) {
			sharedData.setName(name);
		    sharedData.setHostType(userData);
		}
		return enableNext;
	}
	
	@Override
	public String getInstructionText() {
		return "Please enter a host name, host type and interface type.";
	}

	/**
	 * Nothing needs refreshing when this page is shown.
	 */
	@Override
	public void display() {
	}
}
