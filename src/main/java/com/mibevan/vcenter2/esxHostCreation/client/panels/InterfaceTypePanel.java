package com.mibevan.vcenter2.esxHostCreation.client.panels;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RadioButton;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.mibevan.vcenter2.common.model.HbaInterfaceType;

import java.util.ArrayList;
import java.util.List;

/**
 * Three radio buttons sharing one group, so at most one is checked. A click on any of them
 * notifies every registered listener.
 */
public class InterfaceTypePanel extends VerticalPanel implements ClickHandler {
	
	private RadioButton fcButton;
	private RadioButton iscsiButton;
	private RadioButton sasButton;
	List<SelectionChangeListener> listeners;

	public InterfaceTypePanel() {
		initializeGui();
		
		// initializeGui only registers this panel as a click handler and calls no listener, so
		// creating the list after it is fine.
		listeners = new ArrayList<SelectionChangeListener>();
	}
	
	private void initializeGui() {
		
		// Build the button(s) we are going to put in a group.
		// They get a grouping string and some text.
		fcButton = new RadioButton("buttonGroup");
		fcButton.setText("Fibre");
		fcButton.addClickHandler(this);
		
		// All three buttons must use the same group name to be mutually exclusive. Browsers treat
		// the name as document-wide, so every instance of this panel shares the group.
		iscsiButton = new RadioButton("buttonGroup");
		iscsiButton.setText("iSCSI");
		iscsiButton.addClickHandler(this);
		
		sasButton = new RadioButton("buttonGroup");
		sasButton.setText("SAS");
		sasButton.addClickHandler(this);
		
		// Add all our buttons to this horizontal panel...
		HorizontalPanel radioPanel = new HorizontalPanel();
		radioPanel.add(fcButton);
		radioPanel.add(iscsiButton);
		radioPanel.add(sasButton);
		radioPanel.setSpacing(4);
		radioPanel.setSize("100%", "100%");
		
		// Add this panel to an outer container with the text string
		// as the first entry.
		HorizontalPanel outerRadioPanel = new HorizontalPanel();
		Label ifLabel = new Label("Interface type to configure:");
		ifLabel.setWidth("100%");
		outerRadioPanel.add(ifLabel);
		outerRadioPanel.add(radioPanel);
		outerRadioPanel.setSpacing(4);
		outerRadioPanel.setCellHorizontalAlignment(ifLabel, ALIGN_LEFT);
		outerRadioPanel.setCellVerticalAlignment(ifLabel, ALIGN_MIDDLE);
		outerRadioPanel.setWidth("100%");
		add(outerRadioPanel);
		
		// Fibre starts checked, so getSelectedType returns Fibre until the user picks another
		// button.
		fcButton.setValue(true);
		
		// SAS starts hidden. A caller must call allowSas(true) to offer it.
		allowSas(false);
		
	}
	
	/**
	 * Add a listener to the selection panel. Whenever
	 * one of the buttons is pressed you will get a
	 * selectionChange callback
	 */
	public void addSelectionListener(SelectionChangeListener listener) {
		listeners.add(listener);
	}
	public void removeSelectionListener(SelectionChangeListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * This is called when the user clicks on one of the interface type 
	 * buttons
	 */
	public void onClick(ClickEvent arg0) {
		// Listeners get no argument and read the state back through getSelectedType. This fires
		// even when the user clicks the button that is already checked.
		for (SelectionChangeListener listener: listeners) {
			listener.selectionChanged();
		}
	}
	
	/**
	 * Controls whether we should allow the user to select Fibre interface
	 * configuration
	 */
	public void allowFibre(boolean allow) {
		// Hiding a button does not uncheck it. A hidden but checked Fibre button still makes
		// getSelectedType return Fibre.
		fcButton.setVisible(allow);
	}
	
	/**
	 * Controls whether we should allow the user to select iSCSI interface
	 * configuration
	 */
	public void allowIscsi(boolean allow) {
		iscsiButton.setVisible(allow);
	}
	
	/**
	 * Controls whether we should allow the user to select SAS interface
	 * configuration
	 */
	public void allowSas(boolean allow) { 
		sasButton.setVisible(allow);
	}
	
	
	/**
	 * Returns true if Fibre was the button selected by the user
	 */
	public boolean isFibreSelected() {
		return fcButton.getValue();
	}
	
	/**
	 * Returns true if iSCSI was the button selected by the user
	 */
	public boolean isIscsiSelected() {
		return iscsiButton.getValue();
	}
	
	/**
	 * Returns true if SAS was the button selected by the user
	 */
	public boolean isSasSelected() {
		return sasButton.getValue();
	}
	
	
	/**
	 * Returns the interface type the user has chosen
	 */
	public HbaInterfaceType getSelectedType() {
		HbaInterfaceType type;
		// The checks run in a fixed order, and Unknown is returned only when no button is checked.
		if (isFibreSelected()) {
			type = HbaInterfaceType.Fibre;
		} else if (isIscsiSelected()) {
			type = HbaInterfaceType.IScsi;
		} else if (isSasSelected()) {
			type = HbaInterfaceType.Sas;
		} else {
			type = HbaInterfaceType.Unknown;
		}
		return type;
	}

	/**
	 * Simple interface to a listener that wants to know when
	 * the selection has changed
	 */
	public interface SelectionChangeListener {
		public void selectionChanged();
	}
	
	



}
