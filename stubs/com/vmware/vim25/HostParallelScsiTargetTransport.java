/*
 * Stand-in for the console's SOAP client (vim25 data object): a parallel SCSI target.
 */
package com.vmware.vim25;

public class HostParallelScsiTargetTransport extends HostTargetTransport {
}
