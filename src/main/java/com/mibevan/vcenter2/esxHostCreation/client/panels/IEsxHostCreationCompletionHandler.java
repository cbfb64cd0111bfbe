/*
 * Callback through which fetched results, an ESX host and a storage array list, reach the dialog
 * controller.
 */
package com.mibevan.vcenter2.esxHostCreation.client.panels;

import com.mibevan.vcenter2.esxHostCreation.client.EsxHostME;
import com.mibevan.vcenter2.esxHostCreation.client.StorageArrayListME;

public interface IEsxHostCreationCompletionHandler {
	/**
	 * The controller reads a null argument as a failed fetch and shows an alert.
	 */
	public void complete(EsxHostME host, StorageArrayListME arrayList);
}
