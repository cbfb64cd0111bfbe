/* Stand-in for the array management protocol client library: the client, answered in process by the simulated array at its address. */
package devmgr.versioned.symbol;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import devmgr.versioned.jrpc.RPCError;
import simarray.SimArray;
import simarray.SimArrays;
import simarray.SimException;

/**
 * A connection to an array. Nothing goes over the network: the address names a simulated array
 * ({@link SimArrays}), created on first contact. Calls fail with IOException when the bound
 * controller is unreachable; changes answer the array's return code (1 = done).
 */
public class SYMbolAPIClientV1 {
    /** Internal code: the controller does not answer. */
    private static final int UNREACHABLE = -1;

    private final String address;
    private String boundController;
    private boolean closed;
    private SYMbolAuthGenerator auth;

    /**
     * The port and the boolean flag are ignored in this stub: nothing is opened, and the array is
     * found by the host name part of address.toString() (or the literal address when that part is
     * empty), whereas the library's client opens a connection to that port; here construction only
     * fails when every controller of the simulated array is unreachable.
     */
    public SYMbolAPIClientV1(InetAddress address, int port, boolean flag) throws RPCError, IOException {
        String s = address.toString();
        String host = s.substring(0, s.indexOf('/'));
        this.address = SimArrays.key(host.isEmpty() ? address.getHostAddress() : host);
        read(a -> {
            for (SimArray.Controller c : a.controllers) {
                if (c.reachable) {
                    return null;
                }
            }
            throw new SimException(UNREACHABLE, "Connection refused");
        });
    }

    /** The simulated array's key (the address this client contacted). */
    public String getArrayAddress() {
        return address;
    }

    /**
     * Closing only sets a flag, so every later call throws IOException in call(); this stub holds
     * no connection to release, unlike the library's client, whose close ends its network session.
     */
    public void close() throws IOException {
        closed = true;
    }

    /**
     * This stub ignores the timeout because calls run in process and are never cut short, unlike
     * the library, where it bounds how long a call waits for the array's answer.
     */
    public void setTimeout(int seconds) throws IOException {
    }

    /**
     * This stub always gives the loopback address because it has no socket, while the library's
     * client reports the local end of its connection to the array.
     */
    public InetAddress getLocalAddress() {
        return InetAddress.getLoopbackAddress();
    }

    public void setAuthGenerator(SYMbolAuthGenerator auth) {
        this.auth = auth;
    }

    // ---------------------------------------------------------------- plumbing

    /** Runs fn on the array (saving it if save); an unanswered controller gives IOException. */
    private <T> T call(SimArrays.Action<T> fn, boolean save) throws SimException, IOException {
        if (closed) {
            throw new IOException("Connection closed");
        }
        SimArrays.Action<T> checked = a -> {
            SimArray.Controller c = boundController == null ? null : a.controller(boundController);
            if (c != null && !c.reachable) {
                throw new SimException(UNREACHABLE, "Controller " + c.label + " does not answer");
            }
            if (save && !a.accepts(auth == null ? null : auth.getPassword())) {
                throw new SimException(29, "Authentication data is incorrect");
            }
            return fn.apply(a);
        };
        try {
            return save ? SimArrays.change(address, checked) : SimArrays.read(address, checked);
        } catch (SimException e) {
            if (e.getCode() == UNREACHABLE) {
                throw new IOException(e.getMessage());
            }
            throw e;
        }
    }

    private <T> T read(SimArrays.Action<T> fn) throws RPCError, IOException {
        try {
            return call(fn, false);
        } catch (SimException e) {
            throw new RPCError(e.getMessage());
        }
    }

    /** Applies a change; a refusal comes back as the array's return code. */
    private ReturnCode change(SimArrays.Action<?> fn) throws IOException {
        try {
            call(fn, true);
            return new ReturnCode(SimArray.RC_OK);
        } catch (SimException e) {
            return new ReturnCode(e.getCode());
        }
    }

    /** A change that answers nothing but its return code. */
    private interface Step {
        void apply(SimArray a) throws SimException;
    }

    private ReturnCode apply(Step step) throws IOException {
        return change(a -> {
            step.apply(a);
            return null;
        });
    }

    /** Runs a change that creates something; the answer carries the new object's ref. */
    private <R extends ReturnCodeWithRef> R create(SimArrays.Action<String> fn, SYMbolRef ref, R ret) throws IOException {
        String[] made = new String[1];
        ret.setReturnCode(change(a -> made[0] = fn.apply(a)));
        if (made[0] != null) {
            ref.setRefToken(SimGraph.bytes(made[0]));
            ret.setRef(ref);
        }
        return ret;
    }


    private static String hex(SYMbolRef r) {
        return SimGraph.hex(r);
    }

    private static String text(UserAssignedLabel l) {
        return SimGraph.text(l);
    }

    private static <T> T first(T[] values) {
        return values == null || values.length == 0 ? null : values[0];
    }

    // ---------------------------------------------------------------- connection and reads

    public DiscoveryResponse discoverControllers() throws RPCError, IOException {
        DiscoveryResponse r = new DiscoveryResponse();
        r.setControllers(read(a -> {
            List<AccessibleController> ret = new ArrayList<>();
            for (SimArray.Controller c : a.controllers) {
                if (c.reachable) {
                    AccessibleController ac = new AccessibleController();
                    ac.setThisController(new ControllerRef(SimGraph.bytes(c.ref)));
                    ac.setSaId(SimGraph.saId(a));
                    ret.add(ac);
                }
            }
            return ret.toArray(new AccessibleController[0]);
        }));
        return r;
    }

    /** 1 when bound; 32 when the controller is not one of this array's. */
    public ReturnCode bindToController(ControllerDescriptor d) throws RPCError, IOException {
        String ref = hex(d.getControllerRef());
        int rc = read(a -> {
            SimArray.Controller c = a.controller(ref);
            if (c == null || !Arrays.equals(SimGraph.bytes(a.wwn), d.getSaId().getWorldWideName())) {
                return SimArray.RC_INVALID_CONTROLLER;
            }
            if (!c.reachable) {
                throw new SimException(UNREACHABLE, "Controller " + c.label + " does not answer");
            }
            return SimArray.RC_OK;
        });
        if (rc == SimArray.RC_OK) {
            boundController = ref;
        }
        return new ReturnCode(rc);
    }

    public ObjectBundle getObjectGraph() throws RPCError, IOException {
        return read(SimGraph::bundle);
    }

    public SAData getSAData() throws RPCError, IOException {
        return read(SimGraph::saData);
    }

    public ChangeState getChangeState(ChangeQueryDescriptor q) throws RPCError, IOException {
        return read(a -> {
            ChangeState s = new ChangeState();
            s.setConfigGeneration(a.configGeneration);
            long critical = -1;
            for (SimArray.Event e : a.events) {
                if (e.isCritical()) {
                    critical = e.seq;
                }
            }
            s.setLastCriticalMelSeqNumber(critical);
            return s;
        });
    }

    /** The controller clock, in seconds. */
    public long getControllerTime() throws RPCError, IOException {
        // This stub answers the local machine's clock (milliseconds divided by 1000) from inside a
        // read that only checks the bound controller is reachable, so the value never differs from
        // the host's time, unlike the library, which reads the controller's own clock.
        return read(a -> System.currentTimeMillis() / 1000L);
    }

    // ---------------------------------------------------------------- volume groups and volumes

    private static VolumeCandidate candidate(SimArray.Candidate c) {
        VolumeCandidate v = new VolumeCandidate();
        v.setCandidateSelectionType(new CandidateSelectionType(c.selectionType));
        v.setRaidLevel(new RAIDLevel(c.raid));
        v.setDriveCount(c.driveRefs.size());
        DriveRef[] refs = new DriveRef[c.driveRefs.size()];
        for (int i = 0; i < refs.length; i++) {
            refs[i] = new DriveRef(SimGraph.bytes(c.driveRefs.get(i)));
        }
        DriveRefList l = new DriveRefList();
        l.setDriveRef(refs);
        v.setDriveRefList(l);
        if (c.groupRef != null) {
            v.setVolumeGroupRef(new VolumeGroupRef(SimGraph.bytes(c.groupRef)));
            v.setFreeExtentRef(new FreeExtentRef(SimGraph.bytes(c.freeExtentRef)));
        }
        v.setUsableSize(c.usableSize);
        return v;
    }

    private static List<String> drives(DriveRefList l) {
        List<String> ret = new ArrayList<>();
        if (l != null && l.getDriveRef() != null) {
            for (DriveRef r : l.getDriveRef()) {
                ret.add(hex(r));
            }
        }
        return ret;
    }

    /** The group a candidate names: its group, the group of its free extent, or null for new drives. */
    private static String groupOf(SimArray a, VolumeCandidate c) {
        if (c.getVolumeGroupRef() != null) {
            return hex(c.getVolumeGroupRef());
        }
        if (c.getFreeExtentRef() != null) {
            for (SimArray.VolumeGroup g : a.groups) {
                if (SimArray.freeExtentRef(g).equalsIgnoreCase(hex(c.getFreeExtentRef()))) {
                    return g.ref;
                }
            }
            return "";
        }
        return null;
    }

    public VolumeCandidateList getVolumeCandidates(VolumeCandidateRequest r) throws RPCError, IOException {
        VolumeCandidateList ret = new VolumeCandidateList();
        CandidateSelectionTypeData st = r.getCandidateSelectionType();
        int raid = r.getRaidLevel() == null ? -1 : r.getRaidLevel().getValue();
        try {
            List<SimArray.Candidate> cs = call(a -> a.candidates(st.getCandidateSelectionType().getValue(), raid,
                                                                   drives(st.getDriveRefList())), false);
            VolumeCandidate[] vs = new VolumeCandidate[cs.size()];
            for (int i = 0; i < vs.length; i++) {
                vs[i] = candidate(cs.get(i));
            }
            ret.setReturnCode(new ReturnCode(SimArray.RC_OK));
            ret.setVolumeCandidate(vs);
        } catch (SimException e) {
            ret.setReturnCode(new ReturnCode(e.getCode()));
            ret.setVolumeCandidate(new VolumeCandidate[0]);
        }
        return ret;
    }

    public ReturnCode createVolumeGroup(VolumeGroupCreationDescriptor d) throws RPCError, IOException {
        VolumeCandidate c = d.getCandidate();
        return change(a -> a.createVolumeGroup(text(d.getLabel()), c.getRaidLevel().getValue(), drives(c.getDriveRefList())));
    }

    public ReturnCode deleteVolumeGroup(VolumeGroupRef ref) throws RPCError, IOException {
        return apply(a -> a.deleteVolumeGroup(hex(ref)));
    }

    public ReturnCode setVolumeGroupUserLabel(VolumeGroupLabelUpdateDescriptor d) throws RPCError, IOException {
        return apply(a -> a.renameVolumeGroup(hex(d.getVolumeGroupRef()), text(d.getLabel())));
    }

    /** A volume in the candidate's group, or in a new group (labelled volumeGroupLabel) on the candidate's drives. */
    public ReturnCode createVolume(VolumeCreationDescriptor d) throws RPCError, IOException {
        VolumeCandidate c = d.getCandidate();
        return change(a -> {
            String group = groupOf(a, c);
            if (group == null) {
                group = a.createVolumeGroup(text(d.getVolumeGroupLabel()), c.getRaidLevel().getValue(),
                                            drives(c.getDriveRefList()));
            }
            return a.createVolume(group, text(d.getLabel()), d.getCapacity(), d.getSegmentSize(), hex(d.getManager()));
        });
    }

    public ReturnCode deleteVolumeFromGroup(VolumeDeletionDescriptor d) throws RPCError, IOException {
        return apply(a -> a.deleteVolume(hex(d.getVolumeRef()), d.getDeleteGroupOnLastVolDeletion()));
    }

    /** Renames a volume or a snapshot. */
    public ReturnCode setVolumeUserLabel(VolumeLabelUpdateDescriptor d) throws RPCError, IOException {
        return apply(a -> a.renameVolume(hex(d.getVolumeRef()), text(d.getLabel())));
    }

    // ---------------------------------------------------------------- snapshots

    public ReturnCode createSnapshot(SnapshotCreationDescriptor d) throws RPCError, IOException {
        return change(a -> {
            String group = d.getCandidate() == null ? null : groupOf(a, d.getCandidate());
            int policy = d.getRepFullPolicy() == null ? 0 : d.getRepFullPolicy().getValue();
            return a.createSnapshot(hex(d.getBaseVolume()), text(d.getSnapshotLabel()), group,
                                    text(d.getRepositoryLabel()), d.getRepositoryCapacity(), policy);
        });
    }

    public ReturnCode disableSnapshot(SnapshotRef ref) throws RPCError, IOException {
        return apply(a -> a.disableSnapshot(hex(ref)));
    }

    public ReturnCode recreateSnapshot(SnapshotParamsUpdateDescriptor d) throws RPCError, IOException {
        return apply(a -> a.recreateSnapshot(hex(d.getSnapRef()), d.getRepFullPolicy() == null ? 0 : d.getRepFullPolicy().getValue()));
    }

    public ReturnCode deleteSnapshot(SnapshotRef ref) throws RPCError, IOException {
        return apply(a -> a.deleteSnapshot(hex(ref)));
    }

    // ---------------------------------------------------------------- volume copies

    public ReturnCodeWithRef establishVolumeCopy(VolumeCopyCreationDescriptor d) throws RPCError, IOException {
        return create(a -> a.createVolumeCopy(hex(d.getSourceVolume()), hex(d.getTargetVolume()),
                d.getCopyPriority() == null ? 0 : d.getCopyPriority().getValue(), d.getIdleTargetWriteProt()),
                new VolumeCopyRef(), new ReturnCodeWithRef());
    }

    public ReturnCode startVolumeCopy(VolumeCopyRef ref) throws RPCError, IOException {
        return apply(a -> a.startVolumeCopy(hex(ref)));
    }

    public ReturnCode stopVolumeCopy(VolumeCopyRef ref) throws RPCError, IOException {
        return apply(a -> a.stopVolumeCopy(hex(ref)));
    }

    public ReturnCode removeVolumeCopy(VolumeCopyRef ref) throws RPCError, IOException {
        return apply(a -> a.removeVolumeCopy(hex(ref)));
    }

    public ReturnCode setVolumeCopyParams(VolumeCopyParamsUpdateDescriptor d) throws RPCError, IOException {
        return apply(a -> a.setVolumeCopyParams(hex(d.getVolCopyRef()), d.getCopyPriority().getValue(), d.getIdleTargetWriteProt()));
    }

    /** Percent done of the volume copy (by copy ref or target volume ref); -1 when none runs there. */
    public VolumeActionProgress getVolumeActionProgress(AbstractVolRef ref) throws RPCError, IOException {
        VolumeActionProgress p = new VolumeActionProgress();
        p.setPercentComplete(read(a -> a.copyProgress(hex(ref))));
        return p;
    }

    // ---------------------------------------------------------------- remote mirrors

    public ReturnCode createMirror(MirrorCreationDescriptor d) throws RPCError, IOException {
        read(a -> null);
        try {
            SimArrays.createMirror(address, hex(d.getBaseVolume()), SimGraph.hex(d.getRemoteVolWWN()),
                    d.getWriteMode() == null ? 0 : d.getWriteMode().getValue(),
                    d.getSyncPriority() == null ? 0 : d.getSyncPriority().getValue());
            return new ReturnCode(SimArray.RC_OK);
        } catch (SimException e) {
            return new ReturnCode(e.getCode());
        }
    }

    public ReturnCode roleChange(MirrorRoleChangeDescriptor d) throws RPCError, IOException {
        read(a -> null);
        try {
            // the protocol's roles are 0 (primary) and 1 (secondary); the simulated array counts from 1
            SimArrays.changeMirrorRole(address, hex(d.getMirrorProxy()), d.getToRole().getValue() + 1);
            return new ReturnCode(SimArray.RC_OK);
        } catch (SimException e) {
            return new ReturnCode(e.getCode());
        }
    }

    // ---------------------------------------------------------------- hosts, host groups, ports

    public ReturnCodeWithRef createCluster(UserAssignedLabel label) throws RPCError, IOException {
        return create(a -> a.createHostGroup(text(label)), new ClusterRef(), new ReturnCodeWithRef());
    }

    public ReturnCode deleteCluster(ClusterRef ref) throws RPCError, IOException {
        return apply(a -> a.deleteHostGroup(hex(ref)));
    }

    public ReturnCode renameCluster(SYMbolRefWithUAL d) throws RPCError, IOException {
        return apply(a -> a.renameHostGroup(hex(d.getRef()), text(d.getLabel())));
    }

    public ReturnCodeWithRef createHost(HostCreationDescriptor d) throws RPCError, IOException {
        HostChangeableProperties p = d.getSettings();
        UserAssignedLabel label = d.getLabel() != null ? d.getLabel() : first(p.getLabel());
        ClusterRef cluster = first(p == null ? null : p.getClusterRef());
        String group = hex(cluster != null ? cluster : d.getClusterRef());
        int[] types = p == null ? null : p.getHostTypeIndex();
        int type = types == null || types.length == 0 ? 0 : types[0];
        return create(a -> a.createHost(text(label), type, group), new HostRef(), new ReturnCodeWithRef());
    }

    public ReturnCode deleteHost(HostRef ref) throws RPCError, IOException {
        return apply(a -> a.deleteHost(hex(ref)));
    }

    public ReturnCode renameHost(SYMbolRefWithUAL d) throws RPCError, IOException {
        return apply(a -> a.renameHost(hex(d.getRef()), text(d.getLabel())));
    }

    /** Moves the item (a host) into the container (a host group, or the default group). */
    public ReturnCode moveHost(SYMbolRefPair pair) throws RPCError, IOException {
        return apply(a -> a.moveHost(hex(pair.getItemRef()), hex(pair.getContainerRef())));
    }

    /** An FC or SAS port for a host. */
    public InstanceReturned createAHostPort(HostPortCreateDescriptor d) throws RPCError, IOException {
        HostPortMutableProperties p = d.getSettings();
        SCSIInitiatorPortId id = first(p.getPortId());
        String host = hex(first(p.getHostRef()));
        return create(a -> a.addHostPort(host, id.getIoInterfaceType().getValue(), SimGraph.hex(id.getPortName()),
                                         text(first(p.getLabel()))), new HostPortRef(), new InstanceReturned());
    }

    /** An iSCSI initiator for a host. */
    public InstanceReturned createInitiator(InitiatorCreationDescriptor d) throws RPCError, IOException {
        InitiatorChangeableProperties p = d.getSettings();
        ScsiNodeName node = first(p.getNodeName());
        String iqn = node == null ? "" : new String(node.getIscsiNodeName().getValue(), StandardCharsets.UTF_8);
        String host = hex(first(p.getHostRef()));
        return create(a -> a.addHostPort(host, SimArray.PORT_ISCSI, iqn, text(first(p.getLabel()))), new SYMbolRef(),
                      new InstanceReturned());
    }

    /** FC and SAS ports the array sees that belong to no host. */
    public UnlabeledHostPorts getUnlabeledHostPorts() throws RPCError, IOException {
        UnlabeledHostPorts ret = new UnlabeledHostPorts();
        ret.setValue(read(a -> {
            List<HostPort> ps = new ArrayList<>();
            for (SimArray.HostPort p : a.hostPorts) {
                if (p.hostRef == null && p.type != SimArray.PORT_ISCSI) {
                    ps.add(SimGraph.hostPort(p));
                }
            }
            return ps.toArray(new HostPort[0]);
        }));
        return ret;
    }

    /** iSCSI initiators the array sees that belong to no host. */
    public UnconfiguredInitiatorsReturned getUnconfiguredInitiators() throws RPCError, IOException {
        UnconfiguredInitiatorsReturned ret = new UnconfiguredInitiatorsReturned();
        ret.setReturnCode(new ReturnCode(SimArray.RC_OK));
        ret.setUnconfiguredInitiators(read(a -> {
            List<ScsiNodeName> ns = new ArrayList<>();
            for (SimArray.HostPort p : a.hostPorts) {
                if (p.hostRef == null && p.type == SimArray.PORT_ISCSI) {
                    IscsiName n = new IscsiName();
                    n.setValue(p.address.getBytes(StandardCharsets.UTF_8));
                    ScsiNodeName sn = new ScsiNodeName();
                    sn.setIoInterfaceType(new IOInterfaceType(SimArray.PORT_ISCSI));
                    sn.setIscsiNodeName(n);
                    ns.add(sn);
                }
            }
            return ns.toArray(new ScsiNodeName[0]);
        }));
        return ret;
    }

    // ---------------------------------------------------------------- LUN mappings

    public ReturnCodeWithRef createLUNMapping(LUNMappingCreationDescriptor d) throws RPCError, IOException {
        return create(a -> a.createLunMapping(hex(d.getVolumeRef()), hex(d.getMapRef()), d.getLun()), new LUNMappingRef(), new ReturnCodeWithRef());
    }

    public ReturnCode deleteLUNMapping(LUNMappingRef ref) throws RPCError, IOException {
        return apply(a -> a.deleteLunMapping(hex(ref)));
    }

    // ---------------------------------------------------------------- event log

    /** The stored range: starting = oldest sequence number, ending = newest + 1. */
    public MelExtent getMelExtent() throws RPCError, IOException {
        return read(a -> {
            MelExtent e = new MelExtent();
            e.setStartingSeqNum(a.firstSeq());
            e.setEndingSeqNum(a.nextSeq);
            return e;
        });
    }

    /** Entries from starting to ending sequence number (both included), oldest first. */
    public MelEntryList getMelEntries(MelExtent range) throws RPCError, IOException {
        return mel(range, false);
    }

    /** The critical entries from starting to ending sequence number (both included), oldest first. */
    public MelEntryList getCriticalMelEntries(MelExtent range) throws RPCError, IOException {
        return mel(range, true);
    }

    private MelEntryList mel(MelExtent range, boolean critical) throws RPCError, IOException {
        MelEntryList ret = new MelEntryList();
        ret.setEvents(read(a -> {
            List<MelEntry> es = new ArrayList<>();
            for (SimArray.Event e : a.events(range.getStartingSeqNum(), range.getEndingSeqNum(), critical)) {
                es.add(SimGraph.melEntry(e));
            }
            return es.toArray(new MelEntry[0]);
        }));
        return ret;
    }
}
