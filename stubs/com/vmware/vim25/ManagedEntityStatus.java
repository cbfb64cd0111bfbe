/*
 * Stand-in for the console's SOAP client (vim25 enumeration): the overall status of an entity.
 */
package com.vmware.vim25;

public enum ManagedEntityStatus {
    gray, green, yellow, red
}
