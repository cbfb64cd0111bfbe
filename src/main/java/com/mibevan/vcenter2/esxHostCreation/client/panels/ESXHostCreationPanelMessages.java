/*
 * Declares the localized texts for the host creation panels. GWT.create generates the
 * implementation, and each method returns the message for its key with its arguments filled into
 * the placeholders.
 */
package com.mibevan.vcenter2.esxHostCreation.client.panels;

import com.google.gwt.i18n.client.Messages;

public interface ESXHostCreationPanelMessages extends Messages {

	public String addHost();
	public String addHostGroup();
	public String renameText();
	public String suggestText();
	public String removeText();
	public String hbaInUse();
	public String confirmDelete(String hostName);
	public String unableRemoveHBAText();
	public String hbaNotInExistingHost();
	public String esxServer();
	public String enterValueText();
	public String fetchDataText();
	public String failedToGetServerStatus();
	public String hostsText();
	public String enterPasswordText(String password);
	public String invalidPasswordText();
	public String okText();
	public String cancelText();
	/**
	 * AddRemovePanel passes the user name and the name of the required right.
	 */
	public String invalidUserTooltip( String user, String rights);
	public String addButtonToolTip();
}
