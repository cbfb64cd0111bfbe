/*
 * Asynchronous counterpart of DatastoreToLunService that the GWT client calls. Each method mirrors
 * the service method of the same name and delivers its return value to the callback, so both
 * interfaces must change together or GWT cannot bind them.
 */
package com.mibevan.vcenter2.datastoreToLun.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.mibevan.vcenter2.common.vmware.VCenterContext;

import java.util.HashMap;

/**
 * The async counterpart of <code>DatastoreToLunService</code>.
 */
public interface DatastoreToLunServiceAsync {
	public void getDatastoreInformation(VCenterContext vCenterContext,
            AsyncCallback<DatastoreMappingInfo[]> callback);

	public void startDatastoreToLunMapping(VCenterContext vCenterContext,
			AsyncCallback<Long> callback);

	/**
	 * The callback receives the same nested datastore-to-extent-to-array-side map that the
	 * synchronous method returns.
	 */
	public void getDatastoreToLunMappingResult(
			Long transId,
			AsyncCallback<HashMap<DatastoreMappingInfo, HashMap<Extent, ArraySideData>>> callback);

	public void getStatus(Long transId,
			AsyncCallback<DatastoreToLunService.Status> callback);


}
