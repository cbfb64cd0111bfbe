package com.mibevan.vcenter2.common.ui;

import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.DecoratedPopupPanel;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RootPanel;

/**
 * The class display a simple wait dialog
 *  
 * TODO: add some logic to disable input on old browsers not supported
 * setGlassEnabled
 *
 */
public class WaitDialog extends DecoratedPopupPanel {

	private Label msgLabel = new Label("Loading...");
	RootPanel root = null;
	
	public WaitDialog(){
		// A null root means the glass overlay blocks input instead of a root style change.
		this(null);     // no transparency
	}
	public WaitDialog(RootPanel root){
		
		this.root = root;
		HorizontalPanel panel = new HorizontalPanel();
		setWidget(panel);
		panel.add(new Image("images/busy.gif"));
		panel.add(msgLabel);
		panel.setSpacing(8);
	}
	
	public void setMessage(String msg) {
		msgLabel.setText(msg);
	}
	
    public void turnOn(String msg) {
        setMessage(msg);
        turnOn();
    }

	public void turnOn(){
		
		try{
			if (this.root != null) {
				// setStyleName replaces every style on the root. turnOff sets it to root-normal.
				root.setStyleName("root-transparency");
				showRelativeTo(root);
			}
			else {
				// enable glass background to disable input
				setGlassEnabled(true);
			}
			// Centering runs last, so the dialog ends up centered in either branch.
			center(); 
			show();
		}
		catch (Throwable t) {
			// Errors are shown in an alert instead of being thrown to the caller.
			Window.alert(t.getMessage());
		}
	}
	
	public void turnOff(){
		if (this.root != null)
			root.setStyleName("root-normal");
		
		try{
			// Failures while hiding are swallowed.
			hide();
		}catch (Throwable e) {
		}
	}
}
