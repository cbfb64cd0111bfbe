/*
 * Stand-in for the console's SOAP client (vim25 data object): one extent of a VMFS volume.
 */
package com.vmware.vim25;

public class HostScsiDiskPartition {
    private String diskName;
    private int partition;

    public String getDiskName() { return diskName; }
    public void setDiskName(String diskName) { this.diskName = diskName; }

    public int getPartition() { return partition; }
    public void setPartition(int partition) { this.partition = partition; }
}
