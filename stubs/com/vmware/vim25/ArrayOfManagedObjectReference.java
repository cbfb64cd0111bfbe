/*
 * Stand-in for the console's SOAP client (vim25 data object): a list of references (e.g. a host's or datacenter's datastores).
 */
package com.vmware.vim25;

public class ArrayOfManagedObjectReference {
    private ManagedObjectReference[] managedObjectReference;

    public ManagedObjectReference[] getManagedObjectReference() { return managedObjectReference; }
    public void setManagedObjectReference(ManagedObjectReference[] managedObjectReference) { this.managedObjectReference = managedObjectReference; }
}
