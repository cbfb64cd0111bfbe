/*
 * Stand-in for the console's SOAP client (vim25 data object): a parallel SCSI adapter.
 */
package com.vmware.vim25;

public class HostParallelScsiHba extends HostHostBusAdapter {
}
