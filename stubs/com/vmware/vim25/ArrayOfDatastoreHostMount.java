/*
 * Stand-in for the console's SOAP client (vim25 data object): the host property of a datastore.
 */
package com.vmware.vim25;

public class ArrayOfDatastoreHostMount {
    private DatastoreHostMount[] datastoreHostMount;

    public DatastoreHostMount[] getDatastoreHostMount() { return datastoreHostMount; }
    public void setDatastoreHostMount(DatastoreHostMount[] datastoreHostMount) { this.datastoreHostMount = datastoreHostMount; }
}
