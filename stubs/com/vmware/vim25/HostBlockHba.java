/*
 * Stand-in for the console's SOAP client (vim25 data object): a block (e.g. SAS or SATA) adapter.
 */
package com.vmware.vim25;

public class HostBlockHba extends HostHostBusAdapter {
}
