/*
 * Defines the GWT RPC interface, served at the relative path "datastoreToLun", for mapping vCenter
 * datastores to array LUNs. getDatastoreInformation returns the datastore list directly.
 * startDatastoreToLunMapping returns a transaction id, which getStatus and
 * getDatastoreToLunMappingResult then take. Status.isResultsReady is true once the overall status
 * is Finished.
 */
package com.mibevan.vcenter2.datastoreToLun.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.mibevan.vcenter2.common.vmware.VCenterContext;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The client side stub for the RPC service interface.
 */
@RemoteServiceRelativePath("datastoreToLun")
public interface DatastoreToLunService extends RemoteService {

	public DatastoreMappingInfo[] getDatastoreInformation(
			VCenterContext vCenterContext) throws Exception;

	public Long startDatastoreToLunMapping(VCenterContext vCenterContext);

	/**
	 * Maps each datastore to a map from its extents to their array-side data; neither key class
	 * overrides equals or hashCode, so keys match only the same instance, and callers should
	 * iterate the entries rather than look up with another copy.
	 */
	public HashMap<DatastoreMappingInfo, HashMap<Extent, ArraySideData>> getDatastoreToLunMappingResult(
			Long transId);
	
	public Status getStatus(Long transId);

	/** Generic status interface for Datastore mapping page - communicate different
	 * operational status...
	 *
	 */
	public static class Status implements Serializable 
	{
		public static enum OperationalStatus {Unknown, Waiting, Running, Finished, Error}
		/**
		 * Characters cycled by getDynamicStatus, in order, to show that work is still going on.
		 */
		private static final String[] spinnerStrings = {"--", "/", "|", "\\"};   //spinner status symbols
		
		public OperationalStatus datastoreStatus;
		public String datastoreMessage;
		
		public OperationalStatus arraySideStatus;
		public String arraySideMessage;
		
		public OperationalStatus overallStatus;
		
		/**
		 * Index into spinnerStrings; it is copied by the copy constructor and advanced by
		 * getDynamicStatus.
		 */
		private int spinnerSelect = 0;
		
		public Status() {
			super();
		}
		/**
		 * Gives all three statuses the same value and starts both messages empty; the no-argument
		 * constructor leaves all of these fields null.
		 */
		public Status(OperationalStatus status) {
			super();
			datastoreMessage = "";
			arraySideMessage = "";
			datastoreStatus = status;
			arraySideStatus = status;
			overallStatus   = status;
		}
		
		public Status(Status cl) {
			super();
			this.datastoreStatus = cl.datastoreStatus;
			this.datastoreMessage = cl.datastoreMessage;
			this.arraySideStatus = cl.arraySideStatus;
			this.arraySideMessage = cl.arraySideMessage;
			this.overallStatus   = cl.overallStatus;
			this.spinnerSelect = cl.spinnerSelect;
		}

		public String toString() {
			return "OverallStatus: " + overallStatus.toString() + 
				"  Datastore:" + datastoreStatus + "(" + datastoreMessage + ")" +
				"  Arrayside:" + arraySideStatus + "(" + arraySideMessage + ")";
		}
		
		public boolean isResultsReady() {
			return (overallStatus == OperationalStatus.Finished);
		}
		
		
		/**
		 * Returns a copy in which each part that is not Finished has the current spinner character
		 * appended, for example "Scanning" with index 1 becomes "Scanning   /". The original
		 * object's messages are left unchanged.
		 */
		public Status getDynamicStatus() {
			Status dynamic = new Status(this);
			if( dynamic.arraySideStatus != OperationalStatus.Finished)
				dynamic.arraySideMessage = dynamic.arraySideMessage + "   " + spinnerStrings[spinnerSelect];
			if( dynamic.datastoreStatus != OperationalStatus.Finished)
				dynamic.datastoreMessage = dynamic.datastoreMessage + "   " + spinnerStrings[spinnerSelect];
			
			// Pre-increment, then modulo 4, so successive calls use indexes 0, 1, 2, 3, 0; the
			// copy keeps the index that was current before this call.
			spinnerSelect = ++spinnerSelect % spinnerStrings.length;
			return dynamic;
		}

	}
	
	
}
