/*
 * GWT Messages interface for the datastore-to-LUN page: GWT generates the implementation, and each
 * method returns the localized string stored under its own method name. It holds strings for the
 * status, volume and snapshot icons, the column headings, the loading and error texts, the refresh
 * button, and the HBA type and RAID level labels.
 */
package com.mibevan.vcenter2.datastoreToLun.client;

import com.google.gwt.i18n.client.Messages;

public interface DatastoreToLunResource extends Messages {
	public String iconStatusNormal();
	public String iconStatusWarning();
	public String iconStatusAlarm();
	public String iconStatusInfo();
	public String iconStatusUnknown();

	public String iconVolumeOptimal();
	public String iconVolumeDegraded();
	public String iconVolumeFailed();
	public String iconVolumeOffline();
	
	public String iconSnapshotOptimal();
	public String iconSnapshotFailed();
	public String iconSnapshotOffline();
	public String iconSnapshotDisabled();

	public String columnDatastore();
	public String columnEsxHost();
	public String columnEsxHba();
	public String columnHostGroup();
	public String columnLun();
	public String columnRaidLevel();
	public String columnVolCapacity();
	public String columnFreeSpace();
	public String columnExtent();
	public String columnDsStatus();
	public String columnExtentType();
	public String columnPathCount();

	public String mappingInfoRetrievalFailure();
	public String datastoreRetrievalFailed();

	public String refreshButtonText();
	public String retrieveMappingInfo();
	public String loadingMappingInfo();
	public String loadingDatastoreToLUNMapping();
	
	public String errorLoadingDatastoreInfo();
	public String errorLoadingDatastoreToLUNMapping();

	/**
	 * One label per HBA type, with hbaTypeOther for types that have no entry of their own.
	 */
	public String hbaTypeFC();
	public String hbaTypeScsi();
	public String hbaTypeIScsi();
	public String hbaTypeBlock();
	public String hbaTypeSas();
	public String hbaTypeOther();
	
	/**
	 * Only RAID levels 0, 1, 3, 5 and 6 have their own entry; any other level can only be shown
	 * with raidLevel_unknown.
	 */
	public String raidLevel_0();
	public String raidLevel_1();
	public String raidLevel_3();
	public String raidLevel_5();
	public String raidLevel_6();
	public String raidLevel_unknown();


}
