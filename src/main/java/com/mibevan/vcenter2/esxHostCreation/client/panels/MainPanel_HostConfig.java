/*
 * Lays out the automatic host configuration window as a vertical stack: a styled title bar, a 10px
 * spacer, the caller-supplied interface type panel and host configuration panel, then a
 * right-aligned button row. A click on the OK button is handed to the shared
 * HostCreationDialogController, while Cancel closes the window. The OK button is enabled only for
 * an admin user, so it starts disabled and stays that way until setupControlsForUser(User) is
 * called with a user whose isAdmin() returns true.
 */
package com.mibevan.vcenter2.esxHostCreation.client.panels;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.mibevan.vcenter2.common.ui.VCenterBrandedStrings;
import com.mibevan.vcenter2.common.ui.VCenterWindow;
import com.mibevan.vcenter2.security.client.User;

/**
 * Main panel for the automatic host configuration window.
 */
public class MainPanel_HostConfig extends VerticalPanel implements
		ClickHandler {

	
	private ESXHostCreationPanelMessages m_Messages = (ESXHostCreationPanelMessages) GWT.create(ESXHostCreationPanelMessages.class);
    private VCenterBrandedStrings brandedResource = (VCenterBrandedStrings) GWT.create(VCenterBrandedStrings.class);

	
	private Button m_commitButton = null;
	private Button m_cancelButton = null;
	
	private HostCreationDialogController controller;

	//Security
	private User m_user						= null;

	

	

	

	/**
	 * Both content panels are built by the caller and only placed here, so their state is kept
	 * outside this panel; the interface type panel goes above the host configuration panel.
	 */
	public MainPanel_HostConfig(HostCreationDialogController controller, HostConfigContentPanel hostConfig, Panel interfaceTypePanel) {
		
		
		this.controller = controller;

		
		setSize("100%", "100%");
		setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
        
		Label titleLabel = new Label(brandedResource.esxhostcreate_autoHostConfig());
		// Main Window Title
		titleLabel.setStylePrimaryName("esxHostTitleLabel");
		
		VerticalPanel simplePanel = new VerticalPanel();
		simplePanel.add(titleLabel);
		
		// Apply the Style
		simplePanel.setStylePrimaryName("esxHostTitleBar");
		simplePanel.setCellVerticalAlignment(titleLabel, HasVerticalAlignment.ALIGN_MIDDLE);
		
		add(simplePanel);
		// Fixes the title bar row at 40px, so the rows without a set height share the rest of the
		// panel's 100% height.
		setCellHeight(simplePanel, "40px");

		SimplePanel spacer = new SimplePanel();
		add(spacer);
		setCellHeight(spacer, "10px");

		// Add panel for interface type selection to main window.
		add(interfaceTypePanel);
		setCellHorizontalAlignment(interfaceTypePanel, HasHorizontalAlignment.ALIGN_LEFT);

		add(hostConfig);

// ************************************************************************
//			Add the bottom buttons panels
// ************************************************************************
		
		// bottom button panel
		HorizontalPanel bottomButtonsPanel = new HorizontalPanel();
		bottomButtonsPanel.setSpacing(8);
		bottomButtonsPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		bottomButtonsPanel.setSize("50px", "100%");
		
		// Set up the Commit button.
		m_commitButton=new Button(m_Messages.okText());
		m_commitButton.setWidth("50px");
		// This panel handles clicks for both buttons, and onClick tells them apart by reference.
		m_commitButton.addClickHandler(this);
		bottomButtonsPanel.add(m_commitButton);
		
		// Set up the cancel button (not added to the panel).
		m_cancelButton=new Button(m_Messages.cancelText());
		m_cancelButton.setWidth("50px");
		m_cancelButton.addClickHandler(this);
		
		bottomButtonsPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		
		HorizontalPanel bottomButtonsPanel2 = new HorizontalPanel();
		bottomButtonsPanel2.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		bottomButtonsPanel2.add(bottomButtonsPanel);
		bottomButtonsPanel2.setSize("100%", "100%");
		
		// Finally add the buttons panels to the window
		bottomButtonsPanel2.add(bottomButtonsPanel);
		add(bottomButtonsPanel2);
		setCellHeight(bottomButtonsPanel2, "20px");
		
		// Called while m_user is still null, so the OK button starts out disabled.
		setupControlsForUser();
		// Turns off scrolling of the whole browser window, which leaves any scrolling to the
		// panels inside it.
		Window.enableScrolling(false);
	}

//----------------------------------------------------------------------
	public void onClick(ClickEvent event) {
//----------------------------------------------------------------------
		Object source = event.getSource();
		// Only Button sources are handled, and they are compared by reference with the two stored
		// buttons; any other source is ignored.
		if (source instanceof Button) {

			Button sourceButton = (Button) source;

			// ***************
			// OK Button
			// ***************
			if (sourceButton == m_commitButton) {
				
				controller.commit_button();
			
			// *******************
			// CANCEL Button
			// *******************
			} else if (sourceButton == m_cancelButton) {
				try {
					// Any exception raised while closing is caught and dropped, so Cancel never
					// passes an error up to the event dispatcher.
					VCenterWindow.closeWindow();
				}
				catch(Exception e) {}
			}
		}
	}
	
	
	/*****************************************************************************/
	/*  Setup the controls for the current user
	*/
	public void setupControlsForUser(User user) {
	/*****************************************************************************/
		this.m_user = user;	
		// Re-applies the admin rule at once, so the OK button matches the new user; passing null
		// disables it again.
		setupControlsForUser();
	}

	private void setupControlsForUser() {
		// The null check comes first, so a missing user disables OK instead of throwing; a
		// non-admin user also gets a disabled button.
		if( (this.m_user != null) && (this.m_user.isAdmin()) ) {
			m_commitButton.setEnabled(true);
		} else {
			m_commitButton.setEnabled(false);
		}
	}

}
