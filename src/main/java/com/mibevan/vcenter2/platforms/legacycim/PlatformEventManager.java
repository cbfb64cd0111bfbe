/*
 * Registers this host as a CIM-XML indication destination on the CIM server, subscribes it to
 * selected indication filters, and turns the indications it receives into model events for each
 * array's device worker. Instance-modification indications are handled at once on the listener
 * thread, while alert indications go into one of two buffers that a background thread swaps every
 * three seconds, sorts by sequence number, checks for gaps per system, and maps by event ID to
 * cache-affecting events. Callers must call init to subscribe, start the listener and start the
 * processing thread, and deInit to undo all three.
 */
package com.mibevan.vcenter2.platforms.legacycim;

import com.mibevan.vcenter2.common.events.CacheAffectingGenericEvent;
import com.mibevan.vcenter2.common.events.GenericArrayServerEvent;
import com.mibevan.vcenter2.common.events.MissedEvent;
import com.mibevan.vcenter2.common.events.ModelEvent;
import com.mibevan.vcenter2.common.events.StorageSystemStatusChangeEvent;
import com.mibevan.vcenter2.common.events.VolumeTreeEvent;
import com.mibevan.vcenter2.common.model.ManagedObjectType;
import com.mibevan.vcenter2.common.model.StorageSystemStatus;
import com.mibevan.vcenter2.server.VCenterResourceBundle;
import com.mibevan.vcenter2.server.protocolhelpers.cim.CimProxyHelper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger16;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.client.WBEMClient;
import javax.wbem.listener.IndicationListener;
import javax.wbem.listener.WBEMListener;
import javax.wbem.listener.WBEMListenerFactory;

public class PlatformEventManager {

	/**
	 * Connection used for every enumerate, create and delete call made against the CIM server.
	 */
	WBEMClient client = null;

	private static final String PROTOCOL = "http";
	private static final String LISTENER_PORT = "6033";

	private static CIMObjectPath destinationPath;// this needs to be retrieved
	// when we create the
	// subscription and deleted
	// when we destroy the
	// subscription

	private static WBEMListener listener;
	final String VCenter_ListenerName = "VCenterListener";
	/**
	 * Object paths of the subscriptions created by subscribe; unsubscribe deletes each one.
	 */
	List<CIMObjectPath> subscriptionList = new ArrayList<CIMObjectPath>();

	/**
	 * Prefix used both to name the filter class that is enumerated and to recognise the class of a
	 * modified source instance.
	 */
	private final String CIM_PREFIX = VCenterResourceBundle.getBundle().getString("CIMClassNamePrefix");
	private final String CIM_NAMESPACE = VCenterResourceBundle.getBundle().getString("CIMNamespace");

	Logger debugLog = null;
	LegacyCimPlatform platform;

	/**
	 * Stays -1 until startListener registers the indication listener; deInit removes the listener
	 * only when it holds a real id.
	 */
	int listenerId = -1;

	/**
	 * Event ID values compared against the alert's EventID property in processQueuedEvent.
	 */
	public static final int VG_CREATE = 0x13C0;
	public static final int VG_REMOVE = 0x13C1;
	public static final int VDISK_REMOVE = 0x2203;
	public static final int SNAP_REMOVED = 0x6204;

	public static final int Vcopy_Params_Set = 0x5039;
	public static final int Vcopy_Stop_Copy = 0x503B;
	public static final int VOLCOPY_Failed = 0x6600;
	public static final int VOLCOPY_Created = 0x6601;
	public static final int VOLCOPY_Deleted = 0x6602;
	public static final int VOLCOPY_Started = 0x6603;
	public static final int VOLCOPY_Queued = 0x6604;
	public static final int VOLCOPY_Halted = 0x6605;
	public static final int VOLCOPY_Completed = 0x6606;

	public static final int RVM_Activated = 0x5030;
	public static final int RVM_Deactivated = 0x5031;

	public static final int Mirror_Sync_Changed = 0x5032;
	public static final int Mirror_Start_Sync = 0x5033;

	public static final int MelEventLog_Clear = 0x0100;

	/**
	 * Last accepted sequence number per system name, used to spot gaps; guarded by its own
	 * monitor.
	 */
	final Map<String,Long> lastMelEvent = new HashMap<String,Long>();

	/**
	 * Cap on each buffer; alerts arriving while the active buffer is full are logged and dropped.
	 */
	private static int MAX_EVENT_QUEUE_SIZE = 10000;

	/**
	 * Two buffers: producers append to the one at currentEventQueue, and the processing thread
	 * takes that one and flips the index so new arrivals land in the other. All access to either
	 * buffer or the index happens under the eventQueues lock.
	 */
	final List<QueuedEvent>[] eventQueues = new ArrayList[2];
	{
		eventQueues[0] = new ArrayList<QueuedEvent>();
		eventQueues[1] = new ArrayList<QueuedEvent>();
	}

	int currentEventQueue = 0;

	Thread alertEventProcessingThread;

	public PlatformEventManager(WBEMClient client, Logger debugLog, LegacyCimPlatform platform) {
		this.client = client;
		this.debugLog = debugLog;
		this.platform = platform;
	}

	/**
	 * Called both by handleAlert on the listener thread and by the processing thread when it
	 * re-queues out-of-sequence alerts, hence the lock.
	 */
	private void addEventToActiveQueue(QueuedEvent evt){
		synchronized (eventQueues) {
			List<QueuedEvent> activeQueue = eventQueues[currentEventQueue];
			if(activeQueue.size() < MAX_EVENT_QUEUE_SIZE) {
				activeQueue.add(evt);
			} else {
				debugLog.info("Max Active Queue Size Reached, Event Dropped");
			}
		}
	}
	/**
	 * Toggles the index between 0 and 1; it takes no lock itself, so its caller must hold the
	 * eventQueues lock.
	 */
	private void flipCurrentEventQueue(){
		currentEventQueue = (currentEventQueue + 1)%2;
	}

	public void init() throws Exception {
		try {
			boolean retry = true;
			int retryCount = 0;
			// At most three subscribe attempts with a one-second pause between them; the third
			// failure rethrows and is caught by the outer handler.
			do {
				try {
					subscribe();
					retry = false;
				} catch (Exception e) {
					retryCount++;
					debugLog.info("RETRY Subscribe " + retryCount);
					retry = retryCount < 3;
					if (retry == false) {
						throw e;
					}
					Thread.sleep(1000L);
				}
			} while (retry);

			// The listener is started only after subscription succeeded.
			startListener();


			Runnable run = new Runnable(){

				@Override
				public void run() {
					try {
						eventProcessingThreadRunner();
					} catch (InterruptedException e) {
					}
				}
			};
			// The thread ends when interrupted, because the runner's sleep throws
			// InterruptedException and the runnable simply returns.
			this.alertEventProcessingThread = new Thread(run, "Alert Event Processing Thread");
			this.alertEventProcessingThread.start();
		} catch (Throwable t) {
			// Any failure, including the rethrown subscribe error, is only logged, so init returns
			// normally and callers cannot tell the manager is inactive.
			debugLog.log(Level.INFO, "WARNING:  Unable to use Event Manager", t);
		}
	}

	public void deInit() {

		if (listenerId != -1) {
			// The listener field is static, so this removes the registration made by this
			// instance's startListener.
			listener.removeListener(listenerId);
		}

		this.unsubscribe();

		if (this.alertEventProcessingThread != null) {
			// Interrupting stops the runner at its next sleep or loop check; already queued alerts
			// are not processed.
			this.alertEventProcessingThread.interrupt();
		}
	}

	/**
	 * Find Indication or Indication Filters we care about
	 * 
	 * @throws WBEMException
	 */
	public List<CIMInstance> fetchFilters() throws WBEMException {

		// Enumerates the prefixed IndicationFilter class and keeps only filters named
		// SystemStatusChange, VolumeStatusChange or AllEvents; each kept filter gets one
		// subscription.
		CIMObjectPath cIMObjectPath = new CIMObjectPath(CIM_PREFIX + "_IndicationFilter", CIM_NAMESPACE);
		String[] props = null;
		List<CIMInstance> filtersWeCareAbout = new ArrayList<CIMInstance>();

		// I could tune these booleans so it sends back
		// only the class names I want
		CloseableIterator<CIMInstance> it = this.client.enumerateInstances(cIMObjectPath, true, true, true, props);

		try {
		while (it.hasNext()) {

			CIMInstance inst = it.next();

			String name = inst.getProperty("Name").getValue().toString();
			if ("SystemStatusChange".equals(name) || "VolumeStatusChange".equals(name)) {
				filtersWeCareAbout.add(inst);
			}
			if ("AllEvents".equals(name)) {
				filtersWeCareAbout.add(inst);
			}
		}
		} finally {
			// Closed in a finally block so the enumeration is released even if reading a property
			// throws.
			it.close();
		}
		return filtersWeCareAbout;
	}

	public void startListener() throws IOException {

		// Registers a CIM-XML listener over http on port 6033; each indication is routed by the
		// suffix of its class name, and any other class is ignored.
		listener = WBEMListenerFactory.getListener("CIM-XML");
		listenerId = listener.addListener(new IndicationListener() {
			@Override
			public void indicationOccured(String pIndicationURL, CIMInstance indication) {

				try {

					String indicationClsName = indication.getClassName();
					if (indicationClsName.endsWith("AlertIndication")) {
						//This is from an AlertEvent
						handleAlert(indication);
					} else if (indicationClsName.endsWith("InstModification")) {
						handleInstModEvent(indication);
					}
				} catch (Throwable t) {
					// Errors while handling an indication are logged and never reach the listener
					// framework.
					debugLog.log(Level.INFO, "Error handling event" + t.getMessage());
				}
			}
		}, Integer.parseInt(LISTENER_PORT), PROTOCOL);
	}


	private void handleInstModEvent(CIMInstance indication) {
		// The system name is the identifier's text before the first underscore, so an identifier
		// "SYS_42" yields "SYS"; with no underscore the whole string is used.
		String indicationId = indication.getProperty("IndicationIdentifier").getValue().toString();
		String[] parts = indicationId.split("_");
		String sysName = parts[0];

		indication.getProperty("IndicationTime");
		CIMProperty<?> prevInstProp = indication.getProperty("PreviousInstance");
		// Either instance becomes null when the property is absent or has no value.
		CIMInstance prevInst = prevInstProp != null ? (prevInstProp.getValue() != null ? ((CIMInstance) prevInstProp.getValue())
				: null) : null;

		CIMProperty<?> sourceProp = indication.getProperty("SourceInstance");
		CIMInstance sourceInst = sourceProp != null ? (sourceProp.getValue() != null ? ((CIMInstance) sourceProp.getValue())
				: null) : null;

		String clsName = sourceInst != null ? sourceInst.getClassName() : null;

		System.out.println("****  Event Reciecved:  " + clsName);

		// A null class name matches neither branch, so the indication is ignored.
		if ((CIM_PREFIX + "_StorageVolume").equals(clsName)) {
			handleVolumeTreeEvents(sysName, prevInst, sourceInst);
		} else if ((CIM_PREFIX + "_StorageSystem").equals(clsName)) {
			handleArrayStatusEvent(sysName, prevInst, sourceInst);
		}
	}

	/**
	 * Alerts are not processed here; they are queued for the processing thread.
	 */
	private void handleAlert(CIMInstance indication) {
		String indicationId = indication.getProperty("IndicationIdentifier").getValue().toString();

		int melSeqNum = 0;
		try {
			// The identifier is read as a decimal sequence number; if it does not parse the number
			// stays 0.
			melSeqNum = Integer.parseInt(indicationId);
		} catch(Throwable t){

		}
		QueuedEvent evt = new QueuedEvent(melSeqNum,indication);
		addEventToActiveQueue(evt);
	}

	/**
	 * Every three seconds swaps buffers, processes the taken buffer in sequence order, then posts
	 * the collected events.
	 */
	private void eventProcessingThreadRunner() throws InterruptedException {
		//this runs in the Alert Event Processing Thread
		while(Thread.interrupted() == false) {
			Thread.sleep(3000L);

			List<QueuedEvent> workingList = null;
			synchronized (eventQueues) {
				// After the flip producers write to the other buffer, so workingList can be read
				// and cleared outside the lock.
				workingList = eventQueues[currentEventQueue];
				flipCurrentEventQueue();
			}

			//Sort events
			Collections.sort(workingList);
			//now iterate.  We will hold 'out of sequence' events and retry.
			//Technically we should handle them in SN order to avoid duplicates

			boolean outOfOrderAbort = false;
			// A HashSet, so events equal under ModelEvent's equality are posted once per cycle, in
			// no defined order.
			Set<ModelEvent> eventsToSend = new HashSet<ModelEvent>();
			for(int i=0;i<workingList.size();i++) {
				QueuedEvent e = workingList.get(i);
				// Once one alert fails the sequence check, it and every later alert in this sorted
				// batch are re-queued unprocessed for the next cycle. An alert whose processing
				// throws does not set the flag, so it is dropped rather than retried.
				if(outOfOrderAbort == false) {
					try {
						outOfOrderAbort = !processQueuedEvent(e,eventsToSend);
					} catch(Throwable t){
						debugLog.log(Level.INFO, "Error in event processing",t);
					}
				}
				if(outOfOrderAbort) {
					addEventToActiveQueue(e);
				}
			}
			// Emptied so the list is empty when it becomes the active buffer again after the next
			// flip.
			workingList.clear();

			for(ModelEvent e : eventsToSend) {
				//dispatch
				postEventToWorker(e.getPlatformSpecificSystemName(),e);
			}
		}
	}

	/**
	 * Returns false to ask for a retry, true once the alert is consumed. The first alert seen for
	 * a system is always accepted. Any other number that is not exactly last plus one, including a
	 * repeat or a lower number, is re-queued twice and accepted on its third cycle with a
	 * MissedEvent and a cache event for every ManagedObjectType. Example: last 41, alert 43: retry
	 * counts go 0 to 1 and 1 to 2, then it is accepted and 43 is recorded.
	 */
	private boolean processQueuedEvent(QueuedEvent queuedEvent,Set<ModelEvent> modelEvents) {
		CIMInstance indication = queuedEvent.getInst();
		long melSeqNum = queuedEvent.getSequnceNumber();
		String eventTypeString = indication.getProperty("EventID").getValue().toString();
		String sysName = indication.getProperty("SystemName").getValue().toString();
		List<ModelEvent> evts = new ArrayList<ModelEvent>();

		// Parsed before the sequence update, so an EventID that does not parse throws without
		// changing lastMelEvent.
		int eventType = Integer.parseInt(eventTypeString);

		synchronized(this.lastMelEvent) {
			Long x = lastMelEvent.get(sysName);
			if(x != null) {
				if(melSeqNum - x != 1) {
					//This could be a past event or this is missed event.
					if(queuedEvent.getRetryCount() < 2) {
						//we are out of seq.  retry a couple times to see if it clears up
						queuedEvent.incrementRetry();
						return false;
					} else {
						//assume missed event
						debugLog.info("***  Missed event for system " + sysName);
						evts.add(new MissedEvent());
						for(ManagedObjectType t : ManagedObjectType.values()) {
							evts.add(new CacheAffectingGenericEvent(t));
						}
					}
				}
			}
			// Recorded on the missed-event path too, so later alerts compare against this number.
			lastMelEvent.put(sysName, melSeqNum);
		}

		switch (eventType) {
		case MelEventLog_Clear:
			evts.add(new CacheAffectingGenericEvent(ManagedObjectType.meleventlog));
			break;
		case 0x2107:
		case 0x5016:
		case 0x5021:
			evts.add(new CacheAffectingGenericEvent(ManagedObjectType.array));
			break;
		case 0x502C:
		case 0x502D:
		case 0x502E:
			evts.add(new CacheAffectingGenericEvent(ManagedObjectType.storagepool));
			break;
		case RVM_Activated:
		case RVM_Deactivated:
		case Mirror_Sync_Changed:
		case Mirror_Start_Sync:
			evts.add(new CacheAffectingGenericEvent(ManagedObjectType.rvmpair));
			break;
		case Vcopy_Params_Set:
		case Vcopy_Stop_Copy:
		case VOLCOPY_Failed:
		case VOLCOPY_Created:
		case VOLCOPY_Deleted:
		case VOLCOPY_Started:
		case VOLCOPY_Queued:
		case VOLCOPY_Halted:
		case VOLCOPY_Completed:
			evts.add(new CacheAffectingGenericEvent(ManagedObjectType.volcopypair));
			break;
		case 0x5056:
		case 0x5057:
			evts.add(new CacheAffectingGenericEvent(ManagedObjectType.storagepool));
			break;
		// Unlisted IDs from 0x5000 to 0x5FFF produce a generic server event plus disk, pool and
		// volume cache events, e.g. 0x5040 yields four events. Explicit cases in that range never
		// reach this block, and unlisted IDs outside every range produce no event here.
		default:
			if(eventType >= 0x5000 && eventType < 0x6000) {
				evts.add(new GenericArrayServerEvent());
				//assume vdisk event
				evts.add(new CacheAffectingGenericEvent(ManagedObjectType.disk));
				evts.add(new CacheAffectingGenericEvent(ManagedObjectType.storagepool));
				evts.add(new CacheAffectingGenericEvent(ManagedObjectType.voume));
			}
			// Checked independently of the block above; neither range overlaps 0x5000 to 0x5FFF.
			if(eventType >= 0x1838 && eventType < 0x183D) {
				//this range is ignored
			} else if (eventType >= 0x6400 && eventType < 0x6410) {
				evts.add(new CacheAffectingGenericEvent(ManagedObjectType.rvmpair));
			}
		}
		if(evts != null) {
			for(ModelEvent e : evts) {
				// Events for a system with no device worker are dropped; otherwise each one is
				// stamped with the worker's array id and the CIM system name.
				String internalId = translateSystemNameToArrayId(sysName);
				if(internalId != null) {
					e.setInternalId(internalId);
					e.setPlatformSpecificSystemName(sysName);
					modelEvents.add(e);
				}
			}
		}

		return true;
	}

	/**
	 * Deletes every subscription first and then the destination they reference; a failed delete is
	 * printed and the rest still run.
	 */
	private void unsubscribe(){
		for(CIMObjectPath path : subscriptionList){
			try {
				this.client.deleteInstance(path);
			} catch (WBEMException e) {
				e.printStackTrace();
			}
		}
		if (destinationPath != null) {
			try {
				this.client.deleteInstance(destinationPath);
			} catch (WBEMException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Create the Listener Destination
	 *
	 * @param pNamespace
	 * @param pURL
	 * @return
	 * @throws UnknownHostException
	 */
	private CIMInstance makeListenerDestination(String pNamespace, String pURL)
			throws UnknownHostException {

		// Builds an unsaved instance; Name, CreationClassName, SystemName (the local host address)
		// and SystemCreationClassName are keys, while Destination and PersistenceType are not. The
		// instance is created on the server only by subscribe.
		CIMProperty<String> name = new CIMProperty<String>("Name", CIMDataType.STRING_T,
				this.VCenter_ListenerName, true, false, null);

		CIMProperty<String> creationClassName = new CIMProperty<String>("CreationClassName", CIMDataType.STRING_T,
				"CIM_ListenerDestinationCIMXML", true, false, null);
		String hostAddress = InetAddress.getLocalHost().getHostAddress();
		this.debugLog.info("Using Event Host Address of: "+hostAddress);
		CIMProperty<String> systemName = new CIMProperty<String>("SystemName", CIMDataType.STRING_T, hostAddress, true, false, null);
		CIMProperty<String> systemCCN = new CIMProperty<String>("SystemCreationClassName", CIMDataType.STRING_T, "CIM_ComputerSystem", true,
				false, null);
		CIMProperty<String> destination = new CIMProperty<String>("Destination", CIMDataType.STRING_T, pURL, false, false, null);
		CIMProperty<UnsignedInteger16> persistenceType = new CIMProperty<UnsignedInteger16>("PersistenceType", CIMDataType.UINT16_T,
				new UnsignedInteger16(3), false, false, null);



		CIMProperty<?>[] properties = { name, creationClassName, systemName, systemCCN, destination, persistenceType };
		CIMObjectPath path = new CIMObjectPath("CIM_ListenerDestinationCIMXML", pNamespace);

		return new CIMInstance(path, properties);
	}

	private CIMInstance makeSubscription(CIMObjectPath pDestinationPath, CIMObjectPath pFilterPath) {
		// The first property is the Handler (destination) reference and the second the Filter
		// reference. Both are keys.
		CIMProperty<CIMObjectPath> handler = new CIMProperty<CIMObjectPath>("Handler", new CIMDataType("CIM_ListenerDestinationCIMXML"),
				pDestinationPath, true, false, null);
		// Built in CIM_NAMESPACE as an unsaved instance; subscribe passes it to createInstance.
		CIMProperty<CIMObjectPath> filter = new CIMProperty<CIMObjectPath>("Filter", new CIMDataType("CIM_IndicationFilter"),
				pFilterPath, true, false, null);

		CIMProperty<?>[] properties = { handler, filter };
		CIMObjectPath path = new CIMObjectPath("CIM_IndicationSubscription", this.CIM_NAMESPACE);
		return new CIMInstance(path, properties);
	}

	public void subscribe() throws Exception {

		// The destination URL uses the local host address and the same port the listener binds to,
		// with a "/create" path.
		String url = "http://" + InetAddress.getLocalHost().getHostAddress() + ":" + LISTENER_PORT + "/create";

		CIMInstance tmpplateInst = makeListenerDestination(this.CIM_NAMESPACE, url);

		// Remove any listener destinations already registered under our name
		// so that the instance for this host takes precedence.
		try {

			// Enumeration or delete errors are logged at FINE only, and creation of the new
			// destination still goes ahead.
			CIMObjectPath clsPath = new CIMObjectPath("CIM_ListenerDestinationCIMXML", this.CIM_NAMESPACE);
			CloseableIterator<CIMInstance> it = client.enumerateInstances(clsPath, true, true, true, null);
			try {
			while (it.hasNext()) {

				CIMInstance inst = it.next();
				CIMProperty nameProp = inst.getProperty("Name");
				// A destination without a Name is treated as an empty name and left alone.
				String name = nameProp != null ? nameProp.getValue().toString() : "";

				if (VCenter_ListenerName.equals(name)) {
					client.deleteInstance(inst.getObjectPath());
				}
			}
			} finally {
				it.close();
			}

		} catch (WBEMException e) {
			this.debugLog.log(Level.FINE, "Error in subscribe", e);
		}

		System.out.println("Creating Listener on : " + url);
		debugLog.info("Creating Listener on : " + url);
		// Stored for use as each subscription's Handler and for deletion in unsubscribe.
		destinationPath = this.client.createInstance(tmpplateInst);

		List<CIMInstance> filters = this.fetchFilters();

		for (CIMInstance filterInst : filters) {
			// Each created path is recorded so that unsubscribe can delete it.
			CIMObjectPath subscriptionPath = this.client.createInstance(makeSubscription(destinationPath, filterInst.getObjectPath()));
			subscriptionList.add(subscriptionPath);
		}
	}

	private void handleArrayStatusEvent(String sysName, CIMInstance prevInst, CIMInstance sourceInst) {
		this.platform.getDeviceWorker(sysName);
		// The status is read from the modified source instance; if that instance is absent the
		// event is posted without a new status.
		StorageSystemStatusChangeEvent evt = new StorageSystemStatusChangeEvent();
		if (sourceInst != null) {
			StorageSystemStatus status = CimProxyHelper.makeArrayStatus(sourceInst);
			evt.setNewStatus(status);
		}

		postEventToWorker(sysName, evt);
	}

	private void handleVolumeTreeEvents(String sysName, CIMInstance prevInst, CIMInstance sourceInst) {
		// Carries no instance data; the worker receives only the fact that a volume changed.
		VolumeTreeEvent evt = new VolumeTreeEvent();
		postEventToWorker(sysName, evt);
	}

	private String translateSystemNameToArrayId(String sysName) {

		String ret;
		// Returns null when the platform has no worker for the system name, which makes
		// processQueuedEvent drop the event.
		LegacyCimStorageDeviceWorker worker = this.platform.getDeviceWorker(sysName);
		if (worker != null) {
			ret = worker.getInfo().getId();
		} else {
			ret = null;
		}
		return ret;
	}

	private void postEventToWorker(String sysName, ModelEvent evt) {
		// deliver events to the array worker
		LegacyCimStorageDeviceWorker worker = this.platform.getDeviceWorker(sysName);
		// Events for an unknown system name are silently discarded.
		if (worker != null) {
			worker.postEvent(evt);
		}
	}

	/**
	 * Orders and compares alerts by sequence number alone; the mutable retry count plays no part
	 * in equality or ordering.
	 */
	class QueuedEvent implements Comparable<QueuedEvent> {
		private long sequnceNumber;
		private CIMInstance inst;
		private int retryCount;

		public QueuedEvent(long sequnceNumber, CIMInstance inst) {
			this.sequnceNumber = sequnceNumber;
			this.inst = inst;
		}

		public CIMInstance getInst() {
			return inst;
		}

		public int getRetryCount() {
			return retryCount;
		}

		public long getSequnceNumber() {
			return sequnceNumber;
		}

		public void incrementRetry() {
			retryCount++;
		}

		@Override
		public int compareTo(QueuedEvent o) {
			// Maps the difference to its sign instead of casting it to int, which could truncate a
			// large gap and flip its sign.
			long l = this.sequnceNumber - o.sequnceNumber;
			int ret = 0;
			if(l < 0) {
				ret = -1;
			} else if (l > 0) {
				ret = 1;
			} else {
				ret = 0;
			}
			return ret;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			final QueuedEvent other = (QueuedEvent) obj;
			if (this.sequnceNumber != other.sequnceNumber) {
				return false;
			}
			return true;
		}

		@Override
		public int hashCode() {
			int hash = 7;
			// Folds the high and low 32 bits of the sequence number into the hash, matching equals
			// on that field.
			hash = 79 * hash + (int) (this.sequnceNumber ^ (this.sequnceNumber >>> 32));
			return hash;
		}


	}
}
