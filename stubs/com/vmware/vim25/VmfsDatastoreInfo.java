/*
 * Stand-in for the console's SOAP client (vim25 data object): the info of a VMFS datastore.
 */
package com.vmware.vim25;

public class VmfsDatastoreInfo extends DatastoreInfo {
    private HostVmfsVolume vmfs;

    public HostVmfsVolume getVmfs() { return vmfs; }
    public void setVmfs(HostVmfsVolume vmfs) { this.vmfs = vmfs; }
}
