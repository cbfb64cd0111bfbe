package com.mibevan.vcenter2.datastoreToLun.server;

import com.mibevan.vcenter2.common.exceptions.MissingMORException;
import com.mibevan.vcenter2.common.model.FibreHbaPort;
import com.mibevan.vcenter2.common.model.HbaPort;
import com.mibevan.vcenter2.common.vmware.VCenterContext;
import com.mibevan.vcenter2.datastoreToLun.client.DatastoreMappingInfo;
import com.mibevan.vcenter2.datastoreToLun.client.Extent;
import com.mibevan.vcenter2.datastoreToLun.client.PathRecord;
import com.mibevan.vcenter2.server.vmware.EsxHostHelper;
import com.mibevan.vcenter2.server.vmware.EsxHostRecord;
import com.vmware.vim25.ArrayOfDatastoreHostMount;
import com.vmware.vim25.DatastoreHostMount;
import com.vmware.vim25.DatastoreInfo;
import com.vmware.vim25.DatastoreSummary;
import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.HostScsiDiskPartition;
import com.vmware.vim25.ManagedEntityStatus;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.SelectionSpec;
import com.vmware.vim25.TraversalSpec;
import com.vmware.vim25.VmfsDatastoreInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class VMWareHelper {
	public ArrayList<DatastoreMappingInfo> gatherDatastoreInformation(SessionMappingData sessionData, VCenterContext vContext) throws Exception {
		VMWareSession vmwareSession = new VMWareSession(vContext.getServiceUrl(), vContext.getSessionId());
		
		// Caller managed object
		ManagedObjectReference startingMor = new ManagedObjectReference();
		if (vContext.getRef() != null) {
			String morType = vContext.getRef().substring(0, vContext.getRef().indexOf(':'));
			String morInstance = vContext.getRef().substring(vContext.getRef().indexOf(':') + 1);
			
			startingMor.setType(morType);
			startingMor.set_value(morInstance);
		} else {
			throw new MissingMORException();
		}
		
		// ====================================================
		// | Build property filter spec to retrieve datastores
		// ====================================================
		PropertyFilterSpec datastoreFilter = new PropertyFilterSpec();
		
		// Datastore Property Spec
		PropertySpec dps = new PropertySpec();
		dps.setAll(Boolean.FALSE);
		dps.setType("Datastore");
		dps.setPathSet(new String[] {"host", "name", "overallStatus", "info", "summary"});
		datastoreFilter.setPropSet(new PropertySpec[] {dps});
		
		// ====================================================================
		// | Build Traversal spec to go from the caller mor to the
		// | relevant datastore information
		// ====================================================================
		SelectionSpec datastoreSelection[] = buildDatastoreTraversal();
		
		// ===================================================
		// | Build Object spec using traversal spec
		// ===================================================
		ObjectSpec o = new ObjectSpec(null, null, startingMor, Boolean.FALSE, datastoreSelection);
		
		// Add specs to filter spec
		datastoreFilter.setObjectSet(new ObjectSpec[] {o});
		
		// ===================================================
		// | Retrieve the datastore information
		// ===================================================
		ObjectContent[] datastoreContent = vmwareSession.retrieveProperties(datastoreFilter);
		
		// ===================================================
		// | Create preliminary list of datastores and their
		// | host lists
		// ===================================================
		sessionData.datastoreMap = new HashMap<String,DatastoreRecord>();
		if (datastoreContent != null && datastoreContent.length > 0) {
			sessionData.esxHostMap = new HashMap<ManagedObjectReference,EsxHostRecord>();
			for (ObjectContent oc : datastoreContent) {
				String instanceId = oc.getObj().get_value();
				
				if (sessionData.datastoreMap.containsKey(instanceId) == false) {
					DatastoreRecord dsRec = new DatastoreRecord(instanceId);
					DynamicProperty props[] = oc.getPropSet();
					
					if (props != null) {
						for (DynamicProperty prop : props) {
							if (prop.getName().equals("name")) {
								dsRec.dsName = (String)prop.getVal();
							} else if (prop.getName().equals("overallStatus")) {
								dsRec.dsStatus = ((ManagedEntityStatus)prop.getVal()).toString();
								
							} else if (prop.getName().equals("info")) {
								if (prop.getVal() instanceof DatastoreInfo) {
									DatastoreInfo dsi = (DatastoreInfo) prop.getVal();
									dsRec.dsFreeSpace = dsi.getFreeSpace();
								}
								if (prop.getVal() instanceof VmfsDatastoreInfo) {
									VmfsDatastoreInfo vmfsInfo = (VmfsDatastoreInfo) prop.getVal();
									HostScsiDiskPartition extents[] = vmfsInfo.getVmfs().getExtent();
									
									for (HostScsiDiskPartition e : extents) {
										DatastoreExtentInfo extInfo = new DatastoreExtentInfo(e.getDiskName(), e.getPartition());
										dsRec.extentMap.put(extInfo.name, extInfo);
									}
								}
							} else if (prop.getName().equals("host")) {
								if (prop.getVal() instanceof ArrayOfDatastoreHostMount) {
									DatastoreHostMount[] mounts = ((ArrayOfDatastoreHostMount)prop.getVal()).getDatastoreHostMount();
									
									if (mounts != null) {
										for (DatastoreHostMount mount : mounts) {
											// Look up each host only once
											if (sessionData.esxHostMap.containsKey(mount.getKey()) == false) {
												EsxHostRecord hostInfo = EsxHostHelper.getEsxHostInformation(vmwareSession, mount.getKey());
												sessionData.esxHostMap.put(mount.getKey(), hostInfo);
											}
											dsRec.addHost(mount.getKey());
										}
									}
								}
							} else if (prop.getName().equals("summary")) {
								DatastoreSummary summary = (DatastoreSummary)prop.getVal();
								dsRec.setMultipleHostAccess(summary.getMultipleHostAccess());
							}
						}
						sessionData.datastoreMap.put(dsRec.dsInstanceId, dsRec);
					} else {
						System.out.println("Warning: Props empty for " + instanceId);
					}
				} else {
					System.out.println("Enountered another instance of datastore " + instanceId);
				}
			}
		}
		
		// ============================================================
		// | Generate mapping for each datastore
		// ============================================================
		return generateDatastoreInfo(sessionData);
	}
	
	/**
	 * Build a traversal spec to get from the caller mor to all datastores
	 * 
	 * @return	SelectionSpec[] containing the traversals to start from a
	 * 			datacenter, a host, or a virtual machine and to progress to the datastores
	 */
	protected SelectionSpec[] buildDatastoreTraversal() {
		// Traverse from datacenter to datastore
		TraversalSpec dcToDs = new TraversalSpec(null, null, null, "Datacenter", "datastore", Boolean.FALSE, new SelectionSpec[] {});
		dcToDs.setName("dcToDs");

		// Traverse from host to datastore
		TraversalSpec HToDs = new TraversalSpec(null, null, null, "HostSystem", "datastore", Boolean.FALSE, new SelectionSpec[] {});
		HToDs.setName("HToDs");
		
		// Traverse from virtual machine to datastore
		TraversalSpec vmToDs = new TraversalSpec(null, null, null, "VirtualMachine", "datastore", Boolean.FALSE, new SelectionSpec[] {});
		vmToDs.setName("vmToDs");
		
		return new SelectionSpec[] {dcToDs, HToDs, vmToDs};
	}
	
	/**
	 * Generates the part of the mapping that we'll return to the
	 * management service via DatastoreMappingInfo.
	 * 
	 * @return	ArrayList&lt;DatastoreMappingInfo&gt; where the extent entries
	 * 			contain the paths via which the datastore can be accessed, and
	 * 			the array volume maybe visible through the esx and array hba
	 * 			information.
	 */
	protected ArrayList<DatastoreMappingInfo> generateDatastoreInfo(SessionMappingData sessionData) {
		ArrayList<DatastoreMappingInfo> dmiList = new ArrayList<DatastoreMappingInfo>();
		
		for (DatastoreRecord dsRec : sessionData.datastoreMap.values()) {
			DatastoreMappingInfo dmi = new DatastoreMappingInfo(dsRec.dsInstanceId, dsRec.dsName, dsRec.dsStatus, dsRec.dsFreeSpace, dsRec.getMultipleHostAccess());
			ArrayList<Extent> extentList = new ArrayList<Extent>();
			EsxHostRecord multiMountEsx4 = null;
			
			// Find an ESX4 Host, if there is one
			if (dsRec.getMultipleHostAccess()) {
				for (ManagedObjectReference hostMor : dsRec.hostList) {
					EsxHostRecord hostInfo = sessionData.esxHostMap.get(hostMor);
					if (hostInfo != null) {
						if (!hostInfo.isVersion35()) {
							multiMountEsx4 = hostInfo;
						}
					}
				}
			}
			
			// Use the first host in the list
			if (dsRec.hostList.size() > 0) {
				ManagedObjectReference hostMor = dsRec.hostList.get(0);
				EsxHostRecord hostInfo = sessionData.esxHostMap.get(hostMor);
	
				for (DatastoreExtentInfo extentInfo : dsRec.extentMap.values()) {
					Extent extent = new Extent(extentInfo.name, hostInfo.getName(), extentInfo.device, extentInfo.partition);
					ArrayList<HbaPort> esxHbaList = new ArrayList<HbaPort>();
					extent.setEsxVersion(hostInfo.getVersion());
					
					// ESX 3.x
					if (hostInfo.isVersion35() == true) {
						// See if the volume was seen on an ESX4 host, if so then take the paths
						// and array hba info for this volume from that host
						if (multiMountEsx4 != null) {
							// Use ESX4 way and save that as the volume identifier
							extent.setUseVolWwnMethod(true);
							
							ArrayList<PathRecord> paths = multiMountEsx4.getLunNaaToPathsMap().get(extent.getName());
							
							if (paths != null) {
								extent.setPaths(paths);
								for (PathRecord path : paths) {
									extent.setArrayHba(path.getArrayHba());
								}
							}
							
							// Add all the fibre hbas
							for (HbaPort hba : hostInfo.getHbaPorts()) {
								if (hba instanceof FibreHbaPort) {
									esxHbaList.add(hba);
								}
							}
						} else {
							// ESX 3.5 method
							extent.setArrayHba(hostInfo.getLunToArrayHbaMap().get(extentInfo.name));
							
							// Add paths if we have them
							ArrayList<PathRecord> paths = hostInfo.getLunNaaToPathsMap().get(extent.getName());
							if (paths != null) {
								extent.setPaths(paths);
							}
							
							// Add the corresponding esx hba
							for (HbaPort hba : hostInfo.getHbaPorts()) {
								if (hba.getId().equals(extent.getDevice())) {
									esxHbaList.add(hba);
								}
							}
						}
					} else {
						// ESX 4.x
						
						if (extent.getName().startsWith("mpx")) {
							// Device name sits between the "mpx." prefix and the next ':'
							int devEndIdx = extent.getName().indexOf(':', 4);
							if (devEndIdx > 0) {
								String dev = extent.getName().substring(4, devEndIdx);
								HbaPort esxHba = hostInfo.getHbaPortByDevName(dev);
								if (esxHba != null) {
									esxHbaList.add(esxHba);
								}
							}
						} else {
							ArrayList<PathRecord> paths = hostInfo.getLunNaaToPathsMap().get(extent.getName());
							if (paths != null) {
								extent.setPaths(paths);
								for (PathRecord path : paths) {
									esxHbaList.add(path.getEsxHba());
									extent.setArrayHba(path.getArrayHba());
								}
							}
						}
					}
					
					extent.setEsxHbas(esxHbaList);
					
					extentList.add(extent);
				}
			}
			
			dmi.setExtents(extentList);
			
			dmiList.add(dmi);
		}
		
		System.out.println("Finished generating final mapping, " + dmiList.size() + " Entries. session " + sessionData.session.getId() + " request " + sessionData.requestId);
		
		return dmiList;
	}
}
