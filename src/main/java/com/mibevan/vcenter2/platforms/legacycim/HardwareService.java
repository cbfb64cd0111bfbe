package com.mibevan.vcenter2.platforms.legacycim;

import com.mibevan.vcenter2.arrayhome.common.PremiumFeatureType;
import com.mibevan.vcenter2.common.exceptions.SanModelException;
import com.mibevan.vcenter2.common.model.Controller;
import com.mibevan.vcenter2.common.model.DiskDrive;
import com.mibevan.vcenter2.common.model.HbaPort;
import com.mibevan.vcenter2.common.model.ManagedObjectType;
import com.mibevan.vcenter2.common.model.MelEvent;
import com.mibevan.vcenter2.common.model.StorageSystemStatus;
import com.mibevan.vcenter2.common.model.Tray;
import com.mibevan.vcenter2.server.BasicDeviceService;
import com.mibevan.vcenter2.server.HardwareManagementService;
import com.mibevan.vcenter2.server.ThreadPool;
import com.mibevan.vcenter2.server.protocolhelpers.cim.CimProxyHelper;
import com.mibevan.vcenter2.server.protocolhelpers.cim.CimUtils;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.ObjectBundleCache;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.SymClientFactory;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.SymbolHelperFunctions;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.mel.EventDecoder;

import devmgr.versioned.symbol.MelEntry;
import devmgr.versioned.symbol.ObjectBundle;
import devmgr.versioned.symbol.UnicodeTranslator;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.wbem.WBEMException;

/**
 * Hardware queries and the MEL event cache for one array. storedEventList is kept newest first, so
 * index 0 holds the highest sequence number. It is capped at MAX_EVENT_LIST, and all reads and
 * writes synchronize on it.
 */
public class HardwareService implements HardwareManagementService, BasicDeviceService {
    public static final String DRIVE_EXTENT_COOKIE = "de";
    public static final String DRIVE_P_POOL_COOKIE = "pp";
    static final String TRAY_TAG = "tray";
    static final String SLOT_TAG = "slot";
    /**
     * 8 * 1024 = 8192 entries; older entries are dropped from the tail.
     */
    static final int MAX_EVENT_LIST = 8 * 1024; // Maximum MEL list size to
                                                // retain for a given array
    static final int DEFAULT_POLL_DELAY = 60;
    Charset utf16 = Charset.forName("UTF-16");
    LegacyCimStorageDeviceWorker device;
    SymbolHelperFunctions funcs;
    CimProxyHelper proxyHelper;
    CIMObjectPath arrayPath;
    ObjectBundleCache obCache;
    boolean defaultUseCache = true;

    // List of cached events
    List<MelEvent> storedEventList = null;

    public HardwareService(CimProxyHelper proxyHelper, LegacyCimStorageDeviceWorker device, SymClientFactory client,
            ObjectBundleCache obCache, Logger debug) {
        this.proxyHelper = proxyHelper;
        this.device = device;
        this.arrayPath = device.getData().getPath();
        this.obCache = obCache;
        funcs = new SymbolHelperFunctions(client, debug);
        storedEventList = new ArrayList<MelEvent>();
        // Loading runs in the background, so right after construction the event list can still be
        // empty.
        ThreadPool.execute(eventLoader); // Launch thread to start loading
                                         // entries
    }

    @Override
    public boolean heartBeat() {
        // Only a WBEMException counts as a failed heartbeat; other exceptions reach the caller.
        boolean ret;
        try {
            proxyHelper.getClient().getInstance(device.getData().getPath(), true, true, new String[0]);
            ret = true;
        } catch (WBEMException ex) {
            ret = false;
        }
        return ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Controller> getControllers() throws SanModelException {
        return proxyHelper.getControllers(arrayPath);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Tray> getTrays() throws SanModelException {
        return proxyHelper.getTrays(arrayPath);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<DiskDrive> getDrives() throws SanModelException {
        return getDrives(defaultUseCache);
    }

    private List<DiskDrive> getDrives(boolean useCache) throws SanModelException {
        List<DiskDrive> ret;
        CacheKey key = new CacheKey(device.id, ManagedObjectType.disk);
        Object ob = null;
        if (useCache) {
            ob = device.cacheManager.getCachedObject(key);
        }
        if (ob == null) {
            ret = proxyHelper.getDrives(arrayPath);
            device.cacheManager.putCacheObject(key, ret);
        } else {
            @SuppressWarnings("unchecked")
            List<DiskDrive> stmp = (List<DiskDrive>) ob;
            ret = stmp;
        }
        return ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() throws SanModelException {
        return device.getData().getName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public StorageSystemStatus getStatus() throws SanModelException {
        StorageSystemStatus ret = null;
        try {
            // Only OperationalStatus is requested, which is all makeArrayStatus needs here.
            CIMInstance instance = proxyHelper.getClient().getInstance(device.getData().getPath(), true, true,
                    new String[] { "OperationalStatus" });
            ret = CimProxyHelper.makeArrayStatus(instance);
        } catch (WBEMException e) {
            CimUtils.convertToSanModelException(e);
        }
        return ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getWwn() throws SanModelException {
        return device.getData().getWwn();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<HbaPort> getHbaPorts() throws SanModelException {
        return proxyHelper.getHbas(arrayPath);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<PremiumFeatureType> getSupportedFeatures() throws SanModelException {
        return proxyHelper.fetchFeatures(arrayPath);
    }

    /**
     * Best-effort refresh: if the fetch throws, the previously cached drives stay.
     */
    void updateDiskCache() {
        try {
            getDrives(false); // force a cache refresh
        } catch (Throwable t) {
            // The above is best effort
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<MelEvent> getMelEvents(long startSeqNum, int numberToGet) throws SanModelException {

        // Refresh the list of MEL entries if requesting latest events
        if (startSeqNum == -1) {
            // Only a start of -1 pulls new events from the array; any other start reads just the
            // stored list.
            loadLatestEvents();
        }

        List<MelEvent> eventList;
        if (startSeqNum == -1 && numberToGet == -1) {
            // If both -1, then return entire list
            synchronized (storedEventList) {
                // This is a copy of the stored list, so later inserts by the poller do not show
                // up in it.
                eventList = new ArrayList<MelEvent>(storedEventList);
            }
        } else {
            // Return filtered list
            eventList = new ArrayList<MelEvent>(Math.max(numberToGet, 0));
            synchronized (storedEventList) {
                // Find starting entry in list
                int newestEntryIdx;
                if (startSeqNum != -1) {
                    // Because the list is newest first, this skips entries newer than startSeqNum
                    // and stops at the first one at or below it. For stored 10,9,8,7 and start 8
                    // the index is 2. If nothing qualifies, the index equals size and nothing is
                    // returned.
                    for (newestEntryIdx = 0; newestEntryIdx < storedEventList.size()
                            && storedEventList.get(newestEntryIdx).getSequenceNumber() > startSeqNum; newestEntryIdx++) {
                        ; // The above loop condition is the heart...
                    }
                } else {
                    // No starting sequence #, start from the beginning of list
                    newestEntryIdx = 0;
                }
                // Populate list with entries
                if (newestEntryIdx != -1 && newestEntryIdx < storedEventList.size()) {
                    int oldestEntryIdx;
                    if (numberToGet != -1) {
                        // The range is inclusive. With newest 2 and numberToGet 3 the oldest is 4,
                        // clamped to size-1. With numberToGet 0 the oldest is newest-1, so nothing
                        // is added.
                        oldestEntryIdx = newestEntryIdx + numberToGet - 1;
                        if (oldestEntryIdx >= storedEventList.size()) {
                            // Special case where list doesn't contain as many
                            // items as requested amount
                            oldestEntryIdx = storedEventList.size() - 1;
                        }
                    } else {
                        // Requesting rest of list...
                        oldestEntryIdx = storedEventList.size() - 1;
                    }
                    for (int idx = newestEntryIdx; idx <= oldestEntryIdx; idx++) {
                        eventList.add(storedEventList.get(idx));
                    }
                }
            }
        }
        return eventList;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<MelEvent> getCriticalMelEvents(long startSeqNum, int numberToGet, boolean unique)
            throws SanModelException {
        List<MelEvent> eventList = new ArrayList<MelEvent>();

        // Refresh the list of MEL entries if requesting latest events
        if (startSeqNum == -1) {
            loadLatestEvents();
        }

        // Return filtered list
        synchronized (storedEventList) {
            // Find starting entry in list
            int newestEntryIdx;
            if (startSeqNum != -1) {
                for (newestEntryIdx = 0; newestEntryIdx < storedEventList.size()
                        && storedEventList.get(newestEntryIdx).getSequenceNumber() > startSeqNum; newestEntryIdx++) {
                    ; // The above loop condition is the heart...
                }
            } else {
                // No starting sequence #, start from the beginning of list
                newestEntryIdx = 0;
            }
            // Populate list with entries
            if (newestEntryIdx < storedEventList.size()) {
                // Only critical entries count toward numberToGet. Scanning stops once that many
                // have been collected.
                for (int idx = newestEntryIdx; idx < storedEventList.size()
                        && (numberToGet == -1 || eventList.size() < numberToGet); idx++) {
                    MelEvent me = storedEventList.get(idx);
                    if (me.isCritical()) {
                        eventList.add(storedEventList.get(idx));
                    }
                }
            }
        }

        if (unique) {
            // Create HashMap for unique checks
            // - Key into Map is composite string consisting of description,
            // component location, and component type values of MelEvent object
            HashMap<String, MelEvent> eventMap = new HashMap<String, MelEvent>();

            // Repeats are counted on the first event seen for each type+location+description key.
            for (int idx = 0; idx < eventList.size() && (numberToGet == -1 || eventMap.size() < numberToGet); idx++) {
                MelEvent me = eventList.get(idx);
                String key = me.getComponentType() + me.getLocation() + me.getDescription();
                MelEvent existingMe = eventMap.get(key);
                if (existingMe != null) {
                    // Increment repeat count for matching event
                    existingMe.incrementRepeatCount();
                } else {
                    // Add event to hash map since there is no current event for
                    // this key (description); the stored event may carry an earlier count
                    me.setRepeatCount(0);
                    eventMap.put(key, me);
                }
            }
            // Resort Event List after counters have finished counting
            eventList = new ArrayList<MelEvent>(eventMap.values());
            Collections.sort(eventList);
        }
        return eventList;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<MelEvent> getUniqueMelEvents(long startSeqNum, int numberToGet) throws SanModelException {
        // Create HashMap for unique checks
        // Key into Map is composite string consisting of description,
        // component location, and component type values of MelEvent object
        HashMap<String, MelEvent> eventMap = new HashMap<String, MelEvent>();

        // Return filtered list
        List<MelEvent> eventList = new ArrayList<MelEvent>();

        // Refresh the list of MEL entries if requesting latest events
        if (startSeqNum == -1) {
            loadLatestEvents();
        }

        // Sequence number dictates traversal through list
        synchronized (storedEventList) {
            int oldestEntryIdx;

            // Unlike the other getters, this needs an exact sequence match. If there is none, the
            // whole list is used. Entries from index 0 up to the match are considered, meaning
            // events at or newer than startSeqNum.
            if (startSeqNum != -1) {
                for (oldestEntryIdx = 0; oldestEntryIdx < storedEventList.size()
                        && storedEventList.get(oldestEntryIdx).getSequenceNumber() != startSeqNum; oldestEntryIdx++) {
                    ;
                }
                if (oldestEntryIdx >= storedEventList.size()) {
                    oldestEntryIdx = storedEventList.size() - 1;
                }
            } else {
                // No starting sequence #, use the whole list
                oldestEntryIdx = storedEventList.size() - 1;
            }

            // Scanning stops once numberToGet distinct keys exist. The newest occurrence of each
            // key is kept, and older duplicates only raise its repeat count.
            for (int idx = 0; idx <= oldestEntryIdx && (numberToGet == -1 || eventMap.size() < numberToGet); idx++) {
                MelEvent me = storedEventList.get(idx);
                if (me != null) {
                    String key = me.getComponentType() + me.getLocation() + me.getDescription();
                    MelEvent existingMe = eventMap.get(key);
                    if (existingMe != null) {
                        // Increment repeat count for matching event
                        existingMe.incrementRepeatCount();
                    } else {
                        // Add event to hash map since there is no current event
                        // for this key (description); the stored event may carry an earlier count
                        me.setRepeatCount(0);
                        eventMap.put(key, me);
                    }
                }
            }
        }
        // HashMap order is arbitrary, hence the sort that follows.
        eventList.addAll(eventMap.values());
        // Sort results
        Collections.sort(eventList);
        return eventList;
    }

    /**
     * {@inheritDoc} Returns the number of events currently cached.
     */
    @Override
    public int getAvailableEventCount() {
        return storedEventList.size();
    }

    /**
     * Loads the critical MEL events available from the array starting at the
     * specified sequence number and spanning to the specified number of events.
     * 
     * @param startSeqNum
     *            The sequence number from which to begin retrieving events.
     * @param numberToGet
     *            The number of events to retrieve.
     * @return the decoded critical events
     * @throws SanModelException
     *             if the events could not be retrieved
     */
    protected List<MelEvent> loadCriticalMelEvents(long startSeqNum, int numberToGet) throws SanModelException {
        List<MelEvent> eventList = new ArrayList<MelEvent>();
        // The password is set before every fetch so the one currently cached is used.
        funcs.setPasswordToUse(obCache.getPassword());
        try {
            // NOTE: User may specify -1 for either value to grab all items
            List<MelEntry> eventEntries = funcs.getMelCriticalEntries(startSeqNum, numberToGet);

            for (MelEntry me : eventEntries) {
                MelEvent melEvent = new MelEvent();
                melEvent.setEventCategory(EventDecoder.getEventCategory(me));
                melEvent.setComponentType(EventDecoder.getComponentType(me));
                melEvent.setEventType(EventDecoder.getEventType(me));
                melEvent.setPriority(EventDecoder.getEventPriority(me));
                // An event counts as critical only when the entry's raw priority value is 0.
                melEvent.setCritical(me.getPriority().getValue() == 0);
                melEvent.setSequenceNumber(me.getSequenceNumber());
                melEvent.setTimeStamp(EventDecoder.getDate(me));
                melEvent.setLocation(EventDecoder.getComponentLocation(me));
                melEvent.setDescription(EventDecoder.getDescription(me));
                melEvent.setAsc(EventDecoder.getAscAscq(me));
                melEvent.setSourceController(EventDecoder.getEventSourceController(me));
                eventList.add(melEvent);
            }
        } catch (WBEMException e) {
            CimUtils.convertToSanModelException(e);
        } catch (Exception e) {
            throw new SanModelException("Error while retreiving Critical MEL Events.", e);
        }
        return eventList;
    }

    protected List<MelEvent> loadMelEvents() throws SanModelException {
        return loadMelEvents(-1, -1);
    }

    protected List<MelEvent> loadMelEvents(long startSeqNum, int numberToGet) throws SanModelException {
        List<MelEvent> eventList = new ArrayList<MelEvent>();
        funcs.setPasswordToUse(obCache.getPassword());
        try {
            // NOTE: User may specify -1 for either value to grab all items
            List<MelEntry> eventEntries = funcs.getMelEntries(startSeqNum, numberToGet);

            for (MelEntry me : eventEntries) {
                MelEvent melEvent = new MelEvent();
                melEvent.setEventCategory(EventDecoder.getEventCategory(me));
                melEvent.setComponentType(EventDecoder.getComponentType(me));
                melEvent.setEventType(EventDecoder.getEventType(me));
                melEvent.setPriority(EventDecoder.getEventPriority(me));
                // An event counts as critical only when the entry's raw priority value is 0.
                melEvent.setCritical(me.getPriority().getValue() == 0);
                melEvent.setSequenceNumber(me.getSequenceNumber());
                melEvent.setTimeStamp(EventDecoder.getDate(me));
                melEvent.setLocation(EventDecoder.getComponentLocation(me));
                melEvent.setDescription(EventDecoder.getDescription(me));
                melEvent.setAsc(EventDecoder.getAscAscq(me));
                melEvent.setSourceController(EventDecoder.getEventSourceController(me));
                eventList.add(melEvent);
            }
        } catch (WBEMException e) {
            CimUtils.convertToSanModelException(e);
        } catch (Exception e) {
            throw new SanModelException("Error while retreiving MEL Events.", e);
        }
        return eventList;
    }

    /**
     * The whole fetch and insert runs under the list lock, so the poller and request-time
     * refreshes cannot interleave their inserts. Asking from latest+1 avoids fetching stored
     * entries again. An empty list triggers a full load.
     */
    private void loadLatestEvents() throws SanModelException {
        synchronized (storedEventList) {
            List<MelEvent> eventList;
            if (storedEventList.size() > 0) {
                // Get latest sequence number to pull next entries
                long latestSeqNum = storedEventList.get(0).getSequenceNumber();
                eventList = loadMelEvents(latestSeqNum + 1, -1);
            } else {
                // Load all event entries the first time that we pull MEL events
                eventList = loadMelEvents();
            }
            if (eventList.size() > 0) {
                // New events found. Add to list
                System.out.println("Loaded " + eventList.size() + " new events for "
                        + device.getInfo().getUrls().get(0) + " at " + new Date());
                // Insert all new events at the beginning of the list
                for (int i = eventList.size() - 1; i >= 0; i--) {
                    // Walking the fetched list backwards while inserting at 0 keeps its order at
                    // the front. For example, fetched [12,11] on top of [10,9] gives [12,11,10,9].
                    storedEventList.add(0, eventList.get(i));
                }

                // Trim down list if it gets too long
                while (storedEventList.size() > MAX_EVENT_LIST) {
                    // Removes the oldest entries from the tail until at most 8192 remain.
                    storedEventList.remove(storedEventList.size() - 1);
                }
            }
        }
    }

    public void clearCachedMelEvents() {
        synchronized (storedEventList) {
            storedEventList.clear();
        }
    }

    // Background task which loads the initial event list, then starts the
    // poller
    Runnable eventLoader = new Runnable() {
        @Override
        public void run() {
            synchronized (storedEventList) {
                try {
                    System.out.println("Start loading events for " + device.getInfo().getUrls().get(0));
                    // The full list is loaded once here; after that, the poller fetches only newer
                    // entries.
                    loadLatestEvents();
                    System.out.println("Loaded " + storedEventList.size() + " events for "
                            + device.getInfo().getUrls().get(0));
                } catch (SanModelException e) {
                    System.out.println("Failure -- Exception encountered while loading events from "
                            + device.getInfo().getUrls().get(0) + " :" + e);
                } finally {
                    // No matter what, if there is a failure, we still need to
                    // know that we tried to load events.
                    if (storedEventList == null) {
                        storedEventList = new ArrayList<MelEvent>();
                    }
                    // Scheduled in finally so polling starts even when the initial load fails.
                    ThreadPool.schedule(eventPoller, DEFAULT_POLL_DELAY);
                }
            }
        }
    };

    // Periodic task which will check for and load any latest items
    Runnable eventPoller = new Runnable() {
        @Override
        public void run() {
            try {
                loadLatestEvents();
            } catch (SanModelException e) {
                // Log exception encountered while loading latest MEL events
                System.out.println("Failure -- Exception encountered while loading latest events from "
                        + device.getInfo().getUrls().get(0) + " :" + e);
            } finally {
                // Rescheduling in finally means a failed poll never stops later polls.
                ThreadPool.schedule(this, DEFAULT_POLL_DELAY);
            }
        }
    };

    void updateArrayInfo() {
        try {
            // Forces a fresh bundle. Any failure leaves the existing name unchanged.
            ObjectBundle graph = obCache.getObjectBundle(true);
            byte[] label = graph.getSa().getSaData().getStorageArrayLabel().getValue();
            String ret = UnicodeTranslator.getString(label);
            device.getData().setName(ret);
        } catch (Throwable t) {
            // This is a best effort
        }
    }

}
