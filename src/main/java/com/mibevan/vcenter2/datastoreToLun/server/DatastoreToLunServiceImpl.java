/*
 * Serves the GWT remote calls that match vCenter datastores to storage-array LUNs for a signed-in
 * session. A mapping request is stored under a numeric request id in a shared map of
 * SessionMappingData. Two pooled tasks then fill that record at the same time, one with vCenter
 * datastore data and one with array-side data; whichever finishes second sets the overall status
 * to Finished. Clients poll getStatus with the id, then call getDatastoreToLunMappingResult, which
 * builds a datastore-to-extent-to-array model once the status is Finished or Error and drops the
 * record. getDatastoreInformation runs a vCenter-only gather synchronously under a temporary id.
 */
package com.mibevan.vcenter2.datastoreToLun.server;

import com.google.gwt.gen2.logging.shared.Log;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.mibevan.vcenter2.common.model.HbaPort;
import com.mibevan.vcenter2.common.model.Host;
import com.mibevan.vcenter2.common.model.HostGroup;
import com.mibevan.vcenter2.common.model.LunMapping;
import com.mibevan.vcenter2.common.model.MappableObject;
import com.mibevan.vcenter2.common.vmware.VCenterContext;
import com.mibevan.vcenter2.datastoreToLun.client.ArraySideData;
import com.mibevan.vcenter2.datastoreToLun.client.DatastoreMappingInfo;
import com.mibevan.vcenter2.datastoreToLun.client.DatastoreToLunService;
import com.mibevan.vcenter2.datastoreToLun.client.Extent;
import com.mibevan.vcenter2.server.ThreadPool;
import com.mibevan.vcenter2.server.VCenterResourceBundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class DatastoreToLunServiceImpl extends RemoteServiceServlet  implements DatastoreToLunService
{
	private static final String DEFAULT_GROUP_REF = "0000000000000000000000000000000000000000";
	/**
	 * Static, so every servlet instance shares it, and each constructor call reloads it; the
	 * background tasks read status texts from it.
	 */
	public static ResourceBundle m_Messages;
    /**
     * Supplies the status texts with "ds2lun_" keys, while m_Messages supplies the others.
     */
    private final ResourceBundle resource =  VCenterResourceBundle.getBundle();

    /**
     * True only when the current HTTP session holds a non-null "vcenteruser" attribute;
     * getSession() creates a session when none exists, and a fresh session yields false.
     */
    public boolean isValidUser( )
    {
        HttpServletRequest req = this.getThreadLocalRequest();
        Object user = req.getSession().getAttribute("vcenteruser");
        return user != null;
    }

    /**
     * Used by getDatastoreInformation to fail with an exception, whereas
     * startDatastoreToLunMapping returns null for the same condition.
     */
    private void doValidUserCheck( ) throws com.mibevan.vcenter2.common.exceptions.SecurityException
    {
        boolean validUser = this.isValidUser();
        if( !validUser )
        {
            throw new com.mibevan.vcenter2.common.exceptions.SecurityException("Invalid User Account or an expired session.  Please restart the vSphere Client.");
        }
    }
	
    /**
     * Synchronized on the servlet so concurrent calls never get the same id; post-increment makes
     * the first id 0, then 1, 2 and so on for the life of the instance.
     */
    private synchronized Long nextRequestId( )
    {
        return new Long( requestIdCounter++);
    }

    /**
     * Returns null for an invalid user, an unknown id, or a record started by a different HTTP
     * session id, so one session cannot read another's request; callers turn null into an Unknown
     * status or an empty result.
     */
    private SessionMappingData lookupSession( Long requestId )
    {
        if( !isValidUser() )
        {
            return null;
        }
        SessionMappingData sessionData;
        // m_sessions is a plain HashMap touched by many request threads, so every read and write
        // locks on it.
        synchronized( m_sessions ) { sessionData = m_sessions.get(requestId); }
        if( sessionData != null && !sessionData.session.getId().equals(getThreadLocalRequest().getSession().getId()) )
        {
            return null;
        }
        return sessionData;
    }

	private long requestIdCounter =0;
	/**
	 * Keyed by request id; an entry lives from the start of a request until its result is
	 * collected, or until getDatastoreInformation returns.
	 */
	protected HashMap<Long, SessionMappingData> m_sessions = new HashMap<Long, SessionMappingData>();
	protected ArrayList<Long> m_outstandingArraysideRequests = new ArrayList<Long>();
	/**
	 * Shared by every request and background task of this servlet instance.
	 */
	VMWareHelper vmwareHelper = new VMWareHelper();
	ArrayHelper arrayHelper = new ArrayHelper();

	@Override
	public DatastoreMappingInfo[] getDatastoreInformation(VCenterContext vContext) throws Exception {

	    doValidUserCheck( );

		VMWareHelper vmwareHelper = new VMWareHelper();
		HttpServletRequest httpRequest = this.getThreadLocalRequest();
        
        int serverPort = httpRequest.getServerPort();
        String contextPath = httpRequest.getContextPath();
        HttpSession sessionId = httpRequest.getSession();
        
        // increment request Identifiers and save this object 
        Long requestId = nextRequestId();
        // The record is registered under its id for the length of the synchronous gather.
        SessionMappingData sessionData = new SessionMappingData(requestId, sessionId, serverPort, contextPath );
        synchronized( m_sessions ) { m_sessions.put(requestId, sessionData); }
        
        ArrayList<DatastoreMappingInfo> dmiList;
        try {
            dmiList = vmwareHelper.gatherDatastoreInformation(sessionData, vContext);
        } finally {
            // The finally block removes the entry even when gathering throws, so synchronous calls
            // leave nothing in m_sessions.
            synchronized( m_sessions ) { m_sessions.remove(requestId); }
        }
        DatastoreMappingInfo[] finalMappingInfo = new DatastoreMappingInfo[dmiList.size()];
        // The pre-sized array is passed so toArray fills it and returns a typed
        // DatastoreMappingInfo array.
        finalMappingInfo = dmiList.toArray(finalMappingInfo);
        return finalMappingInfo;
    }

	@Override
	public Long startDatastoreToLunMapping(final VCenterContext context) {
        System.out.println("**********************************" );
        System.out.println("* Start Datastore to LUN mapping *" );
        System.out.println("**********************************" );

        
        // Unauthenticated callers get a null id rather than an exception.
        if( !isValidUser() )
        {
            return null;
        }

		// Capture the session and request identifiers from the request
		HttpServletRequest httpRequest = this.getThreadLocalRequest();
		
		int serverPort = httpRequest.getServerPort();
		String contextPath = httpRequest.getContextPath();
        HttpSession sessionId = httpRequest.getSession();
        
        // increment request Identifiers and save this object 
        Long requestId = nextRequestId();
        // Final so both anonymous tasks can capture it; both write status and data into this one
        // record while the client polls it.
        final SessionMappingData sessionData = new SessionMappingData(requestId, sessionId, serverPort, contextPath );
        synchronized( m_sessions ) { m_sessions.put(requestId, sessionData); }
        
        // let everyone know we're started
        Log.info("Get Mapping for session " + sessionId.getId() + " request " + requestId);
        sessionId.getAttributeNames();
        System.out.println("Session " + sessionId.getId() + " " + requestId );
 
		// Start gathering VCenter mapping process 
		Runnable datastoreGatherTask = new Runnable(){
			// Marks the datastore side Running, gathers the datastores, then marks it Finished and
			// calls dataHasBeenGathered. A null result or an exception instead sets errorFlag and
			// an overall Error.
			public void run() {
				try {
						// update status
						sessionData.status.overallStatus = Status.OperationalStatus.Running;
						sessionData.status.datastoreStatus = Status.OperationalStatus.Running;
						sessionData.status.datastoreMessage = m_Messages.getString("gatheringDatastoreInfo");

						// start gathering process
						sessionData.vcenterMappingInfo = vmwareHelper.gatherDatastoreInformation(sessionData, context);

						// evaluate if we've got info
						if( sessionData.vcenterMappingInfo != null )
						{
							Log.info("Retrieved " + sessionData.vcenterMappingInfo.size() + " datastores for session " + sessionId.getId() + " request " + requestId);
							for( DatastoreMappingInfo dmi : sessionData.vcenterMappingInfo )
							{
								Log.info("Request " + requestId + " received Datastore " + dmi.toString() );
							}
							// update status for returning to user interface
                            sessionData.status.datastoreStatus = Status.OperationalStatus.Finished;
                            // Joins the count between two texts; for example, 3 datastores give
                            // foundText + "3" + datastoreText.
                            sessionData.status.datastoreMessage = m_Messages.getString("foundText") + sessionData.vcenterMappingInfo.size() + m_Messages.getString("datastoreText");

							// see if we're done
							dataHasBeenGathered( sessionData );
						}
						else
						{
							// set error 
							sessionData.errorFlag = true;
							sessionData.status.datastoreStatus = Status.OperationalStatus.Error;
							sessionData.status.datastoreMessage = m_Messages.getString("errorDatastoreRetrieve");
							sessionData.status.overallStatus = Status.OperationalStatus.Error;
						}
				} catch (Exception ex) {
					Log.warning("Encountered exception while gathering datastores for session " + sessionId.getId() + " request " + requestId, null, ex);

					// set error to finish the task
					sessionData.errorFlag = true;
					sessionData.status.datastoreStatus = Status.OperationalStatus.Error;
					String exMsg = ex.getMessage();
                    // Falls back to ex.toString() when the exception carries no message.
                    sessionData.status.datastoreMessage = m_Messages.getString("errorText") + (exMsg!=null?exMsg:ex.toString());
					sessionData.status.overallStatus = Status.OperationalStatus.Error;

				}
			}			
		};
		
		// start the gather thread
		ThreadPool.execute(datastoreGatherTask);
		
		// start gathering Array mapping process 
		Runnable arrayDataGatherTask = new Runnable(){
			// Gathers array-side data into the shared record, then sets arraySideDataReady and
			// calls dataHasBeenGathered; any exception sets errorFlag and an overall Error.
			public void run() {
				try {
					// update status
					sessionData.status.arraySideStatus = Status.OperationalStatus.Running;
                    sessionData.status.arraySideMessage= resource.getString("ds2lun_gatheringArraysText");
                    
					arrayHelper.gatherArraySideInformation(sessionData);
					
					// update status
					sessionData.status.arraySideStatus = Status.OperationalStatus.Finished;
                    sessionData.status.arraySideMessage= resource.getString("ds2lun_gatheringArraysText");
					// Must be set before dataHasBeenGathered, which checks this flag to decide
					// whether both sides are done.
					sessionData.arraySideDataReady=true;

					// see if we're done
					dataHasBeenGathered( sessionData );
					
				} catch (Exception ex) {
					// failures on the array side are logged and end the request with an error
					System.out.println("Caught exception: \n" + ex + "\n" + ex.getStackTrace());
					sessionData.errorFlag = true;
					sessionData.status.arraySideStatus = Status.OperationalStatus.Error;
					String exMsg = ex.getMessage();
					sessionData.status.arraySideMessage = m_Messages.getString("errorText") + (exMsg!=null?exMsg:ex.toString());
					sessionData.status.overallStatus = Status.OperationalStatus.Error;
				}
			}			
		};
		
		// spawn of the thread task
		ThreadPool.execute(arrayDataGatherTask);
		    
		// return the requestIdentifier to the client 
		return requestId;
	}
	
	/**
	 * Invoked when either the vCenter or the array gathering completes; sets the final status once both are done.
	 * 
	 * @param sessionData
	 */
    private void dataHasBeenGathered( SessionMappingData sessionData )
    {	
        // Both tasks call this after success, so the first to finish finds the other side
        // incomplete and changes nothing, unless the other task already failed. Trace: if the
        // vCenter task ends first, info is non-null but arraySideDataReady is false; when the
        // array task ends, both hold, and the status becomes Finished.
        if( sessionData.vcenterMappingInfo != null && sessionData.arraySideDataReady )
        {
            // create status message string 
            sessionData.status.arraySideMessage = 
            	m_Messages.getString("infoText") + sessionData.arrays.size() +
            		resource.getString("ds2lun_arrayCollectedText");
			// The array message set above reads infoText + the number of gathered arrays + the
			// collected text.
			sessionData.status.overallStatus = Status.OperationalStatus.Finished;
			Log.info("Data gathered for session " + sessionData.session.getId() + " request " + sessionData.requestId + " complete.");
        }
        else if( sessionData.errorFlag )
        {
            sessionData.status.overallStatus = Status.OperationalStatus.Error;
        }
    }

    /**
     * Returns null while the request is still Waiting or Running, so the caller keeps polling. It
     * returns an empty map for an error, an unknown id or a foreign session, and the built model
     * otherwise. The record is removed after either end state, so a second call gets an empty map.
     */
    @Override
    public HashMap<DatastoreMappingInfo, HashMap<Extent, ArraySideData>>  getDatastoreToLunMappingResult(Long requestId) {
    	
    	// locate the session
    	SessionMappingData sessionData = lookupSession(requestId);
    	HashMap<DatastoreMappingInfo, HashMap<Extent, ArraySideData>> dataModel = null;
    	
    	if( sessionData != null)
    	{
        	// Any state other than Finished or Error leaves dataModel null and keeps the entry for
        	// later polls.
        	if( sessionData.status.overallStatus.equals(Status.OperationalStatus.Finished) ||
        			sessionData.status.overallStatus.equals(Status.OperationalStatus.Error)	)
        	{
        		if( sessionData.errorFlag == false )
        		{
        			// data model generation process
        			dataModel =  generateMappingData(sessionData);
        		}
        		else
        		{
        			Log.warning("Error occured during process of gathering datastore to mapping data for session " + sessionData.session.getId() + " request " + requestId );
        			// return empty data model
        			dataModel = new HashMap<DatastoreMappingInfo, HashMap<Extent,ArraySideData>>();
        		}
        		
        		// remove the session information 
        		synchronized( m_sessions ) { m_sessions.remove(requestId); }
        	}
    	}
    	else
    	{
    		Log.warning("No session data results found for request " + requestId );
			// return empty data model
			dataModel = new HashMap<DatastoreMappingInfo, HashMap<Extent,ArraySideData>>();
    	}
    	
    	return dataModel;
    }

    /**
     * Returns the record's live Status object while the request is registered; after removal, or
     * for another session, it reports Unknown.
     */
    @Override
    public Status getStatus(Long requestId) {

    	// locate the session
    	SessionMappingData sessionData = lookupSession(requestId);
    	Status status;
    	
    	if( sessionData != null )
    	{
    		// deliver the current status
    		status = sessionData.status;
    	}
    	else
    	{
    	    status =  new Status(Status.OperationalStatus.Unknown );
    	}
    	
    	return status;
    }

    /**
    * Constructor - Default constructor
    *
    */
	public DatastoreToLunServiceImpl()
	{
			// Loads the server-side message bundle used for the task status texts.
			m_Messages = ResourceBundle.getBundle("com.mibevan.vcenter2.datastoreToLun.server.DatastoreToLunMessages");
		
	}
	
    /**
     * Builds the datastore to array side data model from the gathered session data.
     *
     * @param sessionData
     * @return map of each datastore to its extents and their array side data
     */
    private HashMap<DatastoreMappingInfo, HashMap<Extent, ArraySideData>> generateMappingData(
            SessionMappingData sessionData) {
        // Every extent of every datastore gets an ArraySideData entry, even when nothing matches,
        // so the client sees all extents. The chain runs: extent's array HBA, then the array via
        // arrayHbaIdToArray, then the array's host via esxHbaIdToArrayHost[array WWN][ESX HBA id],
        // then its group, then the volume and LUN.
        HashMap<DatastoreMappingInfo, HashMap<Extent, ArraySideData>> dataModel;
		dataModel = new HashMap<DatastoreMappingInfo, HashMap<Extent,ArraySideData>>();
		
		
		//
		// For every datastore iterate to Extent
		//
		for( DatastoreMappingInfo dsInfo : sessionData.vcenterMappingInfo )
		{
    		    Log.info("Building Datastore -- " + dsInfo.toString() );		        
    			HashMap<Extent, ArraySideData> datastoreEntries = new HashMap<Extent, ArraySideData>();
    			dataModel.put(dsInfo, datastoreEntries);
    			for( Extent extent : dsInfo.getExtents() ) 
    			{    	
                    // create new entry and put back into map 
    				ArraySideData arraySideData = new ArraySideData();
    				datastoreEntries.put(extent, arraySideData);
    				
    				// locate Extent for properties
    				ArrayInformation arrayForExtent = null;
    				HbaPort hostArrayHbaPort = extent.getArrayHba();
    				// Only HBAs reporting external storage are resolved; other extents keep an
    				// empty ArraySideData.
    				if( hostArrayHbaPort != null && hostArrayHbaPort.isExternalStorage() )
    				{
    					// find array it is connected to
    					arrayForExtent =  sessionData.arrayHbaIdToArray.get(hostArrayHbaPort.getAddressId());
    					
    					if( arrayForExtent != null )
    					{
    						// Fill in the data for array side 
	    	    			arraySideData.setArrayInfo(arrayForExtent.getInfo());
	    	    			arraySideData.setName(arrayForExtent.getName());
	    	    			arraySideData.setWwn(arrayForExtent.getWwn());

	    	    			// locate the host where we need to get mapping information
	    					HashMap<String, Host> arrayHostMap = sessionData.esxHbaIdToArrayHost.get(arrayForExtent.getWwn());
	    					Host hostEntryForExtent = null;
	    					if( arrayHostMap != null )
	    					{
	    					    for( HbaPort esxHbaPort: extent.getEsxHbas() ) 
	    					    {
	    					        // Keys are looked up with the ESX HBA id upper-cased; the
	    					        // first ESX HBA of the extent that finds a host ends the
	    					        // search.
	    					        hostEntryForExtent = arrayHostMap.get(esxHbaPort.getAddressId().toUpperCase());
	    					        if( hostEntryForExtent != null )
	    					        {
	    					            break;
	    					        }
	    					    }
	    					}
	    					
							// we found a matching host on the array that contains this host
							if( hostEntryForExtent != null )
							{
	    					    // for display using host name or group name at user interface 
	    					    arraySideData.setHostDisplayName(hostEntryForExtent.getName());

	    					    // Use group if defined for all mapping considerations 
                                if( hostEntryForExtent.getGroupId() != null )
	    	    			    {
	    	    			        // If no group on the array has the host's group id, the group
	    	    			        // stays unset and hostGroupId below stays null.
	    	    			        for( HostGroup groupCandidate : arrayForExtent.getGroups() )
	    	    			        {
	    	    			            if( hostEntryForExtent.getGroupId().equals(groupCandidate.getId()))
	    	    			            {
	    	    			                arraySideData.setGroup(groupCandidate);
	    	    			                break;
	    	    			            }
	    	    			        }
	    	    			    }
	    	    			    
	    	    			    // figure out the host group reference id
	    	    			    String hostGroupId = null;
	    	    			    if( arraySideData.getGroup() != null )
	    	    			    {
	    	    			        hostGroupId = arraySideData.getGroup().getId();
	    	    			    }
	    	    			    
	    	    			    // figure out the host's id
                                String hostId = hostEntryForExtent.getId();
                                
								// host with mapping found
	    	    			    MappableObject volumeForExtent = null;

	    	    			    // ESX 3.5 extents without the volume-WWN method are matched by LUN
	    	    			    // number: a mapping whose target is the host or its group and
	    	    			    // whose LUN equals the extent's LUN gives the volume id. The loop
	    	    			    // does not stop at a match, so the last matching mapping decides.
	    	    			    if( extent.isEsxVersion35() && extent.isUseVolWwnMethod() == false )
	    	    			    {
                                    // scan through all the lun mappings to find a mapping for the host/group
	    	    			        for( LunMapping lunMapping : arrayForExtent.getLunMappings() )
		    	    			    {
                                        // find a lun mapping with the id that matches the host or the group 
		    	    			        if( (lunMapping.getTargetId().equals(hostId) || (lunMapping.getTargetId().equals(hostGroupId))) &&
		    	    			        		lunMapping.getLun() == extent.getLunNumber() ) {
                                                // Found a match template host or group to match lun to extent
		    	    			                volumeForExtent = sessionData.volIdToVolume.get(arrayForExtent.getId()).get(lunMapping.getVolumeId());
		    	    			                // A volume id missing from this array's volume map
		    	    			                // leaves the entry without a mapped object.
		    	    			                if( volumeForExtent != null ) {
		    	    			                    arraySideData.setLunNumber(lunMapping.getLun());
		    	    			                    arraySideData.setMappedObject(volumeForExtent);
    	    			                            // The extent then shows the volume's WWN as its
    	    			                            // display name.
    	    			                            extent.setDisplayName(volumeForExtent.getWwn());
		    	    			                }
                                                else 
                                                {
                                                    System.out.println("*** Volume not found " );
                                                }
		    	    			         }
			    	    			    }
	    	    			    	}
								else
								{
                                    // use the wwn for comparing the extent when not ESX 3.5 or when the volwwn method is used
    								volumeForExtent = null;
    								// The upper-cased extent name is the key into this array's
    								// WWN-to-volume map; for example, "ab12" is looked up as
    								// "AB12".
    								String volumeKey = extent.getName().toUpperCase();
    	    			    	    volumeForExtent = sessionData.volWwnToVolume.get(arrayForExtent.getId()).get(volumeKey);
    	    			    	    if( volumeForExtent != null )
    	    			            {
    	    			                arraySideData.setMappedObject(volumeForExtent);
    	    			                // With the volume known, the LUN number comes from a
    	    			                // mapping that targets the host or its group and names
    	    			                // this volume; a later match overwrites an earlier one.
    	    			                for( LunMapping lunMapping : arrayForExtent.getLunMappings() )
    	    			                {
    	    			                    if( (lunMapping.getTargetId().equals(hostId) || (lunMapping.getTargetId().equals(hostGroupId)) ) &&
    	    			                            (lunMapping.getVolumeId().equals(volumeForExtent.getId()) )
    	    			                            ) {
                                                arraySideData.setLunNumber(lunMapping.getLun());
    	    			                    }
    	    			                }
            			            }
	    	    			   }
	    					} 
    						else // store the substitute detail
    						{
                                // When no host on the array matches any ESX HBA of the extent, the
                                // ESX host name from the extent is shown instead.
                                arraySideData.setHostDisplayName(extent.getEsxHostName());
    						}
	    	            }
                    } // looking for extent/arrayhba
    			} // for each extent 
		} // for all mappings
		
		Date endTime = new Date();
		// Elapsed time is whole seconds by integer division, counted from the record's creation;
		// for example, 12,750 ms logs as 12s.
		Log.info("Completed generation of data model -- Started: " + sessionData.startTime + "  Ended:" + endTime + "  Elapsed:" + (( endTime.getTime() - sessionData.startTime.getTime())/1000) + "s" +
				" session " + sessionData.session.getId() + " request " + sessionData.requestId );

		return dataModel;

    }
}
