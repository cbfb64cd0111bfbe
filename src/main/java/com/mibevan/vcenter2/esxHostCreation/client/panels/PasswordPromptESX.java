/*
 * Shows a dialog that asks for a storage array's password and, on OK, writes the entered text into
 * that StorageArrayME. The constructor attaches only an empty view panel, and the widgets are
 * built when open() runs. Afterwards callers read isComplete() and isCancelled() to learn whether
 * the dialog was closed and how. OK sets only complete, while Cancel sets both flags and then
 * shows an alert with the invalid-password message.
 */
package com.mibevan.vcenter2.esxHostCreation.client.panels;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.DeferredCommand;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.mibevan.vcenter2.common.ui.VCenterBrandedStrings;
import com.mibevan.vcenter2.common.ui.VCenterDialogBox;
import com.mibevan.vcenter2.esxHostCreation.client.StorageArrayME;

/**
* This class is a modal dialog box that prompts the user to re-enter passwords for a single StorageArrayME model element
*/

public class PasswordPromptESX extends VCenterDialogBox {

	private StorageArrayME m_StorageArray = null;
		
	private VerticalPanel	m_ViewPanel;
		
	private ESXHostCreationPanelMessages m_Messages = (ESXHostCreationPanelMessages)GWT.create(ESXHostCreationPanelMessages.class);
	private VCenterBrandedStrings brandedResource = (VCenterBrandedStrings) GWT.create(VCenterBrandedStrings.class);

    private static final int MAX_WIDTH = 300;
    private static final int MAX_HEIGHT = 125;	
    

    /**
     * Both flags start false and are set only from the button handlers built inside open().
     */
    private boolean cancelled = false;
    private boolean complete = false;
   
    
	/**
	 * Constructor
	 */
	public PasswordPromptESX(StorageArrayME array) {
		
		super(false, true);
		
		m_StorageArray = array;
		
		m_ViewPanel = new VerticalPanel();
		add(m_ViewPanel);

	}
	
	public boolean isCancelled() {
		return cancelled;
	}
	
	public boolean isComplete() {
		return complete;
	}
     	
	
	/**
	 * Opens the Password Prompt Dalog box.
	 */
	public void open() {
		
		// Passes the 300 by 125 limits to the base class's centring call, before the content is
		// built.
		center(MAX_WIDTH, MAX_HEIGHT);
		
		System.out.println("VCenterPasswordPrompt.open() - entering");
			
		setStylePrimaryName("VCenter-DialogBox");
		
		// The title joins the localized prompt, which takes the array's unique name, with a
		// branded suffix.
		setText(m_Messages.enterPasswordText(m_StorageArray.getUniqueName()) + brandedResource.esxhostcreate_passwordText());
		
		
		// The password text field plus strings for user to enter...
		final PasswordTextBox pswdBox = new PasswordTextBox();
		// Input is capped at 30 characters, so a longer password cannot be typed in full.
		pswdBox.setMaxLength(30);
		pswdBox.setWidth("270px");
		setWidth("300px");
		
		Label label1 = new Label(brandedResource.esxhostcreate_enterPasswordLabel());
		label1.setWordWrap(true);
		m_ViewPanel.add(label1);
				 
		// Each call to open() adds another label, password box and button row to the same view
		// panel.
		m_ViewPanel.add(pswdBox);
		
		HorizontalPanel buttonPanel = new HorizontalPanel();
		
		// Add our OK button and register our ClickHandler
        Button okButton = new Button(m_Messages.okText(), new ClickHandler() {
        	
        	public void onClick(ClickEvent event) {
        		System.out.println("VCenterPasswordPrompt.open() - OK button pressed");
        		
        		String secret = pswdBox.getText();
        		// Whatever the box holds is stored on the model element as it is, with no check
        		// here.
        		m_StorageArray.setPassword(secret);
        		complete = true;
        		hide();
        		
        	};	
			
        });
		
		buttonPanel.add(okButton);
		
		// Add our cancel button and register our ClickHandler
		Button cancelButton = new Button(m_Messages.cancelText(), new ClickHandler() {
        	
        	public void onClick(ClickEvent event) {
        		// Cancel marks the prompt as both complete and cancelled, and the alert appears
        		// only after the dialog is hidden.
        		cancelled = true;
        		complete = true;
     		
        		hide();
        		Window.alert(m_Messages.invalidPasswordText());
        	};
			
        });
		
		buttonPanel.add(cancelButton);
		
		m_ViewPanel.add(buttonPanel);
		m_ViewPanel.setCellHorizontalAlignment(buttonPanel,HasHorizontalAlignment.ALIGN_RIGHT);

		
		// Make sure we set focus to the password box
		DeferredCommand.addCommand(new Command() {
			// Deferred so that the focus call runs after the dialog has been shown and its widgets
			// are attached.
			public void execute() {
				pswdBox.setFocus(true);
			}				
		});
	}


}
