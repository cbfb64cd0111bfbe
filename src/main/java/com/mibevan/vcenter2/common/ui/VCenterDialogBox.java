package com.mibevan.vcenter2.common.ui;

import com.google.gwt.user.client.ui.DialogBox;

/**
 * Dialog box of the plug-in's pages: a GWT DialogBox with the "VCenter-DialogBox" style.
 */
public class VCenterDialogBox extends DialogBox {

	public VCenterDialogBox() {
		this(false, true);
	}

	public VCenterDialogBox(boolean autoHide, boolean modal) {
		super(autoHide, modal);
		setStylePrimaryName("VCenter-DialogBox");
	}
}
