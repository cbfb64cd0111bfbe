/* Stand-in for a storage array (simulated array): the simulated arrays by address, kept in state files. */
package simarray;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The simulated arrays. An array is created on first contact with an address (its key: the
 * address, lower-cased), seeded from {@code simarray/seed.txt}, and kept in the file
 * {@code <tag>.sim} of the folder {@link #dir()} (system property {@code simarray.dir}; default
 * {@code simarray} under {@code jetty.home} if set, else under {@code java.io.tmpdir}), so that
 * several programs share one array. Every access holds a lock (in the process and on
 * {@code <tag>.lock}), re-reads the file if another program changed it (modification time or
 * size), and {@link #change} writes it back.
 */
public final class SimArrays {

    /** Work on one array, done while holding its lock. */
    public interface Action<T> {
        T apply(SimArray array) throws SimException;
    }

    private static final class Entry {
        SimArray array;
        /** File identity, modification time and size when last read or written. */
        Object fileKey;
        FileTime mtime;
        long size = -1;

        boolean matches(BasicFileAttributes at) {
            return array != null && at.lastModifiedTime().equals(mtime) && at.size() == size
                && java.util.Objects.equals(at.fileKey(), fileKey);
        }

        void remember(BasicFileAttributes at) {
            fileKey = at.fileKey();
            mtime = at.lastModifiedTime();
            size = at.size();
        }
    }

    private static final Map<String, Entry> entries = new ConcurrentHashMap<>();

    private SimArrays() {
    }

    /** The state folder (created if missing). */
    public static File dir() {
        String d = System.getProperty("simarray.dir");
        if (d == null) {
            String home = System.getProperty("jetty.home");
            d = new File(home != null ? home : System.getProperty("java.io.tmpdir"), "simarray").getPath();
        }
        File f = new File(d);
        f.mkdirs();
        return f;
    }

    /** The key of an address: trimmed and lower-cased; an IPv6 literal in its shortest form (e.g. "::1"). */
    public static String key(String address) {
        String k = address.trim().toLowerCase(Locale.ROOT);
        if (k.indexOf(':') < 0) {
            return k;
        }
        String[] parts;
        try {
            parts = InetAddress.getByName(k).getHostAddress().split(":");
        } catch (Exception e) {
            return k;
        }
        int best = -1, bestLen = 1;
        for (int i = 0; i < parts.length; i++) {
            int j = i;
            while (j < parts.length && parts[j].equals("0")) {
                j++;
            }
            if (j - i > bestLen) {
                best = i;
                bestLen = j - i;
            }
        }
        if (best < 0) {
            return String.join(":", parts);
        }
        return String.join(":", Arrays.copyOfRange(parts, 0, best)) + "::"
            + String.join(":", Arrays.copyOfRange(parts, best + bestLen, parts.length));
    }

    /** First 4 bytes of SHA-256(key) as 8 upper-case hex digits. */
    public static String tag(String key) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            return String.format("%02X%02X%02X%02X", h[0], h[1], h[2], h[3]);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs fn on the array at address (created if new) without saving. */
    public static <T> T read(String address, Action<T> fn) throws SimException {
        String key = key(address);
        return withArray(tag(key), key, fn, false);
    }

    /** Runs fn on the array at address (created if new), then raises its configuration generation and saves it. */
    public static <T> T change(String address, Action<T> fn) throws SimException {
        String key = key(address);
        return withArray(tag(key), key, fn, true);
    }

    /** Keys of the arrays in the state folder. */
    public static List<String> keys() {
        List<String> ret = new ArrayList<>();
        File[] files = dir().listFiles((d, n) -> n.endsWith(".sim"));
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                try {
                    ret.add(withArray(f.getName().substring(0, f.getName().length() - 4), null, a -> a.key, false));
                } catch (SimException e) {
                    // removed meanwhile
                }
            }
        }
        return ret;
    }

    /** Key of the array that holds a volume or snapshot WWN (the WWN carries the array's tag), or null. */
    public static String keyOfWwn(String wwn) {
        if (wwn == null || wwn.length() < 16) {
            return null;
        }
        try {
            return withArray(wwn.substring(8, 16).toUpperCase(Locale.ROOT), null, a -> a.key, false);
        } catch (SimException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- remote mirrors (both arrays)

    /**
     * Mirrors volumeRef of the array at address (primary) onto the volume remoteVolumeWwn of
     * another simulated array (secondary); returns the primary side's mirror ref.
     */
    public static String createMirror(String address, String volumeRef, String remoteVolumeWwn, int writeMode,
                                      int syncPriority) throws SimException {
        String key = key(address);
        String remoteKey = keyOfWwn(remoteVolumeWwn);
        if (remoteKey == null || remoteKey.equals(key)) {
            throw new SimException(SimArray.RC_INVALID_VOLUME, "No remote volume " + remoteVolumeWwn);
        }
        long size = read(key, a -> a.checkMirrorVolume(volumeRef).capacity);
        String[] remote = read(remoteKey, b -> {
            SimArray.Volume rv = b.volumeByWwn(remoteVolumeWwn);
            if (rv == null) {
                throw new SimException(SimArray.RC_INVALID_VOLUME, "No remote volume " + remoteVolumeWwn);
            }
            b.checkMirrorVolume(rv.ref);
            if (rv.capacity < size) {
                throw new SimException(SimArray.RC_TOO_SMALL, "Remote volume is smaller than the primary");
            }
            return new String[] {b.wwn, rv.ref};
        });
        String[] local = change(key, a -> {
            SimArray.Volume v = a.checkMirrorVolume(volumeRef);
            SimArray.Mirror m = a.addMirror(v, SimArray.MIRROR_PRIMARY, remoteKey, remote[0], remoteVolumeWwn, writeMode, syncPriority);
            return new String[] {m.ref, a.wwn, v.wwn};
        });
        change(remoteKey, b -> b.addMirror(b.volume(remote[1]), SimArray.MIRROR_SECONDARY, key, local[1], local[2],
                                           writeMode, syncPriority));
        return local[0];
    }

    /** Gives the mirror role (MIRROR_PRIMARY / MIRROR_SECONDARY); its partner takes the other role. */
    public static void changeMirrorRole(String address, String mirrorRef, int role) throws SimException {
        if (role != SimArray.MIRROR_PRIMARY && role != SimArray.MIRROR_SECONDARY) {
            throw new SimException(SimArray.RC_INVALID_PARAM, "Invalid mirror role " + role);
        }
        updateMirror(address, mirrorRef, SimArray.EV_MIRROR_ROLE, (m, local) -> m.role = local ? role : 3 - role);
    }

    public static void suspendMirror(String address, String mirrorRef) throws SimException {
        updateMirror(address, mirrorRef, SimArray.EV_MIRROR_SUSPENDED, (m, local) -> m.state = SimArray.MIRROR_SUSPENDED);
    }

    public static void resumeMirror(String address, String mirrorRef) throws SimException {
        updateMirror(address, mirrorRef, SimArray.EV_MIRROR_RESUMED, (m, local) -> m.state = SimArray.MIRROR_SYNCHRONIZED);
    }

    /** Removes the mirror on both arrays. */
    public static void removeMirror(String address, String mirrorRef) throws SimException {
        updateMirror(address, mirrorRef, SimArray.EV_MIRROR_REMOVED, null);
    }

    private interface MirrorUpdate {
        void apply(SimArray.Mirror m, boolean local);
    }

    /** Applies u to the mirror and to its partner (u null: removes both). */
    private static void updateMirror(String address, String mirrorRef, int event, MirrorUpdate u) throws SimException {
        String key = key(address);
        String[] partner = change(key, a -> {
            SimArray.Mirror m = a.mirror(mirrorRef);
            if (m == null) {
                throw new SimException(SimArray.RC_INVALID_PARAM, "No such mirror: " + mirrorRef);
            }
            a.logMirror(event, m);
            if (u == null) {
                a.mirrors.remove(m);
            } else {
                u.apply(m, true);
            }
            return new String[] {m.remoteKey, a.volume(m.volumeRef).wwn};
        });
        String remoteKey = partner[0];
        withArray(tag(remoteKey), null, b -> {
            SimArray.Mirror m = b.partnerOf(key, partner[1]);
            if (m != null) {
                b.logMirror(event, m);
                if (u == null) {
                    b.mirrors.remove(m);
                } else {
                    u.apply(m, false);
                }
            }
            return null;
        }, true);
    }

    // ---------------------------------------------------------------- state files

    private static <T> T withArray(String tag, String keyIfNew, Action<T> fn, boolean save) throws SimException {
        File dir = dir();
        Path file = new File(dir, tag + ".sim").toPath();
        Entry e = entries.computeIfAbsent(file.toAbsolutePath().toString(), k -> new Entry());
        synchronized (e) {
            try (FileChannel ch = FileChannel.open(new File(dir, tag + ".lock").toPath(),
                                                   StandardOpenOption.CREATE, StandardOpenOption.WRITE);
                 FileLock lock = ch.lock()) {
                if (!Files.exists(file)) {
                    if (keyIfNew == null) {
                        throw new SimException(SimArray.RC_INVALID_PARAM, "No simulated array with tag " + tag);
                    }
                    e.array = seed(keyIfNew, tag);
                    write(file, e);
                } else {
                    BasicFileAttributes at = Files.readAttributes(file, BasicFileAttributes.class);
                    if (!e.matches(at)) {
                        e.array = readFile(file);
                        e.remember(at);
                    }
                }
                if (e.array.settleCopies()) {   // the array's clock ended a copy since it was last looked at
                    e.array.configGeneration++;
                    write(file, e);
                }
                try {
                    T ret = fn.apply(e.array);
                    if (save) {
                        e.array.configGeneration++;
                        write(file, e);
                    }
                    return ret;
                } catch (SimException | RuntimeException ex) {
                    e.array = null;   // read again: the refused work may have left partial changes
                    throw ex;
                }
            } catch (IOException ex) {
                throw new UncheckedIOException("Simulated array state " + file, ex);
            }
        }
    }

    private static SimArray readFile(Path file) throws IOException {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Files.readAllBytes(file)))) {
            SimArray a = (SimArray) in.readObject();
            a.logging = true;
            return a;
        } catch (ClassNotFoundException ex) {
            throw new IOException(ex);
        }
    }

    private static void write(Path file, Entry e) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(buf)) {
            out.writeObject(e.array);
        }
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        Files.write(tmp, buf.toByteArray());
        Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        e.remember(Files.readAttributes(file, BasicFileAttributes.class));
    }

    // ---------------------------------------------------------------- seed

    /** A new array for key, built from the seed file through the array's own change methods. */
    static SimArray seed(String key, String tag) throws SimException, IOException {
        SimArray a = new SimArray(key, tag);
        a.logging = false;
        Map<String, String> refs = new HashMap<>();
        long now = System.currentTimeMillis();
        try (InputStream in = SimArrays.class.getResourceAsStream("seed.txt");
             BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] parts = line.replace("${key}", key).replace("${tag}", tag).split(";");
                Map<String, String> v = new HashMap<>();
                for (int i = 1; i < parts.length; i++) {
                    int eq = parts[i].indexOf('=');
                    v.put(eq < 0 ? "" : parts[i].substring(0, eq), parts[i].substring(eq + 1));
                }
                seedLine(a, parts[0], v, refs, now);
            }
        }
        a.logging = true;
        a.configGeneration = 1;
        return a;
    }

    private static void seedLine(SimArray a, String kind, Map<String, String> v, Map<String, String> refs, long now)
            throws SimException {
        switch (kind) {
            case "array":
                a.label = v.get("label");
                a.firmware = v.get("firmware");
                a.nvsram = v.get("nvsram");
                a.accessVolumeRef = a.newRef(0x1D);
                break;
            case "controller": {
                SimArray.Controller c = new SimArray.Controller();
                c.ref = a.newRef(0x11);
                c.number = Integer.parseInt(v.get("number"));
                c.label = v.get("label");
                c.serial = v.get("serial");
                c.address = a.key;
                String cn = String.format("%02X", c.number);
                for (int p = 1; p <= 2; p++) {
                    SimArray.Port port = new SimArray.Port();
                    port.ref = a.newRef(0x1C);
                    port.type = SimArray.PORT_FC;
                    port.number = p;
                    // Port names are built from the controller number, the array tag (a hash of
                    // the address) and the port number, not from an IEEE-assigned company
                    // identifier as real Fibre Channel port names are.
                    port.address = "20" + cn + a.tag + String.format("%04X", p);
                    port.nodeName = "2000" + a.tag + "0000";
                    c.ports.add(port);
                }
                SimArray.Port port = new SimArray.Port();
                port.ref = a.newRef(0x1C);
                port.type = SimArray.PORT_ISCSI;
                port.number = 3;
                port.address = "iqn.2010-01.com.example.sim:" + a.tag.toLowerCase(Locale.ROOT) + ".c" + c.number;
                c.ports.add(port);
                a.controllers.add(c);
                break;
            }
            case "tray": {
                SimArray.Tray t = new SimArray.Tray();
                t.ref = a.newRef(0x12);
                t.id = Integer.parseInt(v.get("id"));
                t.slots = Integer.parseInt(v.get("slots"));
                t.serial = v.get("serial");
                a.trays.add(t);
                refs.put("tray:" + t.id, t.ref);
                break;
            }
            case "drives": {
                int tray = Integer.parseInt(v.get("tray"));
                String[] range = v.get("slots").split("-");
                for (int s = Integer.parseInt(range[0]); s <= Integer.parseInt(range[1]); s++) {
                    SimArray.Drive d = new SimArray.Drive();
                    d.ref = a.newRef(0x13);
                    d.trayRef = refs.get("tray:" + tray);
                    d.trayId = tray;
                    d.slot = s;
                    d.type = driveType(v.get("type"));
                    d.media = "ssd".equals(v.get("media")) ? SimArray.MEDIA_SSD : SimArray.MEDIA_HDD;
                    d.capacity = Long.parseLong(v.get("capacity"));
                    d.speed = Integer.parseInt(v.get("speed"));
                    d.serial = String.format("SIMD%s%02X%02X", a.tag, tray, s);
                    a.drives.add(d);
                    refs.put("drive:" + tray + ":" + s, d.ref);
                }
                break;
            }
            case "hotspare":
                a.drive(refs.get("drive:" + v.get("tray") + ":" + v.get("slot"))).hotSpare = true;
                break;
            case "hosttypes":
                a.hostTypes.addAll(Arrays.asList(v.get("").split(",")));
                break;
            case "feature": {
                SimArray.Feature f = new SimArray.Feature();
                f.id = Integer.parseInt(v.get("id"));
                f.label = v.get("label");
                a.features.add(f);
                break;
            }
            case "group": {
                List<String> ds = new ArrayList<>();
                for (String d : v.get("drives").split(",")) {
                    ds.add(refs.get("drive:" + d));
                }
                refs.put("group:" + v.get("label"), a.createVolumeGroup(v.get("label"), Integer.parseInt(v.get("raid")), ds));
                break;
            }
            case "volume":
                refs.put("volume:" + v.get("label"), a.createVolume(refs.get("group:" + v.get("group")), v.get("label"),
                        Long.parseLong(v.get("capacity")), Integer.parseInt(v.get("segment")), null));
                break;
            case "hostgroup":
                refs.put("target:" + v.get("label"), a.createHostGroup(v.get("label")));
                break;
            case "host":
                refs.put("target:" + v.get("label"), a.createHost(v.get("label"), a.hostTypes.indexOf(v.get("type")),
                        v.containsKey("group") ? refs.get("target:" + v.get("group")) : null));
                break;
            case "port": {
                int type = "iscsi".equals(v.get("type")) ? SimArray.PORT_ISCSI : "sas".equals(v.get("type"))
                        ? SimArray.PORT_SAS : SimArray.PORT_FC;
                if (v.containsKey("host")) {
                    a.addHostPort(refs.get("target:" + v.get("host")), type, v.get("address"), v.get("label"));
                } else {
                    SimArray.HostPort p = new SimArray.HostPort();
                    p.ref = a.newRef(0x1A);
                    p.type = type;
                    p.address = v.get("address");
                    p.label = "";
                    a.hostPorts.add(p);
                }
                break;
            }
            case "mapping":
                a.createLunMapping(refs.get("volume:" + v.get("volume")), refs.get("target:" + v.get("target")),
                        Integer.parseInt(v.get("lun")));
                break;
            case "event": {
                a.logging = true;
                a.log(Integer.parseInt(v.get("number"), 16), Integer.parseInt(v.get("category")),
                        Integer.parseInt(v.get("priority")), Integer.parseInt(v.get("component")), v.get("location"));
                // Seeded events get made-up times, set back from the moment of seeding by their
                // "ago" seconds, whereas a real array's log records when each event happened.
                a.events.get(a.events.size() - 1).time = now - Long.parseLong(v.get("ago")) * 1000L;
                a.logging = false;
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown seed line kind: " + kind);
        }
    }

    private static int driveType(String s) {
        switch (s) {
            case "fc": return SimArray.DRIVE_FC;
            case "sata": return SimArray.DRIVE_SATA;
            case "sas": return SimArray.DRIVE_SAS;
            default: return SimArray.DRIVE_SCSI;
        }
    }
}
