/*
 * Builds the plug-in registration form in the page element with id myroot, then fills the
 * configuration URL field from the server's default once the async call returns. The Register and
 * Unregister buttons read the current field values and call the config service. Each call first
 * dims the root and shows the wait dialog through turnOnWait, and both the success and failure
 * callbacks call turnOffWait, with failures also reported by an alert through handleError. The
 * root and the wait dialog are set in onModuleLoad, so the wait and error methods rely on it
 * having run first.
 */
package com.mibevan.vcenter2.config.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.mibevan.vcenter2.common.ui.WaitDialog;
import com.mibevan.vcenter2.common.ui.WaitableMainContainer;

/**
 * Entry point for Configuration GWT.  It will display the username and password
 * fields, and allow for the input to register with the platform.
 * 
 */

public class ConfigEntry implements EntryPoint, WaitableMainContainer {
	/**
	 * Set in onModuleLoad; the wait methods restyle it and show the dialog against it.
	 */
	RootPanel root;
	final TextBox vCenterURL = new TextBox();
	final TextBox configFileURL = new TextBox();
	final TextBox userId = new TextBox();
	final PasswordTextBox password = new PasswordTextBox();
	FlexTable mainPanel = new FlexTable();
	WaitDialog waitDialog;
	
	public void onModuleLoad() {
		// Prefilled values that the user can overwrite before registering.
		vCenterURL.setText("203.0.113.10");
		userId.setText("administrator");
		password.setText("PASSWORD_PLACEHOLDER");
	    
	    // Looks up the host page element with id myroot; the wait dialog is built against this
	    // same root.
	    root = RootPanel.get("myroot");
	    waitDialog = new WaitDialog(root);
	    
		// The form is a two-column table: rows 0 and 1 span both columns with the title and
		// instructions, rows 2 to 5 pair a label with its input, and row 6 holds the buttons
		// across both columns.
		int row=0;
		HTML title = new HTML("<h2>vCenter Plug-in Configuration</h2>");
		title.setStylePrimaryName("lsi-splashpage-title");
		mainPanel.setWidget(row, 0, title);
		mainPanel.getFlexCellFormatter().setColSpan(row, 0, 2);
		
		row++;
		mainPanel.setWidget(row, 0, new HTML("Please enter the information below to register " +
				" the vCenter plug-in.<hr>"));
		mainPanel.getFlexCellFormatter().setColSpan(row, 0, 2);
		
		row++;
		mainPanel.setWidget(row, 0, new Label("vCenter Server Address:"));
		mainPanel.setWidget(row, 1, vCenterURL);
		vCenterURL.setWidth("100%");
		mainPanel.getFlexCellFormatter().setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		mainPanel.getFlexCellFormatter().setHorizontalAlignment(row, 1, HasHorizontalAlignment.ALIGN_LEFT);
		// Only this first field row sets the 33/67 column split; the later rows share the same
		// table columns.
		mainPanel.getFlexCellFormatter().setWidth(row, 0, "33%");
		mainPanel.getFlexCellFormatter().setWidth(row, 1, "67%");
		
		row++;
		mainPanel.setWidget(row, 0, new Label("vCenter User Id:"));
		mainPanel.setWidget(row, 1, userId);
		userId.setWidth("100%");
		mainPanel.getFlexCellFormatter().setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		mainPanel.getFlexCellFormatter().setHorizontalAlignment(row, 1, HasHorizontalAlignment.ALIGN_LEFT);
		
		row++;
		mainPanel.setWidget(row, 0, new Label("vCenter User Password:"));
		mainPanel.setWidget(row, 1, password);
		password.setWidth("100%");
		mainPanel.getFlexCellFormatter().setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		mainPanel.getFlexCellFormatter().setHorizontalAlignment(row, 1, HasHorizontalAlignment.ALIGN_LEFT);
		
		row++;
		mainPanel.setWidget(row, 0, new Label("Configuration URL:"));
		mainPanel.setWidget(row, 1, configFileURL);
		configFileURL.setWidth("100%");
		mainPanel.getFlexCellFormatter().setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		mainPanel.getFlexCellFormatter().setHorizontalAlignment(row, 1, HasHorizontalAlignment.ALIGN_LEFT);
		
		
		row++;
		HorizontalPanel buttonPanel = new HorizontalPanel();
		final Button registerButton = new Button("Register");
		final Button unRegisterButton = new Button("Unregister");
		buttonPanel.add(registerButton);
		// A label holding a single space separates the two buttons.
		buttonPanel.add(new Label(" "));
		buttonPanel.add(unRegisterButton);
		mainPanel.setWidget(row, 0, buttonPanel);
		mainPanel.getFlexCellFormatter().setColSpan(row, 0, 2);
		mainPanel.getFlexCellFormatter().setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		row++;
		
		registerButton.addClickHandler(new ClickHandler(){
			@Override
			public void onClick(ClickEvent event) {
				handleDoReg();
			}});
		unRegisterButton.addClickHandler(new ClickHandler(){
			@Override
			public void onClick(ClickEvent event) {
				handleDoUnReg();
			}});
	    root.add(mainPanel);
	    
	    // Runs after the form is attached, so the configuration URL field stays empty until the
	    // reply arrives; on failure it stays empty and an alert is shown.
	    getService().getDefaultURL(new AsyncCallback<String> () {
			public void onFailure(Throwable caught) {
				handleError("Loading Default URL", caught);
			}
			@Override
			public void onSuccess(String result) {
				configFileURL.setText(result);
			}
	    });
	}
	
	/**
	 * Sends the four current field values to the server's register call in the order the service
	 * declares them: config URL, vCenter address, user id, password.
	 */
	public void handleDoReg() {
		ConfigServiceAsync serviceAsync = getService();
		
		String url = vCenterURL.getText();
		String uid = userId.getText();
		String passwd = password.getText();
		String config = configFileURL.getText();
		// Final so the anonymous callback can use it as the action text in the error alert.
		final String action = "Registering Plug-in";
		
		turnOnWait(action);
		serviceAsync.register(config, url, uid, passwd, new AsyncCallback<Void>() {
			public void onFailure(Throwable caught) {
				turnOffWait();
				handleError(action, caught);
			}
			public void onSuccess(Void result) {
				turnOffWait();
			}
	    });
	}
	
	/**
	 * Works like handleDoReg but leaves out the configuration URL, since unregister takes only the
	 * address, user id and password.
	 */
	public void handleDoUnReg() {
		ConfigServiceAsync serviceAsync = getService();
		
		String url = vCenterURL.getText();
		String uid = userId.getText();
		String passwd = password.getText();
		final String action = "Unregistering Plug-in";
		
		turnOnWait(action);
		serviceAsync.unregister(url, uid, passwd, new AsyncCallback<Void>() {
			public void onFailure(Throwable caught) {
				turnOffWait();
				handleError(action, caught);
			}
			public void onSuccess(Void result) {
				turnOffWait();
			}
	    });
	}
	
	/**
	 * GWT.create builds a client proxy for ConfigService; each call here makes a new one, and its
	 * requests go to the configservice path set on the interface.
	 */
	public ConfigServiceAsync getService() {
		return (ConfigServiceAsync) GWT.create(ConfigService.class);
	}

	@Override
	public void turnOnWait(String msg) {
		// Any error while showing the dialog is reported by an alert instead of being thrown, so
		// the caller still goes on to start the server call.
		try {
			root.setStyleName("root-transparency");
			waitDialog.showRelativeTo(root);
			waitDialog.center();
			waitDialog.show();
			setWaitMsg(msg);
		}catch(Throwable t) {
			Window.alert(t.getMessage());
		}
	}

	@Override
	public void setWaitMsg(String msg) {
		waitDialog.setMessage(msg);
	}

	@Override
	public void turnOffWait() {
		// The style is reset before hiding, so the root leaves the dimmed state even if hide
		// throws; that throwable is ignored.
		root.setStyleName("root-normal");
		try {
			waitDialog.hide();
		}catch(Throwable e) {}
	}

	@Override
	public void handleError(String action, Throwable e) {
		// Shows the action name and the throwable's localized message, as in Error Registering
		// Plug-in  Details: followed by the message.
		Window.alert("Error "+ action + "  Details: " + e.getLocalizedMessage());
	}

}
