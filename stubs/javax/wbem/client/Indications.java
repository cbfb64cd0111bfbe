// Stand-in for a CIM server's indication service (part of the JSR 48 client stand-in): a background
// thread looks at the simulated arrays every second (their state, so changes made by another
// program count too) and sends to each subscribed listener destination the indications its filter
// selects: InstModification for a storage system whose status changed (SystemStatusChange) and for
// each volume that changed, appeared or went away (VolumeStatusChange; the platform listens for
// modifications only, so all three are sent as one), and an AlertIndication for each new entry of an
// array's event log (AllEvents). An array is watched from its first look after the subscription or
// from its AddSystem, whichever is later. Delivery goes to the in-process listener bound to the port
// of the destination URL.
package javax.wbem.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.wbem.listener.WBEMListenerFactory;

final class Indications implements Runnable {
    static final String[][] FILTERS = {
        {"SystemStatusChange", "SELECT * FROM CIM_InstModification WHERE SourceInstance ISA CIM_ComputerSystem"},
        {"VolumeStatusChange", "SELECT * FROM CIM_InstModification WHERE SourceInstance ISA CIM_StorageVolume"},
        {"AllEvents", "SELECT * FROM CIM_AlertIndication"}};
    static final long POLL_MS = 1000;

    /** What was last seen of one array, under one prefix and namespace. */
    private static final class Seen {
        CIMInstance system;
        Map<CIMObjectPath, CIMInstance> volumes = new LinkedHashMap<CIMObjectPath, CIMInstance>();
        long melSeq;
        long count;
    }

    private final CimServer server;
    private final Map<String, Seen> seen = new HashMap<String, Seen>();

    Indications(CimServer server) {
        this.server = server;
        Thread t = new Thread(this, "CIM indication sender");
        t.setDaemon(true);
        t.start();
    }

    /** Takes the current state as the start for the subscription's prefix and namespace (arrays not seen yet). */
    void subscribed(CIMInstance subscription) {
        Object filter = subscription.getPropertyValue("Filter");
        if (filter instanceof CIMObjectPath) {
            CIMObjectPath f = (CIMObjectPath) filter;
            synchronized (seen) {
                poll(CimView.prefix(f.getObjectName()), f.getNamespace(), false);
            }
        }
    }

    /** Takes the current state as the start for arrays not seen yet (e.g. just added with AddSystem). */
    void baseline() {
        for (String[] scope : scopes()) {
            synchronized (seen) {
                poll(scope[0], scope[1], false);
            }
        }
    }

    /** The prefixes and namespaces of the subscribed filters. */
    private List<String[]> scopes() {
        List<String[]> scopes = new ArrayList<String[]>();
        for (CIMInstance sub : server.subscriptions()) {
            CIMObjectPath f = (CIMObjectPath) sub.getPropertyValue("Filter");
            String[] scope = {CimView.prefix(f.getObjectName()), f.getNamespace()};
            boolean known = false;
            for (String[] s : scopes) {
                known |= s[0].equals(scope[0]) && String.valueOf(s[1]).equals(String.valueOf(scope[1]));
            }
            if (!known) {
                scopes.add(scope);
            }
        }
        return scopes;
    }

    @Override
    public void run() {
        while (true) {
            try {
                Thread.sleep(POLL_MS);
                for (String[] scope : scopes()) {
                    synchronized (seen) {
                        poll(scope[0], scope[1], true);
                    }
                }
            } catch (InterruptedException e) {
                return;
            } catch (Throwable t) {
                // an array that cannot be read now is looked at again next time
            }
        }
    }

    private void poll(String prefix, String ns, boolean send) {
        CimView v = server.view(prefix, ns);
        Map<String, List<CIMInstance>> volumesBySystem = new HashMap<String, List<CIMInstance>>();
        for (CIMInstance vol : v.enumerate(v.cls("StorageVolume"))) {
            String sys = String.valueOf(vol.getPropertyValue("SystemName"));
            if (!volumesBySystem.containsKey(sys)) {
                volumesBySystem.put(sys, new ArrayList<CIMInstance>());
            }
            volumesBySystem.get(sys).add(vol);
        }
        for (CIMInstance system : v.enumerate(v.cls("StorageSystem"))) {
            String name = String.valueOf(system.getPropertyValue("Name"));
            String key = ArrayView.systemKeyOf(v, system.getObjectPath());
            String seenKey = prefix + "|" + ns + "|" + name;
            Seen s = seen.get(seenKey);
            List<CIMInstance> vols = volumesBySystem.containsKey(name) ? volumesBySystem.get(name) : new ArrayList<CIMInstance>();
            if (s == null) {
                s = new Seen();
                s.system = system;
                for (CIMInstance vol : vols) {
                    s.volumes.put(vol.getObjectPath(), vol);
                }
                s.melSeq = ArrayView.lastEventSequence(key);
                seen.put(seenKey, s);
                continue;
            }
            if (!send) {
                continue;
            }
            if (!same(s.system, system, "OperationalStatus")) {
                send(v, "SystemStatusChange", modification(v, name, ++s.count, system, s.system));
            }
            s.system = system;
            Map<CIMObjectPath, CIMInstance> now = new LinkedHashMap<CIMObjectPath, CIMInstance>();
            for (CIMInstance vol : vols) {
                now.put(vol.getObjectPath(), vol);
                CIMInstance before = s.volumes.get(vol.getObjectPath());
                if (before == null || !before.equals(vol)) {
                    send(v, "VolumeStatusChange", modification(v, name, ++s.count, vol, before));
                }
            }
            for (CIMInstance gone : s.volumes.values()) {
                if (!now.containsKey(gone.getObjectPath())) {
                    send(v, "VolumeStatusChange", modification(v, name, ++s.count, gone, gone));
                }
            }
            s.volumes = now;
            for (Object[] e : ArrayView.eventsAfter(key, s.melSeq)) {
                s.melSeq = (Long) e[0];
                send(v, "AllEvents", alert(v, name, (Long) e[0], (Integer) e[1], (String) e[2]));
            }
        }
    }

    private static boolean same(CIMInstance a, CIMInstance b, String prop) {
        return java.util.Arrays.deepEquals(new Object[] {a.getPropertyValue(prop)}, new Object[] {b.getPropertyValue(prop)});
    }

    private static CIMInstance modification(CimView v, String sysName, long n, CIMInstance source, CIMInstance previous) {
        CIMObjectPath path = new CIMObjectPath("CIM_InstModification", v.namespace);
        return new CIMInstance(path, new CIMProperty<?>[] {
            CimView.prop("IndicationIdentifier", sysName + "_" + n),
            CimView.prop("IndicationTime", ArrayView.datetime(System.currentTimeMillis())),
            CimView.prop("SourceInstance", source),
            CimView.prop("PreviousInstance", previous)});
    }

    private static CIMInstance alert(CimView v, String sysName, long seq, int code, String description) {
        CIMObjectPath path = new CIMObjectPath(v.cls("AlertIndication"), v.namespace);
        return new CIMInstance(path, new CIMProperty<?>[] {
            CimView.prop("IndicationIdentifier", String.valueOf(seq)),
            CimView.prop("IndicationTime", ArrayView.datetime(System.currentTimeMillis())),
            CimView.prop("EventID", String.valueOf(code)),
            CimView.prop("SystemName", sysName),
            CimView.prop("Description", description)});
    }

    /** Sends the indication to each destination subscribed through the filter of that name. */
    private void send(CimView v, String filterName, CIMInstance indication) {
        for (CIMInstance sub : server.subscriptions()) {
            CIMObjectPath filter = (CIMObjectPath) sub.getPropertyValue("Filter");
            Object name = filter.getKey("Name") == null ? null : filter.getKey("Name").getValue();
            if (!filterName.equals(name) || !v.prefix.equals(CimView.prefix(filter.getObjectName()))
                    || !String.valueOf(v.namespace).equals(String.valueOf(filter.getNamespace()))) {
                continue;
            }
            CIMInstance dest = server.createdInstance((CIMObjectPath) sub.getPropertyValue("Handler"));
            if (dest != null) {
                WBEMListenerFactory.deliver(String.valueOf(dest.getPropertyValue("Destination")), indication);
            }
        }
    }
}
