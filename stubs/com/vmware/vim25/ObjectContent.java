/*
 * Stand-in for the console's SOAP client (vim25 data object): one object and the properties read from it.
 */
package com.vmware.vim25;

public class ObjectContent {
    private ManagedObjectReference obj;
    private DynamicProperty[] propSet;

    public ManagedObjectReference getObj() { return obj; }
    public void setObj(ManagedObjectReference obj) { this.obj = obj; }

    public DynamicProperty[] getPropSet() { return propSet; }
    public void setPropSet(DynamicProperty[] propSet) { this.propSet = propSet; }
}
