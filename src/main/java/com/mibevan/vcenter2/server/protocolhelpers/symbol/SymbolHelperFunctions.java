/*
 * Turns model objects and hex id strings into SYMbol descriptors, sends them to a storage array
 * and maps the replies back into model objects or exceptions. A return code of 1 is success; other
 * codes either go through throwTranslatedException, which picks the exception type, or become a
 * SanModelException that carries the decoded message. Calls take one of two paths: some put their
 * work in an FTSymbolCall whose doWork uses that call's ftclient, and others take a raw client
 * from clientFactory and return it with close in a finally block. Most calls first push the
 * password stored by setPasswordToUse into the client, so that setter must run before them.
 * deleteVolume and doControllerSwitchableAction retry once through the other controller when the
 * code is 13.
 */
package com.mibevan.vcenter2.server.protocolhelpers.symbol;

import com.mibevan.vcenter2.common.exceptions.ObjectNotAvailableException;
import com.mibevan.vcenter2.common.exceptions.SanModelException;
import com.mibevan.vcenter2.common.exceptions.TryAltControllerException;
import com.mibevan.vcenter2.common.model.DiskDrive;
import com.mibevan.vcenter2.common.model.FibreHbaPort;
import com.mibevan.vcenter2.common.model.HbaPort;
import com.mibevan.vcenter2.common.model.Host;
import com.mibevan.vcenter2.common.model.HostGroup;
import com.mibevan.vcenter2.common.model.IScsiHbaPort;
import com.mibevan.vcenter2.common.model.RaidLevel;
import com.mibevan.vcenter2.common.model.RemoteArrayData;
import com.mibevan.vcenter2.common.model.SasHbaPort;
import com.mibevan.vcenter2.common.model.SnapShotStatus;
import com.mibevan.vcenter2.common.model.Snapshot;
import com.mibevan.vcenter2.common.model.VolumeCopyStatus;
import com.mibevan.vcenter2.common.model.VolumeGroupCandidate;
import com.mibevan.vcenter2.server.ByteUtils;

import devmgr.versioned.jrpc.RPCError;
import devmgr.versioned.symbol.AbstractVolRef;
import devmgr.versioned.symbol.AuthMethodTypeData;
import devmgr.versioned.symbol.AuthenticationBundle;
import devmgr.versioned.symbol.AuthenticationMethod;
import devmgr.versioned.symbol.CandidateSelectionType;
import devmgr.versioned.symbol.CandidateSelectionTypeData;
import devmgr.versioned.symbol.ClusterRef;
import devmgr.versioned.symbol.ConsistencyGroupRef;
import devmgr.versioned.symbol.Convert;
import devmgr.versioned.symbol.DriveMediaType;
import devmgr.versioned.symbol.DriveRef;
import devmgr.versioned.symbol.DriveRefList;
import devmgr.versioned.symbol.EncryptedPassword;
import devmgr.versioned.symbol.FreeExtent;
import devmgr.versioned.symbol.HostChangeableProperties;
import devmgr.versioned.symbol.HostCreationDescriptor;
import devmgr.versioned.symbol.HostPort;
import devmgr.versioned.symbol.HostPortCreateDescriptor;
import devmgr.versioned.symbol.HostPortMutableProperties;
import devmgr.versioned.symbol.HostRef;
import devmgr.versioned.symbol.IOInterfaceType;
import devmgr.versioned.symbol.InitiatorChangeableProperties;
import devmgr.versioned.symbol.InitiatorCreationDescriptor;
import devmgr.versioned.symbol.InstanceReturned;
import devmgr.versioned.symbol.IscsiName;
import devmgr.versioned.symbol.LUNMappingCreationDescriptor;
import devmgr.versioned.symbol.LUNMappingRef;
import devmgr.versioned.symbol.LegacyVolRef;
import devmgr.versioned.symbol.MelEntry;
import devmgr.versioned.symbol.MelEntryList;
import devmgr.versioned.symbol.MelExtent;
import devmgr.versioned.symbol.MirrorCreationDescriptor;
import devmgr.versioned.symbol.MirrorProxyRef;
import devmgr.versioned.symbol.MirrorProxyRole;
import devmgr.versioned.symbol.MirrorProxyWriteMode;
import devmgr.versioned.symbol.MirrorRoleChangeDescriptor;
import devmgr.versioned.symbol.MirrorSyncPriority;
import devmgr.versioned.symbol.ObjectBundle;
import devmgr.versioned.symbol.PhysicalDriveType;
import devmgr.versioned.symbol.RAIDLevel;
import devmgr.versioned.symbol.RemoteMirrorAuthenticator;
import devmgr.versioned.symbol.RepositoryFullPolicy;
import devmgr.versioned.symbol.ReturnCode;
import devmgr.versioned.symbol.ReturnCodeWithRef;
import devmgr.versioned.symbol.SCSIInitiatorPortId;
import devmgr.versioned.symbol.SYMbolAPIClientV1;
import devmgr.versioned.symbol.SYMbolRef;
import devmgr.versioned.symbol.SYMbolRefPair;
import devmgr.versioned.symbol.SYMbolRefWithUAL;
import devmgr.versioned.symbol.ScsiNodeName;
import devmgr.versioned.symbol.SecurityType;
import devmgr.versioned.symbol.SnapshotCreationDescriptor;
import devmgr.versioned.symbol.SnapshotParamsUpdateDescriptor;
import devmgr.versioned.symbol.SnapshotRef;
import devmgr.versioned.symbol.SnapshotVolume;
import devmgr.versioned.symbol.UnconfiguredInitiatorsReturned;
import devmgr.versioned.symbol.UnicodeTranslator;
import devmgr.versioned.symbol.UnlabeledHostPorts;
import devmgr.versioned.symbol.UserAssignedLabel;
import devmgr.versioned.symbol.Volume;
import devmgr.versioned.symbol.VolumeActionProgress;
import devmgr.versioned.symbol.VolumeCandidate;
import devmgr.versioned.symbol.VolumeCandidateList;
import devmgr.versioned.symbol.VolumeCandidateRequest;
import devmgr.versioned.symbol.VolumeCopyCreationDescriptor;
import devmgr.versioned.symbol.VolumeCopyParamsUpdateDescriptor;
import devmgr.versioned.symbol.VolumeCopyPriority;
import devmgr.versioned.symbol.VolumeCopyRef;
import devmgr.versioned.symbol.VolumeCreationDescriptor;
import devmgr.versioned.symbol.VolumeDeletionDescriptor;
import devmgr.versioned.symbol.VolumeGroup;
import devmgr.versioned.symbol.VolumeGroupCreationDescriptor;
import devmgr.versioned.symbol.VolumeGroupRef;
import devmgr.versioned.symbol.VolumeLabelUpdateDescriptor;
import devmgr.versioned.symbol.VolumeRef;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 *  managing volumes and other associated objects. 
 **/
public class SymbolHelperFunctions  {

  // IO interface types of host ports
  public final static IOInterfaceType PortTypeFibre = new IOInterfaceType(2);
  /**
   * addHostPort compares its type argument with these constants using equals. The interface type
   * numbers match the ones the port-creation methods put on their descriptors.
   */
  public final static IOInterfaceType PortTypeSas = new IOInterfaceType(4);
  public final static IOInterfaceType PortTypeIScsi = new IOInterfaceType(5);

    /**
     * This is the constructor's logger. putPasswordInConObject and createVolumeGroup log to it at
     * INFO.
     */
    Logger debugLog;
    /**
     * Every client comes from this factory. Each raw client taken here is handed back through
     * clientFactory.close, usually in a finally block.
     */
    private SymClientFactory clientFactory;

    /**
     * utf16 decodes labels read back from the object graph, utf16be encodes outgoing labels, and
     * utf8 decodes iSCSI names.
     */
    static Charset utf8;
    static Charset utf16;
    static Charset utf16be;
    /**
     * Only setPasswordToUse writes this field, and it stays null until that setter runs. It is
     * read each time a client is given credentials through Utility.setClientPassword.
     */
    private String password;

    /**
     * This 20-byte array is fixed at class load. getDefaultGroupId returns its hex form, and
     * addHost uses it as the cluster ref when no host group is given.
     */
    private static final byte[] defaultGroupRefId;

    static {
	// All three are standard charsets that every Java runtime must support, so forName does not
	// fail here.
	utf8 = Charset.forName("UTF-8");
	utf16 = Charset.forName("UTF-16");
	utf16be = Charset.forName("UTF-16BE");
	defaultGroupRefId = new byte[20];

    }


    /**
     * Creates an instance of SymbolHelperFunctions
     * @param client the factory supplying the SYMbol clients
     * @param log the logger for debug output
     */
    public SymbolHelperFunctions(SymClientFactory client, Logger log) {
	debugLog = log;
	clientFactory = client;
    }

    public SymClientFactory getSymClient() {
	return clientFactory;
    }


    /**
     * Builds a descriptor for one volume on exactly the given drives, using selection type 1,
     * which sends no drive list and so relies on the candidate matching alone. It sets the volume
     * group label but not the volume label. reallyCreateVolume later finds the new volume by
     * vcd.getLabel(), so that label must be set before the descriptor goes to createVolume. Every
     * throwable is wrapped, including a SanModelException from the candidate search.
     */
    public VolumeCreationDescriptor makeSimpleVolumeDiscriptorsForPoolCreation(List<DiskDrive> drives,RaidLevel l,String vgLabel) throws SanModelException {
	VolumeCreationDescriptor vcd = new VolumeCreationDescriptor();
	try {
	    VolumeCandidate vCand = makeSingleManualVolumeRequest(drives,l,1);
	    vcd.setCandidate(vCand);
	    // The capacity is half of one less than the usable size, using integer division on longs.
	    // For example, a usable size of 1001 gives (1001-1)/2 = 500.
	    vcd.setCapacity((vCand.getUsableSize()-1)/2L);
	    vcd.setNoMapping(true);
	    vcd.setReadAhead(0);
	    vcd.setSegmentSize(0);
	    vcd.setWriteZeros(false);
	    vcd.setVolumeGroupLabel(makeUserAssignedLabel(vgLabel));
	    return vcd;
	}
	catch (Throwable t) {
	    throw new SanModelException(t);
	}
    }


    /**
     * The password comes from the argument here, not from the password field.
     */
    public Volume createVolume(final String symbolPassword, 
			       final VolumeCreationDescriptor vcd) throws SanModelException {
	FTSymbolCall<Volume> call = new FTSymbolCall<Volume>(clientFactory) {
		public Volume doWork() throws Exception {
		    return reallyCreateVolume(ftclient,symbolPassword,vcd);
		}
	    };
	return call.doCall();
    }

    /**
     * After the create call succeeds, it reads the whole object graph and returns the first volume
     * whose label equals the descriptor's label, ignoring case. Because of that, an existing
     * volume whose label differs only in case may be returned instead of the new one.
     */
    public Volume reallyCreateVolume(SYMbolAPIClientV1 client, String symbolPassword, VolumeCreationDescriptor vcd) throws Exception {
	Volume ret = null;
	Utility.setClientPassword(symbolPassword,client);
	ReturnCode res = client.createVolume(vcd);
	// Codes 5 and 13 become TryAltControllerException, code 29 becomes SecurityException, and any
	// other code becomes SanModelException.
	if(res.getValue() != 1) {
	    throwTranslatedException(res);
	}

	ObjectBundle graph = client.getObjectGraph();
	Volume[] vs = graph.getVolume();
	// When there is no byte-order mark, UTF-16 decoding reads big-endian, which matches how
	// makeUserAssignedLabel encodes labels.
	String vcdLabel = new String(vcd.getLabel().getValue(),utf16);
	for(Volume g : vs) {
	    String label = new String(g.getLabel().getValue(),utf16);
	    if(vcdLabel.equalsIgnoreCase(label)) {
		ret = g;
		break;
	    }
	}
	// The create call returned 1, but no volume in the refreshed graph carries the requested
	// label.
	if(ret == null) {
	    throw new ObjectNotAvailableException("Volume was created but is not available");
	}
	return ret;
    }





    /**
     * Status values 1 to 4 map to active, failed, disabled and offline, and any other value maps
     * to unknown. The total size is the base volume's capacity, not the repository's. If the base
     * volume is missing from the graph, findVolume returns null and reading its capacity throws
     * NullPointerException.
     */
    public static Snapshot makeSnapFromSymSnap(SnapshotVolume snap,ObjectBundle graph) {
	String id = ByteUtils.getHexString(snap.getSnapshotRef().getRefToken());
	String name = UnicodeTranslator.getString(snap.getLabel().getValue());
	String wwn = ByteUtils.getHexString(snap.getWorldWideName());
	SnapShotStatus status = null;
	switch(snap.getStatus().getValue()) {
	case 1: 
	    status = SnapShotStatus.active;
	    break;
	case 2: 
	    status = SnapShotStatus.failed;
	    break;
	case 3: 
	    status = SnapShotStatus.disabled;
	    break;
	case 4: 
	    status = SnapShotStatus.offline;
	    break;
	default:
	    status = SnapShotStatus.unknown;
	    break;
	}

	Snapshot x = new Snapshot(id,status,name,wwn);
	Volume base = findVolume(graph, snap.getBaseVolume());
	x.setTotalSizeInBytes(base.getCapacity());
	return x;
	
    }

    /**
     * A null ref returns every snapshot in the bundle. Otherwise it keeps only the snapshots whose
     * base-volume token equals the ref's token byte for byte.
     */
    public List<Snapshot> getSnapshots(ObjectBundle bundle,AbstractVolRef ref)  {
	List<Snapshot> ret = new ArrayList<Snapshot>();
	SnapshotVolume[] snapshots = bundle.getHighLevelVolBundle().getSnapshotVol();
	for (SnapshotVolume snap : snapshots) {
	    if(ref != null && !Arrays.equals(ref.getRefToken(),snap.getBaseVolume().getRefToken())) {
		continue;
	    }
	    Snapshot x = makeSnapFromSymSnap(snap,bundle);
	    ret.add(x);
	}
	return ret;
    }

	


    /**
     * Finds space in two steps. First it takes the first free extent in the group whose raw
     * capacity is at least size. It takes the first fit, not the smallest. Then it looks for the
     * volume candidate whose free-extent ref has the same hex form as that extent. The snapshot is
     * created with repository capacity size and repository-full policy 2, using the password
     * field.
     */
    private void doSnapCreate(SYMbolAPIClientV1 client,VolumeGroupRef groupToUse,long size,AbstractVolRef volToUse,String repLabel,String snapLabel) throws Exception {
	ObjectBundle graph = client.getObjectGraph();
	FreeExtent extentToUse = null;
	for(FreeExtent extent: graph.getFreeExtent()) {
	    VolumeGroupRef volumeGroupRef = extent.getVolumeGroupRef();
	    // Extents that belong to no volume group return a null ref and are skipped before the
	    // token comparison.
	    if(volumeGroupRef != null && Arrays.equals(volumeGroupRef.getRefToken(),groupToUse.getRefToken()) && size <= extent.getRawCapacity()) {
		extentToUse = extent;
		break;
	    }
	}
	if(extentToUse == null) {
	    throw new SanModelException("Unable to find free space");
	}
	String extRef = ByteUtils.getHexString(extentToUse.getFreeExtentRef().getRefToken());

	VolumeCandidate candToUse = null;
	// findFreeExtentCandidate opens and closes its own raw client with fixed request settings. It
	// does not use the client passed in here.
	VolumeCandidate[] candidates = findFreeExtentCandidate(null);
	for(VolumeCandidate cand : candidates) {
	    String candRef = ByteUtils.getHexString(cand.getFreeExtentRef().getRefToken());
	    if(candRef.equals(extRef)) {
		candToUse = cand;
		break;
	    }
	}

	if(candToUse == null) {
	    throw new SanModelException("Unable to find free space");
	}

	SnapshotCreationDescriptor desc = new SnapshotCreationDescriptor();
	
	desc.setBaseVolume(volToUse);
	desc.setNoMapping(true);
	desc.setRepositoryCapacity(size);
	desc.setRepFullPolicy(new RepositoryFullPolicy(2));
	desc.setRepositoryLabel(makeUserAssignedLabel(repLabel));
	desc.setSnapshotLabel(makeUserAssignedLabel(snapLabel));
	desc.setCandidate(candToUse);
	
	Utility.setClientPassword(password,client);
	ReturnCode ret = client.createSnapshot(desc);
	// throwTranslatedException returns normally on code 1, so the result needs no check first.
	throwTranslatedException(ret);
    }




    /**
     * A failure to set the password is logged at INFO and swallowed, so the following SYMbol call
     * still runs without it.
     */
    private void putPasswordInConObject(SYMbolAPIClientV1 client) {
	try {
	    Utility.setClientPassword(password,client);
	}
	catch (Exception ex) {
	    debugLog.log(Level.INFO,"Error setting password",ex);
	}
	
    }

    /**
     * This overload keeps the volume group even when it deletes the group's last volume.
     */
    public void deleteVolume(String id) throws SanModelException {
	deleteVolume(id,false);
    }

    /**
     * Matches the snapshot by its exact, case-sensitive label. If no snapshot has that label, it
     * returns without doing anything. The overload that takes a SnapshotRef instead goes through
     * doControllerSwitchableAction.
     */
    public void deleteSnap(final String name) throws SanModelException {
	FTSymbolCall<Void> call = new FTSymbolCall<Void>(clientFactory) {
		public Void doWork() throws Exception {
		    deleteSnap(ftclient,name);
		    return null;
		}
	    };
	call.doCall();
	
    }

    private void deleteSnap(SYMbolAPIClientV1 client,String name) throws Exception {
	ObjectBundle graph = client.getObjectGraph();
	SnapshotVolume snapToUse = null;
	for (SnapshotVolume snap : graph.getHighLevelVolBundle().getSnapshotVol()) {
	    String label =  UnicodeTranslator.getString(snap.getLabel().getValue());
	    if(label.equals(name)) {
		snapToUse = snap;
		break;
	    }
	}
	if(snapToUse != null) {
	    SnapshotRef snapRef = snapToUse.getSnapshotRef();
	    putPasswordInConObject(client);
	    ReturnCode ret = client.deleteSnapshot(snapRef);
	    throwTranslatedException(ret);
	}
    }

    public void recreateSnap(final SnapshotRef ref) throws SanModelException {
	FTSymbolCall<Void> call = new FTSymbolCall<Void>(clientFactory) {
		public Void doWork() throws Exception {
		    recreateSnap(ftclient,ref);
		    return null;
		}
	    };
	call.doCall();
    }

    /**
     * Reuses repository-full policy 2, the same value doSnapCreate sets when it creates a
     * snapshot.
     */
    private void recreateSnap(SYMbolAPIClientV1 client,SnapshotRef ref) throws Exception {
	putPasswordInConObject(client);
	SnapshotParamsUpdateDescriptor desc = new SnapshotParamsUpdateDescriptor();
	desc.setSnapRef(ref);
	desc.setRepFullPolicy(new RepositoryFullPolicy(2));
	ReturnCode ret = client.recreateSnapshot(desc);
	if(ret.getValue() != 1) {
	    throwTranslatedException(ret);
	}

    }


    
    private void doRoleChange(SYMbolAPIClientV1 client, MirrorRoleChangeDescriptor desc) throws Exception {
	com.mibevan.vcenter2.server.protocolhelpers.symbol.Utility.setClientPassword(password,client);
	ReturnCode ret = client.roleChange(desc);
	if(ret.getValue() != 1) {
	    throwTranslatedException(ret);
	}    
    }



    /**
     * The role integer goes straight into MirrorProxyRole without a range check. The change is
     * always sent with forced set to true.
     */
    public void changeMirrorRole(final MirrorProxyRef ref,final int role) throws SanModelException {
	final MirrorRoleChangeDescriptor desc = new MirrorRoleChangeDescriptor();
	desc.setMirrorProxy(ref);
	desc.setToRole(new MirrorProxyRole(role));
	desc.setForced(true);
	FTSymbolCall<Void> call = new FTSymbolCall<Void>(clientFactory) {
		public Void doWork() throws Exception {
		    doRoleChange(ftclient, desc);
		    return null;
		}
	    };
	call.doCall();       
    }


    /**
     * The source volume comes from its hex id and the remote volume and node from their hex WWNs.
     * Auto-resync is turned on and the sync priority is 2. The remote password digest is derived
     * from targetWwn together with remData, and the cfgGen comes from the same remData.
     */
    private void doCreateMirror(SYMbolAPIClientV1 client,String sourceVolId,String targetWwn,RemoteArrayData remData,int mode) throws RPCError, SanModelException, IOException {
	MirrorCreationDescriptor desc = new MirrorCreationDescriptor();

	AbstractVolRef sourceVolumeRef = new AbstractVolRef();
	sourceVolumeRef.setRefToken(ByteUtils.hexStringToByteArray(sourceVolId));
	desc.setBaseVolume(sourceVolumeRef);

	desc.setAutoResyncFlag(true);
	MirrorProxyWriteMode mpWriteMode = new MirrorProxyWriteMode();
	// The caller's mode 2 maps to write mode 2 and mode 3 maps to 0. Any other value, such as 1 or
	// 7, maps to 1.
	switch(mode) {
	case 2:
	    mpWriteMode.setValue(2);
	    break;
	case 3:
	    mpWriteMode.setValue(0);
	    break;
	default:
	    mpWriteMode.setValue(1);
	    break;
	}
	desc.setWriteMode(mpWriteMode);
	desc.setSyncPriority(new MirrorSyncPriority(2));
	desc.setRemoteVolWWN(ByteUtils.hexStringToByteArray(targetWwn));
	ConsistencyGroupRef grpRef = new ConsistencyGroupRef();
	grpRef.setRefToken(new byte [] {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0});
	desc.setConsistencyGroupRef(grpRef);
	desc.setRemoteNodeWWN(ByteUtils.hexStringToByteArray(remData.getRemoteNodeWwn()));
	byte[] digest = Utility.setRemoteArrayPassword(targetWwn, remData);
	RemoteMirrorAuthenticator remPass = new RemoteMirrorAuthenticator();
	remPass.setDigest(digest);
	remPass.setCfgGen(remData.getCfgGen());
	desc.setRemotePassword(remPass);
	com.mibevan.vcenter2.server.protocolhelpers.symbol.Utility.setClientPassword(password,client);

	ReturnCode result = client.createMirror(desc);
	if(result.getValue() != 1) {
	    throwTranslatedException(result);
	}
    }




    public void createMirror(final String sourceVolId,final String targetWwn,final RemoteArrayData remData,final int mode) throws SanModelException {
	FTSymbolCall<Void> call = new FTSymbolCall<Void>(clientFactory) {
		public Void doWork() throws Exception {
		    doCreateMirror(ftclient, sourceVolId,targetWwn,remData,mode);
		    return null;
		}
	    };
	call.doCall();               	
    }




    
    /**
     * Converts the hex id into a VolumeRef token and runs the delete through FTSymbolCall.
     */
    public void deleteVolume(String id,boolean deleteGroupOnLastVol) throws SanModelException {
	VolumeRef ref = new VolumeRef();
	ref.setRefToken(ByteUtils.hexStringToByteArray(id));
	deleteVolume(ref,deleteGroupOnLastVol);
    }



    public void deleteVolume(final VolumeRef ref,final boolean deleteGroupOnLastVol) throws SanModelException {
	FTSymbolCall<Void> call = new FTSymbolCall<Void>(clientFactory) {
		public Void doWork() throws Exception {
		    deleteVolume(ftclient,ref,deleteGroupOnLastVol);
		    return null;
		}
	    };
	call.doCall();       

    }




    /**
     * If the first attempt returns code 13, this method closes the caller's client, connects to
     * the other controller, retries once, and closes that new client as well. After a 13, the
     * client the caller passed in has already been closed here. A retry that fails still reaches
     * the final check, so a second 13 becomes TryAltControllerException.
     */
    public void deleteVolume(SYMbolAPIClientV1 rawClient, VolumeRef ref,final boolean deleteGroupOnLastVol) throws Exception {
	putPasswordInConObject(rawClient);
	VolumeDeletionDescriptor desc = new VolumeDeletionDescriptor();
	desc.setDeleteGroupOnLastVolDeletion(deleteGroupOnLastVol);
	desc.setVolumeRef(ref);
	ReturnCode res = rawClient.deleteVolumeFromGroup(desc);

	if (res.getValue() == 13) {
	    clientFactory.close(rawClient);
	    rawClient = clientFactory.connectToOtherController(rawClient);
	    try {
		putPasswordInConObject(rawClient);
		res = rawClient.deleteVolumeFromGroup(desc);
	    }
	    finally {
		clientFactory.close(rawClient);
	    }
	}

	// This check covers both the first result and the retried result.
	if (res.getValue() != 1) {
	    throwTranslatedException(res);
	}
    }

	

    /**
     * Opens one raw client, with a 60 second timeout, only to read the object graph. Each matching
     * volume is deleted through deleteVolume(VolumeRef,false), which gets its own client. If any
     * deletion throws, the loop stops, the error is wrapped, and the group is not deleted. Once
     * the first client is closed, deleteVolumeGroup removes the group using another client.
     */
    public void deleteVolumeGroupAndAllVolumes(String volGroupId) throws SanModelException {
	VolumeGroupRef ref = new VolumeGroupRef();
	ref.setRefToken(ByteUtils.hexStringToByteArray(volGroupId));
	SYMbolAPIClientV1 rawClient = clientFactory.getRawClient();
	// If setting the timeout fails, the error is logged at SEVERE to the class logger rather than
	// debugLog, and the method continues.
	try { rawClient.setTimeout(60); }
	catch (IOException ex) {
	    Logger.getLogger(SymbolHelperFunctions.class.getName()).log(Level.SEVERE,null,ex);
	}
	try {
	    Volume[] vols = rawClient.getObjectGraph().getVolume();
	    for (Volume v : vols) {
		// The flag is passed as false so the group stays in place until deleteVolumeGroup deletes
		// it explicitly.
		if (Arrays.equals(v.getVolumeGroupRef().getRefToken(),ref.getRefToken())) {
		    deleteVolume(v.getVolumeRef(),false);
		}
	    }
	}
	catch (Exception e) {
	    throw new SanModelException(e);
	}
	finally {
	    clientFactory.close(rawClient);
	}

	deleteVolumeGroup(ref);

    }

    /**
     * A SanModelException from the return-code check passes through unchanged. Any other exception
     * is wrapped.
     */
    private void deleteVolumeGroup(VolumeGroupRef ref)  throws SanModelException {
	SYMbolAPIClientV1 rawClient = clientFactory.getRawClient();
	try {
	    putPasswordInConObject(rawClient);
	    ReturnCode res = rawClient.deleteVolumeGroup(ref);
	    if(res.getValue() != 1) {
		throwTranslatedException(res);
	    }
	}
	catch(SanModelException e) {
	    throw e;
	}
	catch (Exception ex) {
	    throw new SanModelException(ex);
	}
	finally {
	    clientFactory.close(rawClient);
	}
    }
	




    /**
     * Encodes the name as UTF-16BE with no byte-order mark, so "ab" becomes the four bytes 00 61
     * 00 62. A null name throws NullPointerException.
     */
    public static UserAssignedLabel makeUserAssignedLabel(String name) {
	UserAssignedLabel userAssignedLabel = new UserAssignedLabel();
	byte[] nameBytes = name.getBytes(utf16be);
	userAssignedLabel.setValue(nameBytes);
	return userAssignedLabel;
    }


    /**
     * Selection type 2 makes makeSingleManualVolumeRequest send the explicit drive list. That call
     * uses a second raw client while this one is still open. After a successful create, the group
     * is found by rereading the graph and comparing labels without regard to case. The client
     * opened here is closed on every path.
     */
    public VolumeGroup createVolumeGroup(VolumeGroupCandidate cand) throws SanModelException {
	SYMbolAPIClientV1 rawClient = clientFactory.getRawClient();
	putPasswordInConObject(rawClient);
	VolumeGroup ret = null;
	VolumeGroupCreationDescriptor vcd = new VolumeGroupCreationDescriptor();
	try {
	    VolumeCandidate volcand = makeSingleManualVolumeRequest(cand.getDrives(), cand.getRaid(),2);
	    vcd.setCandidate(volcand);
	    // Encoded as UTF-16 big-endian with no byte-order mark; decoding with the UTF-16 charset
	    // takes big-endian when no mark is present.
	    byte[] userLabel = cand.getName().getBytes(utf16be);
	    UserAssignedLabel ual = new UserAssignedLabel();
	    ual.setValue(userLabel);
	    vcd.setLabel(ual);
	    ReturnCode rc = rawClient.createVolumeGroup(vcd);
	    int returnCode = rc.getValue();
	    if(returnCode != 1) {
		throwTranslatedException(rc);
	    }  

	    ObjectBundle graph = rawClient.getObjectGraph();
	    VolumeGroup[] vgs = graph.getVolumeGroup();
	    for(VolumeGroup g : vgs) {
		String label = new String(g.getLabel().getValue(),utf16);
		if(cand.getName().equalsIgnoreCase(label)) {
		    ret = g;
		    break;
		}
	    }
	    if(ret == null) {
		throw new ObjectNotAvailableException("Group was created but is not available");
	    }
	    return ret;
	}
	catch (SanModelException e) {
	    throw e;
	}
	catch (Exception ex) {
	    // Only exceptions that are not SanModelException reach here. They are logged, then
	    // wrapped.
	    debugLog.log(Level.INFO,"Inner exception on create volume group",ex);
	    throw new SanModelException(ex);
	}
	finally {
	    clientFactory.close(rawClient);
	}
    }

    /**
     * Asks the array for volume candidates and returns the one built from exactly the given
     * drives. The caller's list is sorted in place. A match needs the hex strings of the
     * candidate's drive refs, once sorted as strings, to equal the drive ids sorted the same way,
     * element by element. It throws when the array returns no candidates or when none of
     * them match. The client is always closed.
     */
    public VolumeCandidate makeSingleManualVolumeRequest(List<DiskDrive> drives,RaidLevel raid,int selType) throws SanModelException, RPCError, IOException {
	VolumeCandidate ret = null;
	SYMbolAPIClientV1 rawClient = clientFactory.getRawClient();
	try {
	    putPasswordInConObject(rawClient);
	    // This ordering only affects the order of the drive refs sent in the request. Matching
	    // below uses a separate list of ids sorted as strings.
	    Comparator driveSorter = new Comparator<DiskDrive>() {
		    public int compare(DiskDrive o1, DiskDrive o2) {
			return o1.compareTo(o2);
		    }
		};


	    Collections.sort(drives,driveSorter);
	    
	    VolumeCandidateRequest vcr = new VolumeCandidateRequest();
	    CandidateSelectionTypeData st = new CandidateSelectionTypeData();
	    st.setCandidateSelectionType(new CandidateSelectionType(selType));
	    DriveRefList driveRefList = new DriveRefList();
	    DriveRef[] refs  = new DriveRef[drives.size()];
	    for(int i = 0; i < refs.length; i++) {
		refs[i] = new DriveRef();
		String id = drives.get(i).getId();
		byte[] b = ByteUtils.hexStringToByteArray(id);
		refs[i].setRefToken(b);
	    }
	    // Only selection type 2 sends the drive list and drive and media type 0. With any other
	    // type the request names no drives, so the comparison below is the only thing that ties a
	    // candidate to these drives.
	    if(selType == 2) {
		driveRefList.setDriveRef(refs);
		st.setDriveRefList(driveRefList);
		vcr.setPhyDriveType(new PhysicalDriveType(0));
		vcr.setDriveMediaType(new DriveMediaType(0));
	    }
	    
	    vcr.setCandidateSelectionType(st);
	    // ConversionUtils turns the model's RAID level into the integer that RAIDLevel expects.
	    int rlNum = ConversionUtils.convertRaidLevel(raid);
	    RAIDLevel rl = new RAIDLevel(rlNum);
	    vcr.setRaidLevel(rl);
	    vcr.setSecurityType(new SecurityType(1));

	    VolumeCandidateList cands = rawClient.getVolumeCandidates(vcr);
	    int returnCode = cands.getReturnCode().getValue();
	    if (returnCode != 1) {
		throwTranslatedException(cands.getReturnCode());
	    }
	    VolumeCandidate[] safeList = cands.getVolumeCandidate();
	    if (safeList == null || safeList.length == 0) {
		throw new SanModelException("Invalid Configuration");
	    }
	    List<String> driveIds = new ArrayList<String>();
	    for(DiskDrive d : drives) {
		driveIds.add(d.getId());
	    }
	    // Sorting both sides as strings makes the comparison independent of the order the array
	    // reports drives in. The comparison uses String.equals, so the ids must be in exactly the
	    // hex form that getHexString produces.
	    Collections.sort(driveIds);
	    
	    for (VolumeCandidate vc : safeList) {
		
		// candidates with the requested drive count are compared drive by drive
		if (refs.length == vc.getDriveCount()) {
		    List<String> candRefs = new ArrayList<String>();
		    DriveRefList driveRefList1 = vc.getDriveRefList();
		    DriveRef[] candRawList = driveRefList1.getDriveRef();
		    for(DriveRef ref: candRawList) {
			candRefs.add(ByteUtils.getHexString(ref.getRefToken()));
		    }
		    Collections.sort(candRefs);
		    boolean match = true;
		    // For example, ids [B, A] sort to [A, B], and a candidate reporting [B, A] also sorts
		    // to [A, B], so it matches. A candidate with the same count that differs in one drive
		    // fails at that position. Candidates whose drive count differs never reach this loop,
		    // so the indexes stay within driveIds.
		    for(int i = 0; i < candRefs.size(); i++) {
			String s1 = candRefs.get(i);
			String s2 = driveIds.get(i);
			if(!s1.equals(s2)) {
			    match = false;
			    break;
			}
		    }
		    if (match) {
			ret = vc;
			break;
		    }
		}
	    }
	}
	finally {
	    clientFactory.close(rawClient);
	}

	// This is checked after the client is closed. It fails when the array offered candidates but
	// none of them used exactly these drives.
	if (ret == null) {
	    throw new SanModelException("Unable to map to volume");
	}
	return ret;
    }
	

    /**
     * Sends a fixed request: selection type 1, RAID level -1, drive and media type 0 and security
     * type 1. A non-1 code throws. Otherwise the candidate array is returned as the array sent it,
     * without a check for null or empty, and doSnapCreate iterates it directly.
     */
    public VolumeCandidate[] findFreeExtentCandidate(RaidLevel rl) throws SanModelException, RPCError, IOException {
	SYMbolAPIClientV1 client = clientFactory.getRawClient();
	VolumeCandidate[] safeList;
	try {
	    VolumeCandidateRequest vcr = new VolumeCandidateRequest();
	    CandidateSelectionTypeData st = new CandidateSelectionTypeData();
	    st.setCandidateSelectionType(new CandidateSelectionType(1));
	    
	    vcr.setCandidateSelectionType(st);
	    vcr.setPhyDriveType(new PhysicalDriveType(0));
	    vcr.setDriveMediaType(new DriveMediaType(0));
	    vcr.setSecurityType(new SecurityType(1));
	    RAIDLevel srl = new RAIDLevel(-1);
	    vcr.setRaidLevel(srl);

	    VolumeCandidateList cands = client.getVolumeCandidates(vcr);
	    int returnCode = cands.getReturnCode().getValue();
	    if (returnCode != 1) {
		throwTranslatedException(cands.getReturnCode());
	    }
	    safeList = cands.getVolumeCandidate();

	}
	finally {
	    clientFactory.close(client);
	} 
	return safeList;
   }


    public void setPasswordToUse(String passwd) {
	password = passwd;
    }

    /**
     * Creates a cluster with the given label and returns the hex form of the ref the array
     * returns. SanModelException passes through unchanged, and other exceptions are wrapped.
     */
    public String addHostGroup(String name) throws SanModelException {
	SYMbolRef retRef;
	SYMbolAPIClientV1 client = clientFactory.getRawClient();
	try {
	    putPasswordInConObject(client);
	    ReturnCodeWithRef ret = client.createCluster(makeUserAssignedLabel(name));
	    if(ret.getReturnCode().getValue() != 1) {
		throwTranslatedException(ret.getReturnCode());
	    }
	    retRef = ret.getRef();
	}
	catch(SanModelException e) {
	    throw e;
	}
	catch (Exception ex) {
	    throw new SanModelException("error adding host group",ex);
	}
	finally {
	    clientFactory.close(client);
	}
	return symbolRefToString(retRef);
    }

    public static String getDefaultGroupId() {
	return ByteUtils.getHexString(defaultGroupRefId);
    }


    /**
     * When a hostGroupRef is given, both the creation descriptor and the host properties carry
     * that cluster. When it is null, the descriptor gets defaultGroupRefId and the properties get
     * an empty cluster array. The label is set in both places. Only IOException and RPCError are
     * wrapped here, so translated return-code exceptions reach the caller unchanged. The result is
     * the hex form of the returned ref token.
     */
    public String addHost(String name,
			  String hostGroupRef,
			  int hostTypeIndex) throws SanModelException {
	SYMbolAPIClientV1 client = clientFactory.getRawClient();
	HostRef hostref;
	try {
	    ClusterRef[] refArray;
	    ClusterRef cluster;
	    if (hostGroupRef != null) {
		cluster = new ClusterRef();
		cluster.setRefToken(ByteUtils.hexStringToByteArray(hostGroupRef));
		refArray = new ClusterRef[1];
		refArray[0] = cluster;
	    }
	    else {
		cluster = new ClusterRef();
		cluster.setRefToken(defaultGroupRefId);
		refArray = new ClusterRef[0];
	    }

	    UserAssignedLabel label = makeUserAssignedLabel(name);
	    HostCreationDescriptor hcd = new HostCreationDescriptor();
	    HostChangeableProperties props = new HostChangeableProperties();
	    props.setClusterRef(refArray);
	    props.setLabel(new UserAssignedLabel[] { label });
	    props.setHostTypeIndex(new int[] { hostTypeIndex });
	    if(cluster != null) {
		hcd.setClusterRef(cluster);
	    }
	    hcd.setLabel(label);
	    hcd.setSettings(props);
	    putPasswordInConObject(client);
	    ReturnCodeWithRef ret = client.createHost(hcd);
	    if (ret.getReturnCode().getValue() != 1) {

		throwTranslatedException(ret.getReturnCode());

	    }
	    hostref = new HostRef();
	    hostref.setRefToken(ret.getRef().getRefToken());
	}
	catch(IOException e) {
	    throw new SanModelException(e.getMessage(),e);
	}
	catch(RPCError e) {
	    throw new SanModelException(e.getMessage(),e);
	}
	finally {
	    clientFactory.close(client);
	}
	
	return ByteUtils.getHexString(hostref.getRefToken());
    }

    /**
     * Code 1 returns without throwing. Codes 5 and 13 throw TryAltControllerException without a
     * message. Code 29 throws the project's SecurityException, not java.lang's. Every other code
     * throws SanModelException with the text from ReturnCodeDecoder. The message is decoded before
     * the switch, even on paths that do not use it.
     */
    public static void throwTranslatedException(ReturnCode ret) throws SanModelException {
	if(ret.getValue() == 1) {
	    return;
	}
	String msg = ReturnCodeDecoder.getRetCodeString(ret);
	switch(ret.getValue()) {
	case 5:
	case 13: throw new TryAltControllerException();
	case 29: throw new com.mibevan.vcenter2.common.exceptions.SecurityException();
	default:
	    throw new SanModelException(msg);
	}
    }

    public void removeHost(String hostId) throws SanModelException {
	HostRef ref = new HostRef();
	ref.setRefToken(ByteUtils.hexStringToByteArray(hostId));
	SYMbolAPIClientV1 client = clientFactory.getRawClient();
	try {
	    putPasswordInConObject(client);
	    ReturnCode ret = client.deleteHost(ref);
	    if(ret.getValue() != 1) {
		throwTranslatedException(ret);
	    }
	}
	catch(SanModelException e) {
	    throw e;
	}
	catch (Exception ex) {
	    throw new SanModelException("error adding removing host",ex);
	}
	finally {
	    clientFactory.close(client);
	}
    }

    /**
     * Every exception, including the SanModelException built from a non-1 code, is caught and
     * wrapped in a new SanModelException with a generic message. The decoded text is then only in
     * the cause.
     */
    public void removeHostGroup(String hostGroupId) throws SanModelException {
	ClusterRef ref = new ClusterRef();
	ref.setRefToken(ByteUtils.hexStringToByteArray(hostGroupId));
	SYMbolAPIClientV1 client = clientFactory.getRawClient();
	try {
	    putPasswordInConObject(client);
	    ReturnCode ret = client.deleteCluster(ref);
	    if(ret.getValue() != 1) {
		String msg = ReturnCodeDecoder.getRetCodeString(ret);
		throw new SanModelException(msg);
	    }
	    
	}
	catch (Exception ex) {
	    throw new SanModelException("error adding removing host group",ex);

	}
	finally {
	    clientFactory.close(client);
	}   

    }

    /**
     * The id can belong to a host or to a host group. Either way it is sent as a plain SYMbolRef.
     * A non-1 code becomes a SanModelException with the decoded message and does not go through
     * throwTranslatedException, so codes 5 and 13 do not become TryAltControllerException. The hex
     * form of the new mapping's ref is returned.
     */
    public String addLunMapping(String hostOrGroupId,String volId,int lun) throws SanModelException {
	SYMbolRef hostRef = stringToSymbolRef(hostOrGroupId);
	VolumeRef volRef = new VolumeRef();
	volRef.setRefToken(ByteUtils.hexStringToByteArray(volId));

	LUNMappingCreationDescriptor cd = new LUNMappingCreationDescriptor();
	cd.setLun(lun);
	cd.setVolumeRef(volRef);
	cd.setMapRef(hostRef);


	SYMbolRef retref;
	SYMbolAPIClientV1 client = clientFactory.getRawClient();
	try {
	    putPasswordInConObject(client);


	    ReturnCodeWithRef ret = client.createLUNMapping(cd);
	    if (ret.getReturnCode().getValue() != 1) {
		String msg = ReturnCodeDecoder.getRetCodeString(ret.getReturnCode());
		throw new SanModelException(msg);
	    }
	    retref = ret.getRef();
	}
	catch(SanModelException e) {
	    throw e;
	}
	catch(Exception ex) {
	    throw new SanModelException("error adding host group",ex);
	}
	finally {
	    clientFactory.close(client);
	}	    
	return symbolRefToString(retref);
    }

    /**
     * Deletes the mapping named by the hex id. Errors are reported the same way as in
     * addLunMapping.
     */
    public void removeLunMapping(String lunMappingId) throws SanModelException {
	LUNMappingRef ref = new LUNMappingRef();
	ref.setRefToken(ByteUtils.hexStringToByteArray(lunMappingId));
	SYMbolAPIClientV1 client = clientFactory.getRawClient();
	try {
	    putPasswordInConObject(client);
	    ReturnCode ret = client.deleteLUNMapping(ref);
	    if(ret.getValue() != 1) {
		String msg = ReturnCodeDecoder.getRetCodeString(ret);
		throw new SanModelException(msg);
	    }
	}
	catch(SanModelException e) {
	    throw e;
	}
	catch (Exception ex) {
	    throw new SanModelException("error deleting lun mapping",ex);
	}
	finally {
	    clientFactory.close(client);
	}
    }




    /**
     * A type that equals none of the three constants falls through and nothing is created.
     */
    public void addHostPort(String hostId, String portLabel, String portAddressId, IOInterfaceType type) throws SanModelException {
	if(type.equals(PortTypeIScsi)) {
	    createIscsiPort(hostId, portLabel, portAddressId);	    
	}
	else if(type.equals(PortTypeFibre)) {
	    createFibrePort(hostId, portLabel, portAddressId);
	}
	else if(type.equals(PortTypeSas)) {
	    createSasPort(hostId, portLabel, portAddressId);
	}
    }



    /**
     * Builds an initiator rather than a host port. The label is encoded with UnicodeTranslator,
     * the IQN as UTF-8 ("UTF8" is an accepted Java alias), the interface type is 5, and the
     * authentication method is 2 with an empty CHAP secret list. Error messages include both the
     * label and the IQN.
     */
    private void createIscsiPort(String hostId, String userLabelString, String iqnStr) throws SanModelException {



	InitiatorCreationDescriptor initiatorCreationDescriptor =  new InitiatorCreationDescriptor();

	InitiatorChangeableProperties initiatorChangeableProperties = new InitiatorChangeableProperties();
	HostRef targetHostRef = new HostRef();
	targetHostRef.setRefToken(ByteUtils.hexStringToByteArray(hostId));
	initiatorChangeableProperties.setHostRef(new HostRef[] { targetHostRef });

	SYMbolAPIClientV1 client = clientFactory.getRawClient();
	try {
	    putPasswordInConObject(client);

	    UserAssignedLabel label = new UserAssignedLabel();
	    label.setValue(UnicodeTranslator.getBytes(userLabelString));
	    initiatorChangeableProperties.setLabel(new UserAssignedLabel[] { label });	    
	    
	    IscsiName iSCSIName = new IscsiName();
	    iSCSIName.setValue(iqnStr.getBytes("UTF8"));
	    ScsiNodeName scsiNodeName = new ScsiNodeName();
	    scsiNodeName.setIoInterfaceType(new IOInterfaceType(5));
	    scsiNodeName.setIscsiNodeName(iSCSIName);

	    initiatorChangeableProperties.setNodeName(new ScsiNodeName[] { scsiNodeName });
	    
	    AuthenticationBundle authenticationBundle = new AuthenticationBundle();
	    AuthMethodTypeData authMethod = new AuthMethodTypeData();
	    authMethod.setAuthMethod(new AuthenticationMethod(2));
	    authMethod.setChapSecret(new EncryptedPassword[] { });
	    authenticationBundle.setAuthMethodData(new AuthMethodTypeData[] { authMethod });
	    initiatorChangeableProperties.setConfiguredAuthMethods(new AuthenticationBundle[] { authenticationBundle });
	    
	    initiatorCreationDescriptor.setSettings(initiatorChangeableProperties);
	    
	    InstanceReturned ret = client.createInitiator(initiatorCreationDescriptor);
	    if(ret.getReturnCode().getValue() != 1) {
		String msg = "Error adding iSCSI host port '"+userLabelString+"' IQN: '" + iqnStr + "' -- " +	ReturnCodeDecoder.getRetCodeString(ret.getReturnCode());
		throw new SanModelException(msg);
	    }
	}
	catch(SanModelException e) {
	    throw e;
	}
	catch(Exception ex) {
	    throw new SanModelException("Error adding iSCSI host port '"+userLabelString+"' IQN: '" + iqnStr,ex);

	}
	finally {
	    clientFactory.close(client);
	}
    }

	    

    private void createFibrePort(String hostId, String userLabel, String wwpnStr) throws SanModelException {
	UserAssignedLabel newNameLabel = makeUserAssignedLabel(userLabel);
	HostRef targetHostRef = new HostRef();
	targetHostRef.setRefToken(ByteUtils.hexStringToByteArray(hostId));

	SCSIInitiatorPortId initiatorPortID = new SCSIInitiatorPortId();
	initiatorPortID.setIoInterfaceType(new IOInterfaceType(2));
       	// The colons are removed before conversion, so "20:00:00:25:b5:00:00:0a" becomes the 16
       	// hex digits "20000025b500000a", which are then converted with a length argument of 8.
       	byte[] portNameBytes = Convert.toBin(wwpnStr.replaceAll(":", ""), 8);
	initiatorPortID.setPortName(portNameBytes);

	HostPortMutableProperties mutableProperties = new HostPortMutableProperties();
	mutableProperties.setHostRef(new HostRef[] { targetHostRef });
	mutableProperties.setLabel(new UserAssignedLabel[] { newNameLabel });
	mutableProperties.setPortId(new SCSIInitiatorPortId[] { initiatorPortID });
	HostPortCreateDescriptor createDescriptor = new HostPortCreateDescriptor();
	createDescriptor.setSettings(mutableProperties);
	SYMbolAPIClientV1 client = clientFactory.getRawClient();

	
	try {
	    putPasswordInConObject(client);
	    InstanceReturned ret = client.createAHostPort(createDescriptor);
	    if (ret.getReturnCode().getValue() != 1) {
		String msg = "Error adding Fibre host port '"+userLabel+"' WWPN: '" + wwpnStr + "' -- " +	ReturnCodeDecoder.getRetCodeString(ret.getReturnCode());
		throw new SanModelException(msg);
	    }
	}
	catch(SanModelException e) {
	    throw e;
	}
	catch(Exception ex) {
	    throw new SanModelException("Error adding Fibre host port '"+userLabel+"' WWPN: '" + wwpnStr,ex);
	}
	finally {
	    clientFactory.close(client);
	}
    }
	
    /**
     * Follows the same steps as createFibrePort, but the port id uses interface type 4.
     */
    private void createSasPort(String hostId, String userLabel, String addrStr) throws SanModelException {
 
	UserAssignedLabel newNameLabel = makeUserAssignedLabel(userLabel);
	HostRef targetHostRef = new HostRef();
	targetHostRef.setRefToken(ByteUtils.hexStringToByteArray(hostId));

	SCSIInitiatorPortId initiatorPortID = new SCSIInitiatorPortId();
	initiatorPortID.setIoInterfaceType(new IOInterfaceType(4));
       	byte[] portNameBytes = Convert.toBin(addrStr.replaceAll(":", ""), 8);
	initiatorPortID.setPortName(portNameBytes);

	HostPortMutableProperties mutableProperties = new HostPortMutableProperties();
	mutableProperties.setHostRef(new HostRef[] { targetHostRef });
	mutableProperties.setLabel(new UserAssignedLabel[] { newNameLabel });
	mutableProperties.setPortId(new SCSIInitiatorPortId[] { initiatorPortID });
	HostPortCreateDescriptor createDescriptor = new HostPortCreateDescriptor();
	createDescriptor.setSettings(mutableProperties);
	SYMbolAPIClientV1 client = clientFactory.getRawClient();

	
	try {
	    putPasswordInConObject(client);
	    InstanceReturned ret = client.createAHostPort(createDescriptor);
	    if (ret.getReturnCode().getValue() != 1) {
		String msg = "Error adding SAS host port '"+userLabel+"' WWPN: '" + addrStr + "' -- " +	ReturnCodeDecoder.getRetCodeString(ret.getReturnCode());
		throw new SanModelException(msg);
	    }
	}
	catch(SanModelException e) {
	    throw e;
	}
	catch(Exception ex) {
	    throw new SanModelException("Error adding SAS host port '"+userLabel+"' Addr: '" + addrStr,ex);
	}
	finally {
	    clientFactory.close(client);
	}
    }

    /**
     * Collects ports from two sources. Unlabeled host ports of type 2 become FibreHbaPort, with an
     * empty node name and a port name taken from the device address string. Those of type 4 become
     * SasHbaPort, named by the hex form of the SAS port name. Other unlabeled ports are skipped.
     * Unconfigured initiators become IScsiHbaPort.
     */
    public List<HbaPort> getUnusedHbaPorts() throws SanModelException {
	List<HbaPort> ret = new ArrayList<HbaPort>();
	SYMbolAPIClientV1 rawClient = clientFactory.getRawClient();
	try {

	    
	    UnlabeledHostPorts unlabeledHostPorts = rawClient.getUnlabeledHostPorts();
	    HostPort unports[] = unlabeledHostPorts.getValue();
	    for(HostPort p : unports) {

		String name = ByteUtils.getDeviceAddressString(p.getHostPortName().getValue());
		String label = UnicodeTranslator.getString(p.getLabel().getValue());
		String id = ByteUtils.getHexString(p.getHostPortRef().getRefToken());
		SCSIInitiatorPortId data = p.getPortId();


		HbaPort newPort;
		switch(data.getIoInterfaceType().getValue()) {
		case 2:
		    String wwnn = "";
		    String wwpn = name;
		    newPort = new FibreHbaPort(id,wwnn,wwpn,null);
		    break;
		case 4:
		    String sasAddr = ByteUtils.getHexString(data.getSasPortName().getValue());
		    newPort = new SasHbaPort(id,sasAddr,null);
		    break;
		case 5:
		    newPort = null; // handled separately below
		    break;
		default:
		    newPort = null;
		}
		if(newPort != null) {
		    ret.add(newPort);
		}

	    }

	    UnconfiguredInitiatorsReturned unlabeledInitiators = rawClient.getUnconfiguredInitiators();
	    ScsiNodeName[] initiatorList = unlabeledInitiators.getUnconfiguredInitiators();
	    for(ScsiNodeName nodeName : initiatorList) {
		// The same name bytes are decoded twice: once with UnicodeTranslator for the id, and once
		// as UTF-8 for the IQN.
		String id = UnicodeTranslator.getString(nodeName.getIscsiNodeName().getValue());
		String iqn = new String(nodeName.getIscsiNodeName().getValue(),utf8);
		
		HbaPort newPort = new IScsiHbaPort(id,iqn,null);
		ret.add(newPort);
	    }
	}
	catch(RPCError e) {
	    throw new SanModelException(e);
	}
	catch (IOException e) {
	    throw new SanModelException(e);
	}
	finally {
	    clientFactory.close(rawClient);
	}
	return ret;
    } 



    public void moveHostToGroup(String hostGroupId, String hostId) throws SanModelException {
	byte[] hostBytes = ByteUtils.hexStringToByteArray(hostId);
	byte[] groupBytes = ByteUtils.hexStringToByteArray(hostGroupId);
	
	HostRef hostRef = new HostRef();
	hostRef.setRefToken(hostBytes);
	ClusterRef groupRef = new ClusterRef();
	groupRef.setRefToken(groupBytes);

	// The host group is the container and the host is the item being moved into it.
	SYMbolRefPair pair = new SYMbolRefPair();
	pair.setContainerRef(groupRef);
	pair.setItemRef(hostRef);

	SYMbolAPIClientV1 client = clientFactory.getRawClient(); 

	try {
	    putPasswordInConObject(client);
	    ReturnCode ret = client.moveHost(pair);
	    if (ret.getValue() != 1) {
		throwTranslatedException(ret);
	    }
	}
	catch (IOException ex) {
	    throw new SanModelException(ex);
	}
	catch(RPCError e) {
	    throw new SanModelException(e);
	}
	finally {
	    clientFactory.close(client);
	}	
    }

    /**
     * A null WWN returns every snapshot. A WWN that matches no volume also leaves ref null, so in
     * that case every snapshot is returned too, not an empty list.
     */
    public List<Snapshot> getSnapshots(String volumeWWn) throws SanModelException {
	SYMbolAPIClientV1 rawClient = clientFactory.getRawClient();
	List<Snapshot> ret;
	try {
	    ObjectBundle bundle = rawClient.getObjectGraph();
	    Volume baseVol = null;
	    if(volumeWWn != null) {
		baseVol = findVolume(bundle,volumeWWn);
	    }
	    AbstractVolRef ref = baseVol == null ? null : baseVol.getVolumeRef();
	    ret = getSnapshots(bundle,ref);
	}
	catch (IOException ex) {
	    throw new SanModelException(ex);
	}
	catch(RPCError e) {
	    throw new SanModelException(e);
	}
	finally {
	    clientFactory.close(rawClient);
	}
	return ret;
	
    }





    /**
     * The descriptor is not declared final but is never reassigned, which lets the anonymous class
     * capture it.
     */
    public void renameVolume(final AbstractVolRef ref,final String newLabel) throws SanModelException {
 	VolumeLabelUpdateDescriptor desc = new VolumeLabelUpdateDescriptor();
	desc.setLabel(makeUserAssignedLabel(newLabel));
	desc.setVolumeRef(ref);
	ControllerBiasedSymbolAction action = new ControllerBiasedSymbolAction() {
		public ReturnCode doAction(SYMbolAPIClientV1 client) throws RPCError,IOException {
		    return client.setVolumeUserLabel(desc);
		}
	    };
	doControllerSwitchableAction(action);
    }


    public void deleteSnap(final SnapshotRef ref)  throws SanModelException {
	ControllerBiasedSymbolAction action = new ControllerBiasedSymbolAction() {
		public ReturnCode doAction(SYMbolAPIClientV1 client) throws RPCError,IOException {
		    return client.deleteSnapshot(ref);
		}
	    };
	doControllerSwitchableAction(action);
    }


    
    public void disableSnap(final SnapshotRef ref)  throws SanModelException {
	ControllerBiasedSymbolAction action = new ControllerBiasedSymbolAction() {
		public ReturnCode doAction(SYMbolAPIClientV1 client) throws RPCError,IOException {
		    return client.disableSnapshot(ref);
		}
	    };
	doControllerSwitchableAction(action);
    }


    /**
     * Sets the password, then runs the action once. If that returns code 13, it closes the client,
     * connects to the other controller and runs the action once more. Code 5 is not retried here.
     * Any remaining non-1 code becomes a SanModelException with the decoded message. Every
     * exception, including that one, is then wrapped again. The finally block closes whichever
     * client the variable holds at that point.
     */
    public void doControllerSwitchableAction(ControllerBiasedSymbolAction action) throws SanModelException {
	SYMbolAPIClientV1 client = clientFactory.getRawClient();
	try {
	    Utility.setClientPassword(password,client);
	    ReturnCode ret = action.doAction(client);
	    if(ret.getValue() == 13) {
		clientFactory.close(client);
		client = clientFactory.connectToOtherController(client);
		Utility.setClientPassword(password,client);
		ret = action.doAction(client);
	    }

	    if(ret.getValue() != 1) {
		String msg = ReturnCodeDecoder.getRetCodeString(ret);
		throw new SanModelException(msg);
	    }
	}
	catch (Exception ex) {
	    throw new SanModelException(ex);
	}
	finally {
	    clientFactory.close(client);   
	}

    }



    public void createSnapshot(VolumeGroupRef groupToUse,Volume volToUse,String snapLabel,String repLabel,long size) throws SanModelException {
	createSnapshot(groupToUse,volToUse.getVolumeRef(),snapLabel,repLabel,size);
    }

    /**
     * doSnapCreate takes size before the volume and the repository label before the snapshot
     * label. This call passes the arguments in that order.
     */
    public void createSnapshot(final VolumeGroupRef groupToUse,final AbstractVolRef volToUse,final String snapLabel,final String repLabel,final long size) throws SanModelException {
	FTSymbolCall<Void> call = new FTSymbolCall<Void>(clientFactory) {
		public Void doWork() throws Exception {
		    doSnapCreate(ftclient,groupToUse,size,volToUse,repLabel,snapLabel);
		    return null;
		}
	    };
	call.doCall();
    }


    /**
     * Values 1 to 5 map to inProgress, complete, halted, failed and pending. Any other value maps
     * to unknown.
     */
    public static VolumeCopyStatus translateStatus(int status) {
	VolumeCopyStatus ret;
	switch(status) {
	case 1: ret = VolumeCopyStatus.inProgress; break;
	case 2: ret = VolumeCopyStatus.complete; break;
	case 3: ret = VolumeCopyStatus.halted; break;
	case 4: ret = VolumeCopyStatus.failed; break;
	case 5: ret = VolumeCopyStatus.pending; break;
	default: ret = VolumeCopyStatus.unknown; break;
	}
	return ret;
    }

    public void removeVolumeCopy(VolumeCopyRef ref) throws SanModelException {
	SYMbolAPIClientV1 client = clientFactory.getRawClient();
	try {
	    Utility.setClientPassword(password,client);
	    ReturnCode ret = client.removeVolumeCopy(ref);
	    if(ret.getValue() != 1) {
		String msg = ReturnCodeDecoder.getRetCodeString(ret);
		throw new SanModelException(msg);
	    }
	}
	catch (Exception e) {
	    throw new SanModelException(e);
	}
	finally {
	    clientFactory.close(client);
	}
    }


    /**
     * The exception from throwTranslatedException is caught below and wrapped in another
     * SanModelException, so callers see the translated type only as the cause.
     */
    public void stopVolumeCopy(VolumeCopyRef ref) throws SanModelException {
	SYMbolAPIClientV1 client = clientFactory.getRawClient();
	try {
	    Utility.setClientPassword(password,client);
	    ReturnCode ret = client.stopVolumeCopy(ref);
	    if(ret.getValue() != 1) {
		throwTranslatedException(ret);
	    }
	}
	catch (Exception e) {
	    throw new SanModelException(e);
	}
	finally {
	    clientFactory.close(client);
	}
	    
    }

    

    /**
     * The FTSymbolCall is declared without a type argument, so doCall returns a plain Object.
     * Every exception from doCall is wrapped.
     */
    public void startVolumeCopy(final VolumeCopyRef ref) throws SanModelException {
	FTSymbolCall call = new FTSymbolCall(clientFactory) {
		public Object doWork() throws Exception {
		    Utility.setClientPassword(password,ftclient);
		    ReturnCode ret = ftclient.startVolumeCopy(ref);
		    if(ret.getValue() != 1) {
			throwTranslatedException(ret);
		    }
		    return null;
		}
	    };
	try {
	    call.doCall();
	}
	catch (Exception e) {
	    throw new SanModelException(e);
	}
    }

    public SYMbolRef createVolumeCopyPair(final AbstractVolRef src,final LegacyVolRef target,final int priority,final boolean targetWriteProtect) throws SanModelException {
	FTSymbolCall<SYMbolRef> call = new FTSymbolCall<SYMbolRef>(clientFactory) {
		public SYMbolRef doWork() throws Exception {
		    return createVolumeCopyPairWorker(ftclient,src,target,priority,targetWriteProtect);
		}
	    };
	SYMbolRef ret;
	try {
	    ret = call.doCall();
	}
	catch (Exception e) {
	    throw new SanModelException(e);
	}
	return ret;
    }


    /**
     * Reads the ref before checking the return code. The ref is returned only if the code is 1.
     */
    public SYMbolRef createVolumeCopyPairWorker(SYMbolAPIClientV1 client,AbstractVolRef src,LegacyVolRef target,int priority,boolean targetWriteProtect) throws Exception {
	Utility.setClientPassword(password, client);
	VolumeCopyCreationDescriptor desc = new VolumeCopyCreationDescriptor();
	desc.setSourceVolume(src);
	desc.setTargetVolume(target);
	desc.setIdleTargetWriteProt(targetWriteProtect);
	desc.setCopyPriority(new VolumeCopyPriority(priority));


	ReturnCodeWithRef ret = client.establishVolumeCopy(desc);
	SYMbolRef symRet = ret.getRef();
	if(ret.getReturnCode().getValue() != 1) {
	    throwTranslatedException(ret.getReturnCode());
	}
	return symRet;
    }

    /**
     * Only RPCError and IOException are wrapped here. The SanModelException built from a non-1
     * code reaches the caller as it is.
     */
    public void setVolCopyParams(VolumeCopyParamsUpdateDescriptor desc) throws SanModelException {
	SYMbolAPIClientV1 client  = clientFactory.getRawClient();
	try {
	    Utility.setClientPassword(password,client);
	    ReturnCode ret = client.setVolumeCopyParams(desc);
	    if(ret.getValue() != 1) {
		String msg = ReturnCodeDecoder.getRetCodeString(ret);
		throw new SanModelException(msg);
	    }
	}
	catch (RPCError e) {
	    throw new SanModelException(e);
	}
	catch (IOException e) {
	    throw new SanModelException(e);       
	}
	finally {
	    clientFactory.close(client);
	}   
    }


    /**
     * Compares tokens byte for byte and returns the first volume that matches, or null. A null ref
     * throws NullPointerException.
     */
    public static Volume findVolume(ObjectBundle graph,AbstractVolRef ref) {
	Volume ret = null;
	Volume[] vols = graph.getVolume();
	for (Volume v : vols) {
	    if (Arrays.equals(v.getVolumeRef().getRefToken(),ref.getRefToken())) {
		ret = v;
		break;
	    }
	}
	return ret;
    }






    public static SnapshotVolume findSnap(ObjectBundle graph,AbstractVolRef ref) {
	SnapshotVolume ret = null;
	SnapshotVolume[] vols = graph.getHighLevelVolBundle().getSnapshotVol();
	for (SnapshotVolume v : vols) {
	    if (Arrays.equals(v.getSnapshotRef().getRefToken(),ref.getRefToken())) {
		ret = v;
		break;
	    }
	}
	return ret;
    }


    /**
     * Compares the volume's hex WWN with the argument ignoring case, so the same id written in
     * upper or lower case finds the same volume. A null wwn throws.
     */
    public static Volume findVolume(ObjectBundle graph,String wwn) {
	Volume ret = null;
	Volume[] vols = graph.getVolume();
	for (Volume v : vols) {
	    String volWwn = ByteUtils.getHexString(v.getWorldWideName());
	    if (wwn.equalsIgnoreCase(volWwn)) {
		ret = v;
		break;
	    }
	}

	return ret;
    }

    /**
     * This and stringToSymbolRef are inverses through ByteUtils, as long as the string is in the
     * hex form that getHexString produces.
     */
    public static String symbolRefToString(SYMbolRef symRef) {
	return ByteUtils.getHexString(symRef.getRefToken());
    }

    public static SYMbolRef stringToSymbolRef(String str) {
	SYMbolRef ref = new SYMbolRef();
	ref.setRefToken(ByteUtils.hexStringToByteArray(str));
	return ref;
    }


    /**
     * A negative percentage inside doWork is turned into TryAltControllerException. A null result
     * from doCall is reported as 0 percent. Every other failure is wrapped.
     */
    public int getVolCopyProgress(final AbstractVolRef ref) throws SanModelException {
	FTSymbolCall<VolumeActionProgress> call = new FTSymbolCall<VolumeActionProgress>(clientFactory) {
		public VolumeActionProgress doWork() throws Exception {
		    Utility.setClientPassword(password,ftclient);
		    VolumeActionProgress ret = ftclient.getVolumeActionProgress(ref);
		    if(ret.getPercentComplete() < 0) {
			throw new TryAltControllerException();
		    }
		    return ret;
		}
	    };
		
	VolumeActionProgress ret;
	try {
	    ret = call.doCall();
	}
	catch (Exception e) {
	    throw new SanModelException(e);
	}
	return ret == null ? 0 : ret.getPercentComplete();
    }


    /**
     * Passing -1 as the start means the newest requestedNumber entries are fetched.
     */
    public List<MelEntry> getMelEntries(int requestedNumber) throws Exception {
	return getMelEntries(-1,requestedNumber);
    }
    
    /**
     * First it works out an inclusive range [oldestSeqNum, newestSeqNum] inside the stored extent,
     * treating the stored ending number as exclusive. It then reads that range in blocks of at
     * most 64, from the newest end downward. Within each block the entries are added from the last
     * array element to the first. A requestedNumber of -1 means there is no cap.
     */
    public List<MelEntry> getMelEntries(long startSeqNumber,int requestedNumber) throws Exception {
	long newestSeqNum,oldestSeqNum,eventsToGet;

	long symbolMelBlockSize = 64L;
	long melBlockSize = symbolMelBlockSize;

	List<MelEntry> melEntries = new ArrayList<>();		
	int receivedCount = 0;
	
	SYMbolAPIClientV1 client = clientFactory.getRawClient();
	try {
	    Utility.setClientPassword(password,client);

	    MelExtent storedExtents = client.getMelExtent();
	    if (startSeqNumber >= 0) {

		// find the oldest and newest sequence numbers to fetch
		if (startSeqNumber >= storedExtents.getStartingSeqNum()) {
		    oldestSeqNum = startSeqNumber;
		    if(requestedNumber != -1) {
			newestSeqNum = oldestSeqNum + requestedNumber - 1;
		    }
		    else {
			newestSeqNum = storedExtents.getEndingSeqNum()-1;
		    }
		}
		else {
		    oldestSeqNum = storedExtents.getStartingSeqNum();

		    if (requestedNumber != -1) {
			// Sequence numbers before the stored start still count against requestedNumber. For
			// example, with stored start 1000, start 990 and requestedNumber 50, newest is 1000 +
			// (50 - 10 - 1) = 1039, which gives 40 entries.
			newestSeqNum = oldestSeqNum + (requestedNumber - (oldestSeqNum - startSeqNumber) - 1);
		    } else {			
			newestSeqNum = storedExtents.getEndingSeqNum()-1;
		    }
		}

		// make sure we don't request entries that don't exist
		if(newestSeqNum > (storedExtents.getEndingSeqNum() - 1)) {
		    newestSeqNum = storedExtents.getEndingSeqNum() - 1;
		}
	    }
	    else {
		newestSeqNum = storedExtents.getEndingSeqNum()-1;
		if (requestedNumber != -1) {
		    // For example, with stored ending number 1500 and requestedNumber 10, the range is
		    // 1490 to 1499. A requestedNumber larger than what is stored is clamped to the stored
		    // start.
		    oldestSeqNum = newestSeqNum - requestedNumber + 1;
		    if (oldestSeqNum < storedExtents.getStartingSeqNum()) {
			oldestSeqNum = storedExtents.getStartingSeqNum();
		    }
		} else {			
		    oldestSeqNum = storedExtents.getStartingSeqNum();
		}
	    }

	    eventsToGet = newestSeqNum - oldestSeqNum + 1;
	    // The first request covers the top block of the range. For example, range 1000 to 1499
	    // gives 1436 to 1499. For a range smaller than 64, such as 1490 to 1499, pos is clamped to
	    // 1490 and the request ends at 1490 + 10 - 1 = 1499.
	    long pos = newestSeqNum-melBlockSize+1;
	    if(pos < oldestSeqNum) {
		pos = oldestSeqNum;
	    }
	    
	    MelExtent melExtent = new MelExtent();
	    melExtent.setStartingSeqNum(pos);
	    if (melBlockSize <= eventsToGet) {
		melExtent.setEndingSeqNum(pos + melBlockSize - 1);
	    } else {
		melExtent.setEndingSeqNum(pos + eventsToGet - 1);
	    }
	    MelEntryList received = client.getMelEntries(melExtent);   
	    // The loop stops when a batch comes back empty, when eventsToGet entries have been added,
	    // or when the block size has dropped to zero or below.
	    while (received.getEvents().length != 0
		   && receivedCount < eventsToGet
		   && pos >= oldestSeqNum
		   && melBlockSize > 0)
		{
		    // receivedCount goes up once for each element added, so with a cap the batch stops
		    // partway once requestedNumber entries are collected.
		    for (int i = received.getEvents().length - 1; 
			 i >= 0 &&
			     (requestedNumber == -1 || receivedCount < requestedNumber);
			 ++receivedCount, --i) {
			
			MelEntry me = received.getEvents()[i];
			melEntries.add(me);
		    }

		    // Steps one block further back; both ends of a request are included. Example: with
		    // oldestSeqNum 100, pos 130 and block 64, pos drops to 66 and is clamped to 100. If the
		    // batch just read began at sequence 130, the block becomes 130 - 100 = 30, which covers
		    // only the gap below that batch. A block of zero or less ends the loop.
		    if (requestedNumber == -1 || receivedCount < requestedNumber) {
			pos -= melBlockSize;
			if (pos < oldestSeqNum) {
			    pos = oldestSeqNum;
			    melBlockSize = received.getEvents()[0].getSequenceNumber() - pos;
			}

			// When the block size is zero or less, no new request is sent and received still holds
			// the batch already added. The melBlockSize > 0 loop condition then ends the loop
			// before that batch can be added a second time.
			if (melBlockSize > 0) {
			    melExtent.setStartingSeqNum(pos);
			    melExtent.setEndingSeqNum(pos + melBlockSize - 1);
			    received = client.getMelEntries(melExtent);   
			}
		    }
		}
	}
	finally {
	    clientFactory.close(client);
	}

	return melEntries;
    }





    /**
     * Passing -1 as the start fetches critical entries across the whole stored range, up to
     * requestedNumber.
     */
    public List<MelEntry> getMelCriticalEntries(int requestedNumber) throws Exception {
	return getMelCriticalEntries(-1,requestedNumber);
    }

    /**
     * Unlike getMelEntries, this reads the whole range in one request. Each later request ends
     * just below the sequence number of element 0 of the previous batch and starts at the same
     * oldest number. Entries from each batch are added from its last element to its first, and
     * requestedNumber caps how many are collected overall.
     */
    public List<MelEntry> getMelCriticalEntries(long startSeqNumber,int requestedNumber) throws Exception {
	long newestSeqNum,oldestSeqNum,eventsToGet;

	long symbolMelBlockSize = 64L;
	long melBlockSize = symbolMelBlockSize;

	List<MelEntry> melEntries = new ArrayList<> ();	
	int receivedCount = 0;
	SYMbolAPIClientV1 client = clientFactory.getRawClient();
	try {
	    Utility.setClientPassword(password,client);

	    MelExtent storedExtents = client.getMelExtent();
	    if (startSeqNumber >= 0) {

		// the sequence range covers requestedNumber events; the critical ones among them
		// are collected over successive requests moving down the sequence numbers

		if (startSeqNumber >= storedExtents.getStartingSeqNum()) {
		    oldestSeqNum = startSeqNumber;
		} else {
		    oldestSeqNum = storedExtents.getStartingSeqNum();
		}

		// The range spans requestedNumber sequence numbers, not requestedNumber critical entries.
		// A requestedNumber of -1 runs the range to the newest stored entry.
		newestSeqNum = requestedNumber == -1 ? storedExtents.getEndingSeqNum() - 1 : oldestSeqNum + requestedNumber - 1;

		// make sure we don't request entries that don't exist
		if(newestSeqNum > (storedExtents.getEndingSeqNum() - 1)) {
		    newestSeqNum = storedExtents.getEndingSeqNum() - 1;
		}
	    }
	    else {
		// With no start given, the range is the whole stored extent. requestedNumber then limits
		// only how many entries are collected, not the range.
		newestSeqNum = storedExtents.getEndingSeqNum()-1;
		oldestSeqNum = storedExtents.getStartingSeqNum();
	    }

	    eventsToGet = newestSeqNum - oldestSeqNum + 1;
	    
	    MelExtent melExtent = new MelExtent();
	    melExtent.setStartingSeqNum(oldestSeqNum);
	    melExtent.setEndingSeqNum(newestSeqNum);
	    MelEntryList received = client.getCriticalMelEntries(melExtent);   
	    while (received.getEvents().length != 0
		   && (requestedNumber == -1 || receivedCount < requestedNumber))
		{
		    for (int i = received.getEvents().length - 1; 
			 i >= 0 &&
			     (requestedNumber == -1 || receivedCount < requestedNumber);
			 ++receivedCount, --i) {
			
			MelEntry me = received.getEvents()[i];
			melEntries.add(me);
		    }

		    if (requestedNumber == -1 || receivedCount < requestedNumber) {			
			// For example, with range 1000 to 1499, if element 0 of the batch has sequence 1400,
			// the next request covers 1000 to 1399. A batch whose element 0 is at the oldest
			// number leads to a request whose end is below its start.
			long newestEntry = (long)(received.getEvents()[0].getSequenceNumber() - 1);
			melExtent.setStartingSeqNum(oldestSeqNum);
			melExtent.setEndingSeqNum(newestEntry);
			received = client.getCriticalMelEntries(melExtent);   
		    
		    }
		}
	    }
 	finally {
	    clientFactory.close(client);
	}

	return melEntries;
    }








    /**
     * The host's hex id becomes a plain SYMbolRef paired with the new label. A SanModelException
     * from doCall passes through, and other exceptions are wrapped.
     */
    public void renameHost(final Host host,final String name) throws SanModelException {
	FTSymbolCall<Void> call = new FTSymbolCall<Void>(clientFactory) {

		public Void doWork() throws Exception {
		    Utility.setClientPassword(password,ftclient);

		    SYMbolRefWithUAL x = new SYMbolRefWithUAL();
		    byte[] bits = ByteUtils.hexStringToByteArray(host.getId());
		    SYMbolRef ref = new SYMbolRef();
		    ref.setRefToken(bits);
		    x.setRef(ref);

		    x.setLabel(makeUserAssignedLabel(name));
		    ReturnCode ret = ftclient.renameHost(x);
		    throwTranslatedException(ret);

		    return null;
		}
	    };
	try {
	    call.doCall();
	}
	catch(SanModelException e) {
	    throw e;
	}
	catch (Exception e) {
	    throw new SanModelException(e);
	}
    }



    /**
     * Follows the same steps as renameHost, but sends renameCluster with the group's id.
     */
    public void renameGroup(final HostGroup group,final String name) throws SanModelException {
	FTSymbolCall<Void> call = new FTSymbolCall<Void>(clientFactory) {

		public Void doWork() throws Exception {
		    Utility.setClientPassword(password,ftclient);

		    SYMbolRefWithUAL x = new SYMbolRefWithUAL();
		    byte[] bits = ByteUtils.hexStringToByteArray(group.getId());
		    SYMbolRef ref = new SYMbolRef();
		    ref.setRefToken(bits);
		    x.setRef(ref);

		    x.setLabel(makeUserAssignedLabel(name));
		    ReturnCode ret = ftclient.renameCluster(x);
		    throwTranslatedException(ret);

		    return null;
		}
	    };
	try {
	    call.doCall();
	}
	catch(SanModelException e) {
	    throw e;
	}
	catch (Exception e) {
	    throw new SanModelException(e);
	}
    }




}
