/*
 * Builds the storage array's hardware view (controllers, trays, drives, name, overall status,
 * world wide name, host ports and usable premium features) by reading the object bundle held in
 * obCache, turning symbol types into the common model types, and showing reference tokens as hex
 * id strings. Event log reads go through funcs instead, and getUniqueMelEvents is built on top of
 * getMelEvents. heartBeat is the only method that calls the array directly. Each read asks the
 * cache for the bundle again, so the class keeps no hardware state of its own between calls.
 */
package com.mibevan.vcenter2.platforms.legacy;

import com.mibevan.vcenter2.arrayhome.common.PremiumFeatureType;
import com.mibevan.vcenter2.common.exceptions.SanModelException;
import com.mibevan.vcenter2.common.model.Controller;
import com.mibevan.vcenter2.common.model.DiskDrive;
import com.mibevan.vcenter2.common.model.FibreHbaPort;
import com.mibevan.vcenter2.common.model.HbaPort;
import com.mibevan.vcenter2.common.model.IScsiHbaPort;
import com.mibevan.vcenter2.common.model.MelEvent;
import com.mibevan.vcenter2.common.model.SasHbaPort;
import com.mibevan.vcenter2.common.model.StorageSystemStatus;
import com.mibevan.vcenter2.common.model.Tray;
import com.mibevan.vcenter2.server.BasicDeviceService;
import com.mibevan.vcenter2.server.ByteUtils;
import com.mibevan.vcenter2.server.HardwareManagementService;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.CommonFunctions;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.EnumConverters;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.FTSymbolCall;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.ObjectBundleCache;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.SymClientFactory;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.SymbolHelperFunctions;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.mel.EventDecoder;

import devmgr.versioned.symbol.ControllerStatus;
import devmgr.versioned.symbol.FeatureId;
import devmgr.versioned.symbol.MelEntry;
import devmgr.versioned.symbol.ObjectBundle;
import devmgr.versioned.symbol.PremiumFeature;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

/**
 * Serves both the hardware management and the basic device interfaces from one cache and one
 * client factory, so both views describe the same array.
 */
public class HardwareService implements HardwareManagementService, BasicDeviceService
{

    /**
     * Used only by getName. Java's "UTF-16" decoder reads the label as big-endian unless the bytes
     * start with a byte order mark.
     */
    Charset utf16 = Charset.forName("UTF-16");
    SymClientFactory client;
    SymbolHelperFunctions funcs;
    Logger debugLog;
    /**
     * Supplies the object bundle to every reader method except heartBeat and the event log
     * methods.
     */
    ObjectBundleCache obCache;

    /**
     * funcs is built from the same client factory and logger that are passed in, so event log
     * reads use the same connection source as heartBeat.
     */
    public HardwareService(SymClientFactory client, ObjectBundleCache obCache,
            Logger debug)
    {
        this.client = client;
        this.obCache = obCache;
        debugLog = debug;
        funcs = new SymbolHelperFunctions(client, debug);
    }

    /**
     * Reports only whether the round trip works; the controller time is thrown away. Any Throwable
     * from the call, Errors included, gives false instead of escaping.
     */
    @Override
    public boolean heartBeat()
    {
        // ftclient comes from the FTSymbolCall base class; doWork returns null because the caller
        // reads only success or failure.
        FTSymbolCall call = new FTSymbolCall(client)
        {
            @Override
            public Object doWork() throws Exception
            {
                ftclient.getControllerTime();
                return null;
            }
        };

        boolean ret;

        try
        {
            call.doCall();

            ret = true;
        }
        catch (Throwable t)
        {
            ret = false;
        }

        return ret;
    }

    /**
     * Maps each controller in the bundle to a model Controller whose id is the hex form of its ref
     * token, in bundle order; a bundle with no controllers gives an empty list.
     */
    @Override
    public List<Controller> getControllers() throws SanModelException
    {

        List<Controller> ret = new ArrayList<Controller>();

        ObjectBundle graph = obCache.getObjectBundle();

        devmgr.versioned.symbol.Controller[] controllers = graph.getController();

        for (devmgr.versioned.symbol.Controller c : controllers)
        {
            String id = ByteUtils.getHexString(c.getControllerRef().getRefToken());

            Controller x = new Controller(id);
            // Status here goes through EnumConverters, while getStatus maps the raw numeric value
            // itself, so the two methods can label the same controller state differently.
            x.setStatus(EnumConverters.convert(c.getStatus()));
            x.setActive(c.getActive());

            ret.add(x);
        }

        return ret;

    }

    /**
     * Like getControllers, each id is the hex of the tray's ref token, and the tray number and
     * serial number are copied unchanged.
     */
    @Override
    public List<Tray> getTrays() throws SanModelException
    {

        List<Tray> ret = new ArrayList<Tray>();

        ObjectBundle graph = obCache.getObjectBundle();
        // first get the tray
        
        devmgr.versioned.symbol.Tray[] trays = graph.getTray();


        for (devmgr.versioned.symbol.Tray t : trays)
        {


            String id = ByteUtils.getHexString(t.getTrayRef().getRefToken());

            Tray x = new Tray(id);
            x.setTrayId(t.getTrayId());
            x.setSerialNumber(t.getSerialNumber());

            ret.add(x);
        }

        return ret;

    }

    @Override
    public List<DiskDrive> getDrives() throws SanModelException
    {

        // Drive conversion is shared with CommonFunctions, which works on the same cached bundle.
        ObjectBundle graph = obCache.getObjectBundle();
        return CommonFunctions.getDrives(graph);

    }

    @Override
    public String getName() throws SanModelException
    {

        // The label comes as raw bytes from the array's data, not as a Java string.
        ObjectBundle graph = obCache.getObjectBundle();

        byte[] label = graph.getSa().getSaData().getStorageArrayLabel().getValue();
        // here www have a nul terminated UTF-16 string, convert to string


        String ret = new String(label, utf16);
        // Decoding the whole array and then cutting at the first NUL drops the terminator and any
        // padding after it. For example, bytes 00 41 00 42 00 00 decode to "AB\0", the NUL is at
        // index 2, and the result is "AB". With no NUL the full decoded text is kept.
        int nul = ret.indexOf('\0');
        if (nul >= 0)
        {
            ret = ret.substring(0, nul);
        }

        return ret;

    }

    /**
     * Overall status is taken from the first controller flagged active; the other controllers are
     * ignored.
     */
    @Override
    public StorageSystemStatus getStatus() throws SanModelException
    {

        ObjectBundle graph = obCache.getObjectBundle();
        devmgr.versioned.symbol.Controller[] controllers = graph.getController();

        ControllerStatus symbolStatus = null;
        // there is more than one controller. Find the active one


        for (devmgr.versioned.symbol.Controller c : controllers)
        {
            // break keeps the first active controller if more than one is flagged active.
            if (c.getActive())
            {
                symbolStatus = c.getStatus();
                break;
            }

        }

        StorageSystemStatus ret;
        if (symbolStatus != null)
        {
            // Values 3 and 4 both map to other, and any value outside 1 to 7 maps to unknown.
            switch (symbolStatus.getValue())
            {
                case 2:
                    ret = StorageSystemStatus.failed;
                    break;
                case 6:
                    ret = StorageSystemStatus.suspended;
                    break;
                case 3:
                    ret = StorageSystemStatus.other;
                    break;
                case 4:
                    ret = StorageSystemStatus.other;
                    break;
                case 1:
                    ret = StorageSystemStatus.optimal;
                    break;
                case 5:
                    ret = StorageSystemStatus.servicemode;
                    break;
                case 7:
                    ret = StorageSystemStatus.needsAttn;
                    break;
                default:
                    ret = StorageSystemStatus.unknown;
                    break;
            }
        }
        else
        {
            // Also reached when no controller is active, or when the bundle lists no controllers.
            ret = StorageSystemStatus.unknown;
        }

        return ret;

    }

    @Override
    public String getWwn() throws SanModelException
    {

        ObjectBundle graph = obCache.getObjectBundle();
        byte[] wwn = graph.getSa().getSafeId().getWorldWideName();
        // Same hex form used for ids elsewhere, applied to the world wide name bytes.
        return ByteUtils.getHexString(wwn);

    }

    /**
     * Walks every host interface of every controller. Interface types other than 2, 4 and 5 fall
     * through the switch without a default and add nothing, so the list can be shorter than the
     * number of interfaces.
     */
    @Override
    public List<HbaPort> getHbaPorts() throws SanModelException
    {
        List<HbaPort> hbaList = new ArrayList<HbaPort>();

        devmgr.versioned.symbol.Controller[] controllers = obCache.getObjectBundle().getController();

        for (devmgr.versioned.symbol.Controller con : controllers)
        {

            for (devmgr.versioned.symbol.IOInterfaceTypeData iotd : con.getHostInterfaces())
            {

                String id;
                // interface types: 2 = fibre, 5 = iSCSI, 4 = SAS
                switch (iotd.getInterfaceType().getValue())
                {
                    case 2:
                        devmgr.versioned.symbol.FibreInterface fi = iotd.getFibre();
                        id = ByteUtils.getHexString(fi.getInterfaceRef().getRefToken());
                        String wwnn = ByteUtils.getHexString(fi.getNodeName());
                        String wwpn = ByteUtils.getHexString(fi.getPortName());

                        // The port's display name is "FC-" followed by the port name hex, so two
                        // ports with the same port name get the same label.
                        hbaList.add(new FibreHbaPort(id, wwnn, wwpn, "FC-" + wwpn));
                        break;
                    case 5:
                        devmgr.versioned.symbol.IscsiInterface ii = iotd.getIscsi();
                        id = ByteUtils.getHexString(ii.getInterfaceRef().getRefToken());
                        // The iqn string is made from the interface ref token hex, the same hex
                        // used for id, with a fixed prefix in front.
                        String iqn = "NOT-IQN-" + ByteUtils.getHexString(ii.getInterfaceRef().getRefToken());
                        hbaList.add(new IScsiHbaPort(id, iqn, "iSCSI-" + iqn));
                        break;
                    case 4:
                        devmgr.versioned.symbol.SasInterface si = iotd.getSas();
                        id = ByteUtils.getHexString(si.getInterfaceRef().getRefToken());
                        // The SAS address is the hex of the port identifier value read from the
                        // IOC port's port type data.
                        String sasAddr = ByteUtils.getHexString(
                                si.getIocPort().getPortTypeData().getPortIdentifier().getValue());
                        hbaList.add(new SasHbaPort(id, sasAddr, "SAS-" + sasAddr));
                        break;

                }
            }
        }

        return hbaList;

    }

    

    @Override
    public List<PremiumFeatureType> getSupportedFeatures()
    {

        ArrayList<PremiumFeatureType> ret = new ArrayList<PremiumFeatureType>();

        try
        {

            // Only this call can throw SanModelException, so a failure leaves ret empty.
            PremiumFeature[] list = obCache.getObjectBundle().getSa().getPremiumFeatures();

            for (PremiumFeature f : list)
            {

                FeatureId featureId = f.getFeatureId();

                // A feature counts only when it is enabled, compliant and within limits all at
                // once; the && chain stops at the first false.
                boolean ok = f.getIsEnabled()
                        && f.getIsCompliant()
                        && f.getIsWithinLimits();

                if (ok)
                {
                    // feature ids: 4 = snapshot, 5 = volume copy
                    switch (featureId.getValue())
                    {
                        case 4:
                            ret.add(PremiumFeatureType.snapshot);
                            break;

                        case 5:
                            ret.add(PremiumFeatureType.volumecopy);
                            break;
                    }
                }

            }
        }
        catch (SanModelException ex)
        {
        }

        // Never throws; a failure to fetch the bundle shows up as an empty list.
        return ret;
    }

    @Override
    public List<MelEvent> getCriticalMelEvents(long startSeqNum, int numberToGet, boolean unique) throws SanModelException
    {
        List<MelEvent> eventList = new ArrayList<MelEvent>();
        try
        {
            // Callers page backwards from startSeqNum (-1: the newest), while the helper reads
            // upwards from a start, so a later page reads the whole log and skips the newer entries.
            List<MelEntry> eventEntries = funcs.getMelCriticalEntries(-1, startSeqNum < 0 ? numberToGet : -1);

            // Entries are filtered in the order the helper returns them.
            for (MelEntry me : eventEntries)
            {
                // An entry is skipped when it is newer than a non-negative startSeqNum, or when
                // the page is already full. continue, not break, is used, so the rest of the list
                // is still walked. For example, with entries 98 to 102, startSeqNum 100 and
                // numberToGet 3, entries 101 and 102 are skipped and 98, 99 and 100 are kept.
                if ((startSeqNum >= 0 && me.getSequenceNumber() > startSeqNum)
                        || (numberToGet != -1 && eventList.size() >= numberToGet))
                {
                    continue;
                }
                MelEvent melEvent = new MelEvent();
                melEvent.setEventCategory(EventDecoder.getEventCategory(me));
                melEvent.setComponentType(EventDecoder.getComponentType(me));
                melEvent.setEventType(EventDecoder.getEventType(me));
                melEvent.setPriority(EventDecoder.getEventPriority(me));
                // Critical is set from the raw priority value being 0, separately from the decoded
                // priority set on the line before.
                melEvent.setCritical(me.getPriority().getValue() == 0);
                melEvent.setSequenceNumber(me.getSequenceNumber());
                melEvent.setTimeStamp(EventDecoder.getDate(me));
                melEvent.setLocation(EventDecoder.getComponentLocation(me));
                eventList.add(melEvent);
            }
        }
        catch (Exception e)
        {
            // Wraps every failure, including a SanModelException from the helper, so callers
            // always get one exception with the cause attached.
            throw new SanModelException("Error while retreiving Critical MEL Events.", e);
        }

        return eventList;
    }

    @Override
    public List<MelEvent> getMelEvents(long startSeqNum, int numberToGet) throws SanModelException
    {
        List<MelEvent> eventList = new ArrayList<MelEvent>();
        try
        {
            // Paged like the critical events above.
            List<MelEntry> eventEntries = funcs.getMelEntries(-1, startSeqNum < 0 ? numberToGet : -1);

            for (MelEntry me : eventEntries)
            {
                // Same paging filter as getCriticalMelEvents.
                if ((startSeqNum >= 0 && me.getSequenceNumber() > startSeqNum)
                        || (numberToGet != -1 && eventList.size() >= numberToGet))
                {
                    continue;
                }
                MelEvent melEvent = new MelEvent();
                melEvent.setEventCategory(EventDecoder.getEventCategory(me));
                melEvent.setComponentType(EventDecoder.getComponentType(me));
                melEvent.setEventType(EventDecoder.getEventType(me));
                melEvent.setPriority(EventDecoder.getEventPriority(me));
                melEvent.setCritical(me.getPriority().getValue() == 0);
                melEvent.setSequenceNumber(me.getSequenceNumber());
                melEvent.setTimeStamp(EventDecoder.getDate(me));
                melEvent.setLocation(EventDecoder.getComponentLocation(me));
                // Unlike the critical list, these events also carry a description, ASC/ASCQ data
                // and the source controller. getUniqueMelEvents needs the description for its
                // grouping key.
                melEvent.setDescription(EventDecoder.getDescription(me));
                melEvent.setAsc(EventDecoder.getAscAscq(me));
                melEvent.setSourceController(EventDecoder.getEventSourceController(me));
                eventList.add(melEvent);
            }
        }
        catch (Exception e)
        {
            throw new SanModelException("Error while retreiving MEL Events.", e);
        }

        return eventList;
    }

    @Override
    public List<MelEvent> getUniqueMelEvents(long startSeqNum, int numberToGet) throws SanModelException
    {
        HashMap<String, MelEvent> eventMap = new HashMap<String, MelEvent>();
        List<MelEvent> eventList = new ArrayList<MelEvent>();
        List<MelEvent> storedEventList;
        MelEvent me;

        int idx;
        int oldestEntryIdx;

        // Reads the whole log with no paging, so each call fetches every entry again.
        storedEventList = getMelEvents(-1, -1);
        if (startSeqNum != -1)
        {
            // The empty-bodied loop only moves idx to the first event whose sequence number equals
            // startSeqNum.
            for (idx = 0; idx < storedEventList.size()
                    && storedEventList.get(idx).getSequenceNumber() != startSeqNum; idx++);
            // An unmatched startSeqNum, including negatives other than -1, falls back to scanning
            // the whole list. An empty log makes oldestEntryIdx -1, so nothing is scanned and an
            // empty list is returned.
            if (idx >= storedEventList.size())
            {
                oldestEntryIdx = storedEventList.size() - 1;
            }
            else
            {
                oldestEntryIdx = idx;
            }
        }
        else
        {
            oldestEntryIdx = storedEventList.size() - 1;
        }

        // Entries 0..oldestEntryIdx inclusive are scanned until numberToGet distinct keys exist.
        // For example, with 5 stored events, startSeqNum at index 2 and numberToGet 2, at most
        // indexes 0..2 are read, and the loop stops as soon as the second distinct key is added,
        // so later repeats of those keys are not counted. A numberToGet of -1 means all.
        for (idx = 0; (idx <= oldestEntryIdx && (numberToGet == -1 || eventMap.size() < numberToGet)); idx++)
        {
            me = storedEventList.get(idx);
            // The key joins component type, location and description with no separator.
            String key = me.getComponentType();
            key = key + me.getLocation();
            key = key + me.getDescription();

            MelEvent existingMe = eventMap.get(key);
            if (existingMe != null)
            {
                // The first event seen for a key stays in the map, and each later match only
                // increments that event's repeat count, so the stored event object itself is
                // changed.
                existingMe.incrementRepeatCount();
            }
            else
            {
                eventMap.put(key, me);
            }
        }

        // The result follows HashMap iteration order, not log order, so callers must not rely on
        // sequence order.
        for (MelEvent mEvent : eventMap.values()) {
            eventList.add(mEvent);
        }
        return eventList;
    }

    /**
     * Always returns 0, without asking the array or the cache.
     */
    @Override
    public int getAvailableEventCount() {
        return 0;
    }

	
}
