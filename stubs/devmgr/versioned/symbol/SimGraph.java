/* Stand-in for the array management protocol client library: builds the object graph of a simulated array. */
package devmgr.versioned.symbol;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import simarray.SimArray;

/** Turns the simulated array's state into the protocol's data holders (refs as 20-byte tokens). */
final class SimGraph {
    private SimGraph() {
    }

    static byte[] bytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x));
        }
        return sb.toString();
    }

    static String hex(SYMbolRef r) {
        return r == null || r.getRefToken() == null ? null : hex(r.getRefToken());
    }

    static UserAssignedLabel label(String s) {
        UserAssignedLabel l = new UserAssignedLabel();
        l.setValue(UnicodeTranslator.getBytes(s == null ? "" : s));
        return l;
    }

    static String text(UserAssignedLabel l) {
        return l == null || l.getValue() == null ? null : UnicodeTranslator.getString(l.getValue());
    }

    static SAIdentifier saId(SimArray a) {
        SAIdentifier id = new SAIdentifier();
        id.setWorldWideName(bytes(a.wwn));
        return id;
    }

    /** Firmware text "07.75.10.00" as the bytes 7, 75, 10, 0. */
    static byte[] firmware(String fw) {
        String[] parts = fw.split("\\.");
        byte[] b = new byte[parts.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(parts[i]);
        }
        return b;
    }

    static SAData saData(SimArray a) {
        SAData d = new SAData();
        d.setSaId(saId(a));
        d.setStorageArrayLabel(label(a.label));
        d.setFwVersion(firmware(a.firmware));
        d.setNvsramVersion(a.nvsram);
        d.setManagementClassName("simulated");
        return d;
    }

    private static VolumeUsageHint hint(int type, int segment, int readAhead) {
        VolumeUsageHint h = new VolumeUsageHint();
        h.setUsageHint(new VolumeUsageHintType(type));
        h.setSegmentSize(segment);
        h.setReadAhead(readAhead);
        return h;
    }

    static MelEntry melEntry(SimArray.Event e) {
        MelEntry m = new MelEntry();
        m.setSequenceNumber(e.seq);
        m.setTimeStamp(e.time / 1000L);
        m.setEventNumber(e.number);
        m.setCategory(e.category);
        m.setPriority(new MelPriority(e.priority));
        m.setComponentType(e.componentType);
        m.setComponentLocation(UnicodeTranslator.getBytes(e.location == null ? "" : e.location));
        m.setReportingController(e.controller);
        m.setAsc(e.asc);
        m.setAscq(e.ascq);
        return m;
    }

    static HostPort hostPort(SimArray.HostPort p) {
        HostPort hp = new HostPort();
        hp.setHostPortRef(new HostPortRef(bytes(p.ref)));
        hp.setHostRef(new HostRef(bytes(p.hostRef == null ? SimArray.DEFAULT_GROUP : p.hostRef)));
        hp.setLabel(label(p.label));
        SCSIInitiatorPortId id = new SCSIInitiatorPortId();
        id.setIoInterfaceType(new IOInterfaceType(p.type));
        HostPortName name = new HostPortName();
        if (p.type == SimArray.PORT_ISCSI) {
            IscsiName iqn = new IscsiName();
            iqn.setValue(p.address.getBytes(StandardCharsets.UTF_8));
            IscsiPortName ipn = new IscsiPortName();
            ipn.setInitiatorNodeName(iqn);
            id.setIscsiPortName(ipn);
            id.setPortName(new byte[0]);
            name.setValue(iqn.getValue());
        } else {
            byte[] addr = Convert.toBin(p.address, 8);
            id.setPortName(addr);
            SasPortName sas = new SasPortName();
            sas.setValue(addr);
            id.setSasPortName(sas);
            name.setValue(addr);
        }
        hp.setPortId(id);
        hp.setHostPortName(name);
        return hp;
    }

    static ObjectBundle bundle(SimArray a) {
        long now = System.currentTimeMillis();
        ObjectBundle b = new ObjectBundle();
        b.setConfigGeneration(a.configGeneration);

        StorageArray sa = new StorageArray();
        sa.setSaData(saData(a));
        sa.setSafeId(saId(a));
        List<PremiumFeature> fs = new ArrayList<>();
        for (SimArray.Feature f : a.features) {
            PremiumFeature pf = new PremiumFeature();
            pf.setFeatureId(new FeatureId(f.id));
            pf.setIsEnabled(f.enabled);
            pf.setIsCompliant(f.compliant);
            pf.setIsWithinLimits(f.withinLimits);
            fs.add(pf);
        }
        sa.setPremiumFeatures(fs.toArray(new PremiumFeature[0]));
        UserAssignedLabel[] types = new UserAssignedLabel[a.hostTypes.size()];
        for (int i = 0; i < types.length; i++) {
            types[i] = label(a.hostTypes.get(i));
        }
        sa.setHostType(types);
        AccessVolume av = new AccessVolume();
        av.setAccessVolumeRef(new AccessVolumeRef(bytes(a.accessVolumeRef)));
        sa.setAccessVolume(av);
        sa.setRemoteAccessID(bytes(a.remoteAccessId));
        sa.setUsageHints(new VolumeUsageHint[] {hint(1, 262144, 1), hint(2, 131072, 1), hint(3, 131072, 1)});
        sa.setCompatibility(new CompatibleFirmware[0]);
        b.setSa(sa);

        byte[] ipv4 = ipv4(a.key);
        List<Controller> cs = new ArrayList<>();
        for (SimArray.Controller c : a.controllers) {
            Controller x = new Controller();
            x.setControllerRef(new ControllerRef(bytes(c.ref)));
            x.setStatus(new ControllerStatus(c.status));
            x.setActive(c.active);
            x.setBoardID("SIM" + c.label);
            x.setSerialNumber(c.serial);
            List<IOInterfaceTypeData> ifs = new ArrayList<>();
            for (SimArray.Port p : c.ports) {
                IOInterfaceTypeData d = new IOInterfaceTypeData();
                d.setInterfaceType(new IOInterfaceType(p.type));
                if (p.type == SimArray.PORT_FC) {
                    FibreInterface fi = new FibreInterface();
                    fi.setInterfaceRef(new InterfaceRef(bytes(p.ref)));
                    fi.setNodeName(bytes(p.nodeName));
                    fi.setPortName(bytes(p.address));
                    d.setFibre(fi);
                } else {
                    IscsiInterface ii = new IscsiInterface();
                    ii.setInterfaceRef(new InterfaceRef(bytes(p.ref)));
                    IscsiName n = new IscsiName();
                    n.setValue(p.address.getBytes(StandardCharsets.UTF_8));
                    ii.setIqn(n);
                    d.setIscsi(ii);
                }
                ifs.add(d);
            }
            x.setHostInterfaces(ifs.toArray(new IOInterfaceTypeData[0]));
            NetInterfaceTypeData net = new NetInterfaceTypeData();
            EthernetInterface eth = new EthernetInterface();
            eth.setChannel(1);
            IpV4Address ip = new IpV4Address();
            ip.setValue(ipv4);
            eth.setIpv4Address(ip);
            net.setEthernet(eth);
            x.setNetInterfaces(new NetInterfaceTypeData[] {net});
            cs.add(x);
        }
        b.setController(cs.toArray(new Controller[0]));

        List<Tray> ts = new ArrayList<>();
        for (SimArray.Tray t : a.trays) {
            Tray x = new Tray();
            x.setTrayRef(new TrayRef(bytes(t.ref)));
            x.setTrayId(t.id);
            x.setSerialNumber(t.serial);
            x.setType(new TrayType(1));
            ts.add(x);
        }
        b.setTray(ts.toArray(new Tray[0]));

        List<Drive> ds = new ArrayList<>();
        for (SimArray.Drive d : a.drives) {
            Drive x = new Drive();
            x.setDriveRef(new DriveRef(bytes(d.ref)));
            Location loc = new Location();
            loc.setTrayRef(new TrayRef(bytes(d.trayRef)));
            loc.setSlot(d.slot);
            x.setPhysicalLocation(loc);
            x.setPhyDriveType(new PhysicalDriveType(d.type));
            x.setDriveMediaType(new DriveMediaType(d.media));
            x.setAvailable(d.isAvailable());
            x.setUsableCapacity(d.capacity);
            x.setCurrentVolumeGroupRef(new VolumeGroupRef(bytes(d.groupRef == null ? SimArray.DEFAULT_GROUP : d.groupRef)));
            x.setHotSpare(d.hotSpare);
            x.setSerialNumber(d.serial);
            x.setStatus(new DriveStatus(d.status));
            x.setSpindleSpeed(d.speed);
            ds.add(x);
        }
        b.setDrive(ds.toArray(new Drive[0]));

        List<VolumeGroup> gs = new ArrayList<>();
        List<FreeExtent> fes = new ArrayList<>();
        for (SimArray.VolumeGroup g : a.groups) {
            VolumeGroup x = new VolumeGroup();
            x.setVolumeGroupRef(new VolumeGroupRef(bytes(g.ref)));
            x.setLabel(label(g.label));
            x.setRaidLevel(new RAIDLevel(g.raid));
            x.setState(new VolumeGroupState(g.state));
            x.setTotalRaidedSpace(a.capacityOf(g));
            x.setUsedSpace(a.usedOf(g));
            gs.add(x);
            long free = a.freeOf(g);
            if (free > 0) {
                FreeExtent fe = new FreeExtent();
                fe.setFreeExtentRef(new FreeExtentRef(bytes(SimArray.freeExtentRef(g))));
                fe.setVolumeGroupRef(new VolumeGroupRef(bytes(g.ref)));
                fe.setRawCapacity(free);
                fes.add(fe);
            }
        }
        b.setVolumeGroup(gs.toArray(new VolumeGroup[0]));
        b.setFreeExtent(fes.toArray(new FreeExtent[0]));

        List<Volume> vs = new ArrayList<>();
        for (SimArray.Volume v : a.volumes) {
            Volume x = new Volume();
            x.setVolumeRef(new VolumeRef(bytes(v.ref)));
            x.setVolumeGroupRef(new VolumeGroupRef(bytes(v.groupRef)));
            x.setLabel(label(v.label));
            x.setWorldWideName(bytes(v.wwn));
            x.setCapacity(v.capacity);
            x.setRaidLevel(new RAIDLevel(a.group(v.groupRef).raid));
            x.setStatus(new VolumeStatus(v.status));
            x.setBlkSize(512);
            x.setSegmentSize(v.segmentSize);
            x.setCurrentManager(new ControllerRef(bytes(v.ownerRef)));
            vs.add(x);
        }
        b.setVolume(vs.toArray(new Volume[0]));

        HighLevelVolBundle hl = new HighLevelVolBundle();
        List<SnapshotVolume> ss = new ArrayList<>();
        for (SimArray.Snapshot s : a.snapshots) {
            SnapshotVolume x = new SnapshotVolume();
            x.setSnapshotRef(new SnapshotRef(bytes(s.ref)));
            x.setBaseVolume(new VolumeRef(bytes(s.baseRef)));
            x.setRepositoryVolume(new VolumeRef(bytes(s.repositoryRef)));
            x.setLabel(label(s.label));
            x.setWorldWideName(bytes(s.wwn));
            x.setStatus(new SnapshotStatus(s.status));
            x.setRepFullPolicy(new RepositoryFullPolicy(s.fullPolicy));
            x.setRepositoryFull(s.repositoryFull);
            ss.add(x);
        }
        hl.setSnapshotVol(ss.toArray(new SnapshotVolume[0]));
        hl.setMetadataVol(new MetadataVolume[0]);
        List<VolumeCopy> vcs = new ArrayList<>();
        for (SimArray.VolumeCopy c : a.copies) {
            VolumeCopy x = new VolumeCopy();
            x.setVolcopyRef(new VolumeCopyRef(bytes(c.ref)));
            x.setSourceVolume(new AbstractVolRef(bytes(c.sourceRef)));
            x.setTargetVolume(new AbstractVolRef(bytes(c.targetRef)));
            x.setCopyPriority(new VolumeCopyPriority(c.priority));
            x.setStatus(new VolumeCopyStatus(c.statusAt(now)));
            x.setIdleTargetWriteProt(c.targetWriteProtect);
            x.setCopyStartTime(c.startTime);
            x.setCopyCompleteTime(c.completeTimeAt(now));
            vcs.add(x);
        }
        hl.setVolumeCopy(vcs.toArray(new VolumeCopy[0]));
        List<MirrorProxyVolume> ms = new ArrayList<>();
        for (SimArray.Mirror m : a.mirrors) {
            MirrorProxyVolume x = new MirrorProxyVolume();
            x.setMirrorProxyRef(new MirrorProxyRef(bytes(m.ref)));
            x.setBaseVolume(new VolumeRef(bytes(m.volumeRef)));
            x.setRole(new MirrorProxyRole(m.role - 1));
            x.setRemoteVolWWN(bytes(m.remoteVolumeWwn));
            ms.add(x);
        }
        hl.setMirrorVol(ms.toArray(new MirrorProxyVolume[0]));
        b.setHighLevelVolBundle(hl);

        StoragePoolBundle sp = new StoragePoolBundle();
        List<Cluster> cls = new ArrayList<>();
        for (SimArray.HostGroup g : a.hostGroups) {
            Cluster x = new Cluster();
            x.setClusterRef(new ClusterRef(bytes(g.ref)));
            x.setLabel(label(g.label));
            cls.add(x);
        }
        sp.setCluster(cls.toArray(new Cluster[0]));
        List<Host> hs = new ArrayList<>();
        for (SimArray.Host h : a.hosts) {
            Host x = new Host();
            x.setHostRef(new HostRef(bytes(h.ref)));
            x.setClusterRef(new ClusterRef(bytes(h.groupRef == null ? SimArray.DEFAULT_GROUP : h.groupRef)));
            x.setLabel(label(h.label));
            x.setHostTypeIndex(h.typeIndex);
            hs.add(x);
        }
        sp.setHost(hs.toArray(new Host[0]));
        List<HostPort> hps = new ArrayList<>();
        for (SimArray.HostPort p : a.hostPorts) {
            if (p.hostRef != null) {
                hps.add(hostPort(p));
            }
        }
        sp.setHostPort(hps.toArray(new HostPort[0]));
        List<LUNMapping> lms = new ArrayList<>();
        for (SimArray.LunMapping m : a.mappings) {
            LUNMapping x = new LUNMapping();
            x.setLunMappingRef(new LUNMappingRef(bytes(m.ref)));
            x.setVolumeRef(new VolumeRef(bytes(m.volumeRef)));
            x.setMapRef(new SYMbolRef(bytes(m.targetRef)));
            x.setLun(m.lun);
            lms.add(x);
        }
        sp.setLunMapping(lms.toArray(new LUNMapping[0]));
        b.setStoragePoolBundle(sp);

        ComponentBundle cb = new ComponentBundle();
        cb.setBattery(new Battery[0]);
        cb.setEsm(new Esm[0]);
        cb.setFan(new Fan[0]);
        cb.setGbic(new Gbic[0]);
        cb.setHostBoard(new HostBoard[0]);
        cb.setMinihub(new Minihub[0]);
        cb.setPowerSupply(new PowerSupply[0]);
        cb.setSfp(new Sfp[0]);
        cb.setThermalSensor(new ThermalSensor[0]);
        cb.setUps(new Ups[0]);
        b.setComponentBundle(cb);
        b.setIoInterface(new IOInterfaceTypeData[0]);
        return b;
    }

    /** The address as 4 bytes when it is an IPv4 literal, else empty (no other address to report). */
    private static byte[] ipv4(String key) {
        String[] parts = key.split("\\.");
        if (parts.length == 4) {
            byte[] b = new byte[4];
            try {
                for (int i = 0; i < 4; i++) {
                    int v = Integer.parseInt(parts[i]);
                    if (v < 0 || v > 255) {
                        return new byte[0];
                    }
                    b[i] = (byte) v;
                }
                return b;
            } catch (NumberFormatException e) {
                return new byte[0];
            }
        }
        return new byte[0];
    }
}
