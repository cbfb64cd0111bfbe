/*
 * Stand-in for the console's SOAP client (vim25 data object): a host that mounts a datastore.
 */
package com.vmware.vim25;

public class DatastoreHostMount {
    private ManagedObjectReference key;

    public ManagedObjectReference getKey() { return key; }
    public void setKey(ManagedObjectReference key) { this.key = key; }
}
