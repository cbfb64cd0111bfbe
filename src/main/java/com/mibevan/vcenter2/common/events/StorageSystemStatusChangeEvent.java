/*
 * Event carrying the new status of a storage system. It keeps ModelEvent's equality, since it
 * overrides neither equals nor hashCode.
 */
package com.mibevan.vcenter2.common.events;

import com.mibevan.vcenter2.common.model.StorageSystemStatus;

public class StorageSystemStatusChangeEvent extends ModelEvent  {

   StorageSystemStatus newStatus;

	public StorageSystemStatus getNewStatus() {
		return newStatus;
	}

	public void setNewStatus(StorageSystemStatus newStatus) {
		this.newStatus = newStatus;
	}
   
   
   
}
