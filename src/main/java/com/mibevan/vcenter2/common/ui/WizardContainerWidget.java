package com.mibevan.vcenter2.common.ui;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DeckPanel;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

/** 
 * <h3>WizardContainerWidget</h3>
 * 
 * This class implements a Container Widget that handles WizardPanels.
 * It displays and handles the Wizard Table of Contents, Manages the Buttons,
 * and provides the containing container for the WizardPanels.
 * 
 */

public class WizardContainerWidget extends Composite implements WizardContrainer {

	FlexTable mainPanel = new FlexTable();
	final HTML instructiontextWidget = new HTML("");
	FlexTable buttonPanel = new FlexTable();
	Button nextButton = new Button("Next >");
	Button cancelButton = new Button("Cancel");
	Button backButton = new Button("< Back");
	
	DeckPanel deckPanel = new DeckPanel();
	
	FlexTable tocPanel = new FlexTable();
	/**
	 * Index i in this array matches deck index i and TOC row i. The array must hold at least one
	 * panel, because the constructor reads panels[0] and tocItems[0].
	 */
	WizardPanel [] panels;
	Label [] tocItems;
	WizardDoneInterface onDoneHandler;
	
	UIMediator uim;
	
	/**
	 * Constructor of WizardContainerWidget.  The Constructor will display the
	 * first panel in the wizard panels array.
	 * @param uim UI Mediator 
	 * @param panels array of WizardPanels that will be handled by this Container 
	 * @param title Title Text
	 * @param onDonwHandler handler for the done operation.
	 */
	public WizardContainerWidget(UIMediator uim, WizardPanel[] panels, 
			String title, WizardDoneInterface onDonwHandler) {
		this.uim = uim;
		this.onDoneHandler = onDonwHandler;
		this.panels = panels;
		this.tocItems = new Label[panels.length];
		initWidget(mainPanel);
		this.setStylePrimaryName("lsiwizard");
		
		// i is declared outside the loop so that afterwards it equals panels.length, the first
		// free TOC row, which the filler below uses.
		int i=0;
		for (i=0; i<panels.length; i++) {
			// Each panel receives this container before its text and widget are read, so it can
			// later call buttonStatusChange() or finished().
			panels[i].setWizardContainer(this);
			tocItems[i] = new Label("-" + panels[i].getTOCText());
			tocItems[i].setStyleName("tocitem");
			tocPanel.setWidget(i, 0, tocItems[i]);
			tocPanel.getFlexCellFormatter().setHorizontalAlignment(
					i, 0, HasHorizontalAlignment.ALIGN_LEFT);
			tocPanel.getFlexCellFormatter().setWordWrap(i, 0, true);
			
			Widget wizardWidget = panels[i].getWizardWidget();
			// The deck order follows the array order, so getVisibleWidget() returns the panels
			// index used by onNext, onBack and buttonStatusChange.
			deckPanel.add(wizardWidget);
			// This is the default size; setPanelSize() can override it for every panel.
			wizardWidget.setSize("640px", "350px");
		}

		//add space at the bottom to force the top items to line up at the top.
		tocPanel.setText(i, 0, "");
		// The filler row takes the remaining height so the items stay at the top. For example,
		// with 3 panels the filler is row 3.
		tocPanel.getFlexCellFormatter().setHeight(i, 0, "100%");
		tocPanel.getFlexCellFormatter().setWidth(i, 0, "33%");
		
		// A widget must be visible before buttonStatusChange(), which returns early while the
		// visible index is -1.
		deckPanel.showWidget(0);
		
		// initialize the instruction text with the first panel.
		instructiontextWidget.setHTML(panels[0].getInstructionText());
		buttonStatusChange();
		
		tocPanel.setStylePrimaryName("tocpanel");
		tocItems[0].setStyleName("selectedtocitem");

		makeButtons();
		
		instructiontextWidget.setStyleName("title");
		
		//  Now build main panel.
		//  add : row - header
		//        row - fade line
		//        row -  deck panel
		//        row - buttons
		//
		//   Left side has the TOC and right side the panel content.
		VerticalPanel rightPanel = new VerticalPanel();
		rightPanel.add(instructiontextWidget);
		mainPanel.setWidget(0, 0, tocPanel);
		mainPanel.getFlexCellFormatter().setHeight(0,0,"100%");

		rightPanel.add(instructiontextWidget);
		String imgURL = uim.getImagePathFor("LtoRhorzgradient-300x2.png");
		Image fadeLine = new Image(imgURL);
		fadeLine.setWidth("100%");
		rightPanel.add(fadeLine);
		
		rightPanel.add(new HTML("&nbsp"));
		rightPanel.add(deckPanel);
		rightPanel.setSpacing(6);
		mainPanel.setWidget(0,  1, rightPanel);
		mainPanel.setWidget(1,  0, buttonPanel);
        // The button row spans both columns: the TOC on the left and the content on the right.
        mainPanel.getFlexCellFormatter().setColSpan(1, 0, 2);
        
        buttonPanel.setWidth("100%");
		
		tocPanel.setSize("100%", "100%");
		deckPanel.setSize("100%", "100%");
		
	}
	
	/*
	 * Internal method that creates the two rows of button panel.
	 * The first row is the <hr> or little separator.
	 * The second row has a filler cell, and the buttons.
	 */
	private void makeButtons() {
		// buttons panel
        //   [.     Back][Next >][Cancel]
        buttonPanel.setHTML(0, 0, "<hr>");
        buttonPanel.getFlexCellFormatter().setWidth(0, 0, "100%");
        buttonPanel.getFlexCellFormatter().setColSpan(0, 0, 4);
		buttonPanel.setText(1, 0, "");
        buttonPanel.getFlexCellFormatter().setWidth(1, 0, "100%");
		buttonPanel.setWidget(1, 1, backButton);
		buttonPanel.getFlexCellFormatter().setHorizontalAlignment(
				1,1, HasHorizontalAlignment.ALIGN_RIGHT);
		buttonPanel.getFlexCellFormatter().setWordWrap(1, 1, false);
		buttonPanel.setWidget(1, 2, nextButton);
		buttonPanel.getFlexCellFormatter().setHorizontalAlignment(
				1,2, HasHorizontalAlignment.ALIGN_RIGHT);
		buttonPanel.getFlexCellFormatter().setWordWrap(1, 2, false);
		buttonPanel.setWidget(1, 3, cancelButton);
		buttonPanel.getFlexCellFormatter().setHorizontalAlignment(
				1,3, HasHorizontalAlignment.ALIGN_RIGHT);
		buttonPanel.getFlexCellFormatter().setWordWrap(1, 3, false);

		nextButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				onNext();
			}
		});
		backButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				onBack();
			}
		});
		cancelButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				onCancel();
			}
		});
	}
	
	/*
	 * Internal method handles the Next button click event.
	 * Based on the currently displayed panel, it will call the panels
	 * handleNext method.  If handleNext() returns an valid condition,
	 * it will step to the next panel.
	 * If the panel returns and invalid condition, the operation just stops, 
	 * and it leaves the current panel visible.
	 */
	private void onNext() {
		int n = this.deckPanel.getVisibleWidget();
		boolean isLast = false;
		if (n == panels.length-1)
			isLast = true;
		// handleNext() runs even on the last array entry. The wizard only advances when it returns
		// true and another panel follows, so nothing moves from the last one.
		boolean nextOK = panels[n].handleNext();
		if (nextOK && !isLast) {
			int nextPanelIndex = n+1;
			displayPanel(n, nextPanelIndex);
		}
	}
	
	/*
	 * Utility to change the panel that is displayed.
	 * 
	 * @param prev PanelIndex of the previous panel
	 * @param index PanelIndex of the next panel to display
	 */
	private void displayPanel(int prev, int index) {
		// buttonStatusChange() at the end sets this label again from the same flag.
		String buttonText = panels[index].isLast()?"Finish":"Next >";
		nextButton.setText(buttonText);
		// The previous item is reset before the new one is marked, so only one item carries the
		// selected style.
		tocItems[prev].setStyleName("tocitem");
		tocItems[index].setStyleName("selectedtocitem");
		deckPanel.showWidget(index);

		WizardPanel panelToDisplay = panels[index];
		instructiontextWidget.setHTML(panelToDisplay.getInstructionText());
		// display() runs after the deck switch, and buttonStatusChange() runs after display(), so
		// the buttons reflect any state display() changed.
		panelToDisplay.display();
		buttonStatusChange();
	}
	
	/*
	 * Internal method handles the Back button click event.
	 * Just a utility to move to the previous panel.
	 * No hooks here.
	 */
	private void onBack() {
		// Going back never calls handleNext(), so the panel being left is not checked. Index 0 has
		// no previous panel.
		int n = this.deckPanel.getVisibleWidget();
		// display previous...
		if (n == 0)
			return;
		int nextPanelIndex = n-1;
		displayPanel(n, nextPanelIndex);
	}

	// Notifies the done handler that the wizard completed without being canceled.
	@Override
	public void finished() {
		// false tells the handler the wizard was not canceled.
		onDoneHandler.onDone(false);
	}
	
	/*
	 * Internal method handles the Cancel button click event.
	 * Calls the external handler for cancel.
	 */
	private void onCancel() {
		onDoneHandler.onDone(true);
	}
	
	@Override
	public void buttonStatusChange() {
		// This guard also covers -1, which the deck returns when no widget is shown.
		int n = this.deckPanel.getVisibleWidget();
		if (n < 0 || n >= panels.length)
			return;
		backButton.setEnabled(this.panels[n].isBackEnabled());
		nextButton.setEnabled(this.panels[n].isNextEnabled());
		String text = this.panels[n].isLast()?"Finish":"Next >";
		nextButton.setText(text);
	}

	/**
	 * Overrides the 640x350 px default the constructor sets on every panel widget.
	 */
	public void setPanelSize(int width, int height) {
		for (int i=0; i<panels.length; i++) {
			Widget wizardWidget = panels[i].getWizardWidget();
			wizardWidget.setSize( width + "px", height + "px");
		}
	}
}
