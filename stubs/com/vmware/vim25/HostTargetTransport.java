/*
 * Stand-in for the console's SOAP client (vim25 data object): the target side of a path.
 */
package com.vmware.vim25;

public class HostTargetTransport {
}
