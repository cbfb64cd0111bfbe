/*
 * Stand-in for the console's SOAP client (vim25 data object): a block adapter target.
 */
package com.vmware.vim25;

public class HostBlockAdapterTargetTransport extends HostTargetTransport {
}
