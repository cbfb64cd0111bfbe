/*
 * Stand-in for the console's SOAP client (vim25 data object): a VMFS volume and its extents.
 */
package com.vmware.vim25;

public class HostVmfsVolume {
    private HostScsiDiskPartition[] extent;

    public HostScsiDiskPartition[] getExtent() { return extent; }
    public void setExtent(HostScsiDiskPartition[] extent) { this.extent = extent; }
}
