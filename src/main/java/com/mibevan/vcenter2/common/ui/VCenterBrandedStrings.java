/*
 * Declares branded text keys shared by several plugins through GWT Constants. Each method returns
 * the string stored under its own name, looked up from the properties file for the current locale.
 * Key prefixes such as ds2lun_, ex_, rl_ and esxhostcreate_ group related entries.
 */
package com.mibevan.vcenter2.common.ui;

import com.google.gwt.i18n.client.Constants;

/**
 * Provide common branded strings for multiple plugins
 * 
 */
public interface VCenterBrandedStrings  extends Constants{
	/**
	 * Any method added here needs a matching key in the properties files, because GWT Constants
	 * reports a missing key when the interface is compiled.
	 */
	public String pluginTitle();

	public String storageArray();
	public String storageArrays();
	public String array();
	public String arrays();
	public String controller();
	public String controllers();

	public String tray();
	public String trays();
	public String drive();
	public String drives();
	
	public String volumeGroup();
	public String volume();
	public String volumes();
	public String snapshot();
	public String volumeCopy();
	public String remoteVolumeMirror();
	public String CIMClassNamePrefix();
	public String CIMNamespace();

	public String ds2lun_columnVolume();
	public String ds2lun_columnArray();
	public String ds2lun_errorRetrievingArrayInformation();
	public String ds2lun_gatheringArraysText();
	public String ds2lun_gatheringArrayPortText();
	public String ds2lun_arrayText();
	public String ds2lun_arrayCollectedText();
	public String ds2lun_volumeview();
	
	public String ex_arrayNotAvailable();
	public String ex_dataConnectionException();
	public String ex_objectNotAvailableException();
	public String ex_tryalternate();
	
	public String rl_selectone();
	public String rl_selecttwo();
	public String rl_selectthree();
	public String rl_selectfive();

	public String esxhostcreate_loadingArrayData();
	public String esxhostcreate_fetchError();
	public String esxhostcreate_autoHostConfig();
	public String esxhostcreate_arrayConfigPanelTitle();
	public String esxhostcreate_selectStorageArray();
	public String esxhostcreate_enterPasswordLabel();
	public String esxhostcreate_passwordText();

}
