/*
 * Fetches one ESX host's "name" and "config" properties through the session and builds an
 * EsxHostRecord from them. Inside the config it first registers every host bus adapter under its
 * device name. It then walks each path of each multipath LUN and, by transport type, adds
 * PathRecords to the record's LUN-to-paths map. On non-3.5 hosts the host address, array address
 * and LUN NAA are parsed out of the path name. On 3.5 hosts (fibre and iSCSI only) the host port
 * is looked up among the adapters registered earlier, and the array port is also stored in the
 * LUN-to-array map, so adapter registration must come first.
 */
package com.mibevan.vcenter2.server.vmware;

import com.google.gwt.gen2.logging.shared.Log;
import com.mibevan.vcenter2.common.model.BlockHbaPort;
import com.mibevan.vcenter2.common.model.FibreHbaPort;
import com.mibevan.vcenter2.common.model.HbaPort;
import com.mibevan.vcenter2.common.model.IScsiHbaPort;
import com.mibevan.vcenter2.common.model.SasHbaPort;
import com.mibevan.vcenter2.common.model.ScsiHbaPort;
import com.mibevan.vcenter2.datastoreToLun.client.PathRecord;
import com.mibevan.vcenter2.datastoreToLun.server.VMWareSession;
import com.vmware.vim25.AboutInfo;
import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.HostBlockAdapterTargetTransport;
import com.vmware.vim25.HostBlockHba;
import com.vmware.vim25.HostConfigInfo;
import com.vmware.vim25.HostFibreChannelHba;
import com.vmware.vim25.HostFibreChannelTargetTransport;
import com.vmware.vim25.HostHostBusAdapter;
import com.vmware.vim25.HostInternetScsiHba;
import com.vmware.vim25.HostInternetScsiTargetTransport;
import com.vmware.vim25.HostMultipathInfo;
import com.vmware.vim25.HostMultipathInfoLogicalUnit;
import com.vmware.vim25.HostMultipathInfoPath;
import com.vmware.vim25.HostParallelScsiHba;
import com.vmware.vim25.HostParallelScsiTargetTransport;
import com.vmware.vim25.HostStorageDeviceInfo;
import com.vmware.vim25.HostTargetTransport;
import com.vmware.vim25.InvalidProperty;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.RuntimeFault;

import java.rmi.RemoteException;
import java.util.ArrayList;

public class EsxHostHelper {

	/**
	 * Returns null when the retrieval throws one of the three caught exceptions or returns null
	 * contents; otherwise returns a record whose name, version and paths are set only if the
	 * matching properties came back.
	 */
	public static EsxHostRecord getEsxHostInformation(VMWareSession session, ManagedObjectReference hostMor) {
		EsxHostRecord ehr = null;

		// Obtain HBA and Device List forEsx
		PropertyFilterSpec hostPFSpec = new PropertyFilterSpec();
		PropertySpec        hostPSpec = new PropertySpec();
		hostPSpec.setType("HostSystem");
		// With setAll false, only the two paths listed next are fetched, which keeps the host's
		// other properties out of the response.
		hostPSpec.setAll(false);
		hostPSpec.setPathSet(new String[]{"name", "config"});        
		hostPFSpec.setPropSet(new PropertySpec[]{ hostPSpec });
		// The host reference is the only object in the spec, skip is false and there is no
		// selection set, so only this host's own properties are returned and no traversal happens.
		ObjectSpec hostObjSpec = new ObjectSpec(null, null, hostMor, false, null);
		hostPFSpec.setObjectSet(new ObjectSpec[]{ hostObjSpec });
		ObjectContent[] hostContents;
		try {
			hostContents = session.retrieveProperties(hostPFSpec);
		} catch (InvalidProperty e) {
			System.out.println("Caught invalid property requesting VCenter host info for '" + hostMor + "'");
			System.out.println(e);
			return null;
		} catch (RuntimeFault e) {
			System.out.println("Caught Runtime Fault requesting VCenter host info for '" + hostMor + "'");
			System.out.println(e);
			return null;
		} catch (RemoteException e) {
			System.out.println("Caught RemoteException requesting VCenter host info for '" + hostMor + "'");
			System.out.println(e);
			return null;
		}
		// The record exists only when contents came back; a retrieval that throws has already
		// returned null above.
		if (hostContents != null) {
			ehr = new EsxHostRecord(hostMor);
			for(ObjectContent hc: hostContents){
				if(hc.getPropSet() != null) {
					for(DynamicProperty hcp: hc.getPropSet()){
						// Properties may arrive in any order; "name" is handled by the else branch
						// further down.
						if(hcp.getName().equals("config")){
							HostConfigInfo hci = (HostConfigInfo)hcp.getVal();
							AboutInfo about = hci.getProduct();
							// The version must be stored before the path loop, because isVersion35
							// parses it to choose the parsing branch.
							ehr.setVersion(about.getVersion());

							HostStorageDeviceInfo hsdi = hci.getStorageDevice();
							HostHostBusAdapter[] hbaList = hsdi.getHostBusAdapter();
							for(HostHostBusAdapter hba : hbaList){
								if(hba instanceof HostFibreChannelHba) {
									HostFibreChannelHba fhba = (HostFibreChannelHba)hba;
									// Only the first adapter seen for a device name is kept;
									// addHbaPort also indexes it by address.
									if (ehr.getHbaPortByDevName(fhba.getDevice()) == null) {
										HbaPort esxHbaRec = new FibreHbaPort(fhba.getDevice(), fhba.getNodeWorldWideName(),fhba.getPortWorldWideName());
										ehr.addHbaPort(fhba.getDevice(), esxHbaRec);
									}
								} else if (hba instanceof HostInternetScsiHba) {
									HostInternetScsiHba iscsiHba = (HostInternetScsiHba)hba;
									if (ehr.getHbaPortByDevName(iscsiHba.getDevice()) == null) {
										HbaPort esxHbaRec = new IScsiHbaPort(iscsiHba.getDevice(), iscsiHba.getIScsiName());
										ehr.addHbaPort(iscsiHba.getDevice(), esxHbaRec);
									}
								} else if (hba instanceof HostParallelScsiHba) {
									HostParallelScsiHba pscsiHba = (HostParallelScsiHba)hba;
									if (ehr.getHbaPortByDevName(pscsiHba.getDevice()) == null) {
										HbaPort esxHbaRec = new ScsiHbaPort(pscsiHba.getDevice(), pscsiHba.getModel());
										ehr.addHbaPort(pscsiHba.getDevice(), esxHbaRec);
									}
								} else if (hba instanceof HostBlockHba) {
									// Block adapters with an LSI model are treated as SAS ports
									HostBlockHba bHba = (HostBlockHba)hba;
									if (ehr.getHbaPortByDevName(bHba.getDevice()) == null) {
										HbaPort esxHbaRec = null;
										// For example, a model containing "LSI" gives a
										// SasHbaPort, while a null or other model gives a
										// BlockHbaPort.
										if (bHba.getModel() != null && bHba.getModel().contains("LSI")) {
											esxHbaRec = new SasHbaPort(bHba.getDevice(), bHba.getModel());
										} else {
											esxHbaRec = new BlockHbaPort(bHba.getDevice(), bHba.getModel());
										}
										ehr.addHbaPort(bHba.getDevice(), esxHbaRec);
									}
								}
							}

							HostMultipathInfo hmi = hsdi.getMultipathInfo();
							HostMultipathInfoLogicalUnit[] luns = hmi.getLun();
							for (HostMultipathInfoLogicalUnit lun : luns) {
								for (HostMultipathInfoPath path : lun.getPath()) {
									HostTargetTransport transport = path.getTransport();
									String pathName = path.getName();
									if (transport instanceof HostFibreChannelTargetTransport) {
										HostFibreChannelTargetTransport fcTransport = (HostFibreChannelTargetTransport)path.getTransport();
										// Example: "fc.20:21-fc.50:51-naa.60" gives esxFcIndex 0,
										// arrayFcIndex 9 and naaIndex 18. That yields LUN "60",
										// host node "20" and host port "21"; the end index
										// arrayFcIndex - 1 drops the hyphen.
										if (!ehr.isVersion35()) {
											// Path names look like this:
											//   fc.<esxNodeWwn>:<esxPortWwn>-fc.<arrayNodeWwn>:<arrayPortWwn>-naa.<lunNaa>
											int esxFcIndex = pathName.indexOf("fc.");
											int arrayFcIndex = pathName.indexOf("fc.", (esxFcIndex + 1));
											int naaIndex = pathName.indexOf("naa.");
											if (naaIndex >= 0 && esxFcIndex >= 0 && arrayFcIndex >= 0) {
												String lunNaa = pathName.substring(naaIndex+4);
												int colonIndex = pathName.indexOf(':', esxFcIndex + 3);
												String esxNodeName = pathName.substring(esxFcIndex + 3, colonIndex);
												String esxPortName = pathName.substring(colonIndex + 1, arrayFcIndex - 1);

												// Host WWNs come from the path name and are
												// uppercased, while array WWNs come from the
												// transport's long values as lowercase hex without
												// leading zeros.
												PathRecord pr = new PathRecord(lunNaa,
														esxNodeName.toUpperCase(),
														esxPortName.toUpperCase(),
														Long.toHexString(fcTransport.getNodeWorldWideName()),
														Long.toHexString(fcTransport.getPortWorldWideName()),
														PathRecord.PathState.translate(path.getState()),
														path.getIsWorkingPath());
												// Get-or-create the list so several paths to the
												// same NAA accumulate under one key.
												ArrayList<PathRecord> paths = ehr.getLunNaaToPathsMap().get(lunNaa);
												if (paths == null) {
													paths = new ArrayList<PathRecord>();
													ehr.getLunNaaToPathsMap().put(lunNaa, paths);
												}
												paths.add(pr);
											}
										} else {
											// Match the host's fibre HBA to the array LUN; the HBA device name is the
											// part of the LUN id before the first colon
											String hbaId = lun.getId().substring(0,lun.getId().indexOf(":"));
											HbaPort esxPortForLun = ehr.getHbaPortByDevName(hbaId);
											// instanceof is false for null, so no PathRecord is
											// added when no fibre adapter was registered under
											// that name, though the array entry below is still
											// stored.
											if (esxPortForLun instanceof FibreHbaPort) {
												FibreHbaPort fcPort = (FibreHbaPort)esxPortForLun;
												PathRecord pr = new PathRecord(pathName,
														fcPort.getWwnn().toUpperCase(),
														fcPort.getWwpn().toUpperCase(),
														Long.toHexString(fcTransport.getNodeWorldWideName()),
														Long.toHexString(fcTransport.getPortWorldWideName()),
														PathRecord.PathState.translate(path.getPathState()),
														path.getIsWorkingPath());
												// In this 3.5 branch paths are keyed by the LUN id,
												// not an NAA, and the state comes from getPathState
												// rather than getState.
												ArrayList<PathRecord> paths = ehr.getLunNaaToPathsMap().get(lun.getId());
												if (paths == null) {
													paths = new ArrayList<PathRecord>();
													ehr.getLunNaaToPathsMap().put(lun.getId(), paths);
												}
												paths.add(pr);

											}
											// Only the first array port seen for a path name is
											// kept.
											if (!ehr.getLunToArrayHbaMap().containsKey(pathName)) {
												HbaPort arrayHbaRec = new FibreHbaPort(pathName, fcTransport.getNodeWorldWideName(), fcTransport.getPortWorldWideName()); 
												ehr.getLunToArrayHbaMap().put(pathName, arrayHbaRec);
											}
										}
									} else if (path.getTransport() instanceof HostBlockAdapterTargetTransport) {
										// Block-adapter paths on 3.5 hosts produce no records.
										if (!ehr.isVersion35()) {
											try {
												// Path names look like this:
												//   sas.<esxWwpn>-sas.<arrayWwpn>-naa.<lunNaa>
												int esxSasWwpnIndex = pathName.indexOf("sas.");
												// Example: "sas.5a-sas.5b-naa.60" gives indexes 0, 6
												// and 14. That yields LUN "60", host WWPN "5a" and
												// array WWPN "5b", both uppercased; no array node
												// name is recorded.
												int arraySasWwpnIndex = pathName.indexOf("-sas.", (esxSasWwpnIndex + 1));
												int naaIndex = pathName.indexOf("naa.");
												if (naaIndex >= 0 && esxSasWwpnIndex >= 0 && arraySasWwpnIndex >= 0) {
													String lunNaa = pathName.substring(naaIndex+4);
													String esxSasWwpn = pathName.substring(esxSasWwpnIndex + 4, arraySasWwpnIndex);
													String arraySasWwpn = pathName.substring(arraySasWwpnIndex + 5, naaIndex - 1);
													PathRecord pr = new PathRecord(lunNaa,
															esxSasWwpn.toUpperCase(),
															arraySasWwpn.toUpperCase(),
															PathRecord.PathState.translate(path.getState()),
															path.getIsWorkingPath());
													ArrayList<PathRecord> paths = ehr.getLunNaaToPathsMap().get(lunNaa);
													if (paths == null) {
														paths = new ArrayList<PathRecord>();
														ehr.getLunNaaToPathsMap().put(lunNaa, paths);
													}
													paths.add(pr);
												}
											} catch (NumberFormatException ex) {
												Log.severe("Caught Numberformat exception while processing Datastore LUN path '" + path + "'");
											}
										}
									} else if (path.getTransport() instanceof HostInternetScsiTargetTransport) {
										HostInternetScsiTargetTransport iscsiTransport = (HostInternetScsiTargetTransport)path.getTransport();
										// Example: "iqn.h-1,iqn.a,1-naa.60" gives LUN "60" and
										// array IQN "iqn.a", which ends at the comma after it. It
										// also gives the full host IQN "iqn.h-1", which becomes
										// "iqn.h" once the text after its last hyphen is dropped.
										// IQNs are not uppercased.
										if (!ehr.isVersion35()) {
												// Path names look like this:
												//   <esxIqn>-<instance>,<arrayIqn>,<id>-naa.<lunNaa>

												int esxIscsiIqnIndex = pathName.indexOf("iqn.");
												int arrayIscsiIqnIndex = pathName.indexOf(",iqn.", (esxIscsiIqnIndex + 1));
												int commaIndex = pathName.indexOf(",",(arrayIscsiIqnIndex + 5));
												int naaIndex = pathName.indexOf("-naa.");
												// commaIndex is not part of this check.
												if (naaIndex >= 0 && esxIscsiIqnIndex >= 0 && arrayIscsiIqnIndex >= 0) {
													String lunNaa = pathName.substring(naaIndex+5);
													String arrayIqn = pathName.substring(arrayIscsiIqnIndex + 1, commaIndex);
													String esxFullIqn = pathName.substring(esxIscsiIqnIndex, arrayIscsiIqnIndex);
													int iqnInstanceSeparator = esxFullIqn.lastIndexOf('-');
													String esxHbaIqn = iqnInstanceSeparator >= 0 ? esxFullIqn.substring(0,iqnInstanceSeparator) : esxFullIqn;
													PathRecord pr = new PathRecord(lunNaa,
															esxHbaIqn,
															arrayIqn,
															PathRecord.PathState.translate(path.getState()),
															path.getIsWorkingPath());
													ArrayList<PathRecord> paths = ehr.getLunNaaToPathsMap().get(lunNaa);
													if (paths == null) {
														paths = new ArrayList<PathRecord>();
														ehr.getLunNaaToPathsMap().put(lunNaa, paths);
													}
													paths.add(pr);
												} // otherwise, ignore the record

										} else {
											// IQN is in path, local IQN is IScsiHbaPort and LUN is path name
											String hbaId = lun.getId().substring(0,lun.getId().indexOf(":"));
											HbaPort esxPortForLun = ehr.getHbaPortByDevName(hbaId);
											if (esxPortForLun instanceof IScsiHbaPort) {
												IScsiHbaPort iscsiPort = (IScsiHbaPort)esxPortForLun;
												PathRecord pr = new PathRecord(pathName,
														iscsiPort.getIqn(),
														iscsiTransport.getIScsiName(),
														PathRecord.PathState.translate(path.getPathState()),
														path.getIsWorkingPath());
												// Unlike the 3.5 fibre branch, these paths are keyed
												// by the path name rather than the LUN id.
												ArrayList<PathRecord> paths = ehr.getLunNaaToPathsMap().get(pathName);
												if (paths == null) {
													paths = new ArrayList<PathRecord>();
													ehr.getLunNaaToPathsMap().put(pathName, paths);
												}
												paths.add(pr);
											}
											// The array iSCSI port is kept once per path name, the
											// first one seen.
											if (!ehr.getLunToArrayHbaMap().containsKey(pathName)) {
												HbaPort arrayHbaRec = new IScsiHbaPort(pathName, iscsiTransport.getIScsiName()); 
												ehr.getLunToArrayHbaMap().put(pathName, arrayHbaRec);
											}
										}
									} else if (path.getTransport() instanceof HostParallelScsiTargetTransport) {
									}
								}
							}

						} else if(hcp.getName().equals("name")){
							// The name may be set before or after the config is processed, since
							// property order is not fixed.
							ehr.setName((String)hcp.getVal());
						}
					}
				}
			}
		}
		// The record may lack a name, version or paths if those properties were missing from the
		// response.
		return ehr;
	}

}
