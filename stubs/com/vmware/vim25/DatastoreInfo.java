/*
 * Stand-in for the console's SOAP client (vim25 data object): the info property of a datastore.
 */
package com.vmware.vim25;

public class DatastoreInfo {
    private long freeSpace;

    public long getFreeSpace() { return freeSpace; }
    public void setFreeSpace(long freeSpace) { this.freeSpace = freeSpace; }
}
