/*
 * Stand-in for the console's SOAP client (vim25 data object): a property collector filter, the
 * properties to read and the objects to start from.
 */
package com.vmware.vim25;

public class PropertyFilterSpec {
    private PropertySpec[] propSet;
    private ObjectSpec[] objectSet;

    public PropertySpec[] getPropSet() { return propSet; }
    public PropertySpec getPropSet(int i) { return propSet[i]; }
    public void setPropSet(PropertySpec[] propSet) { this.propSet = propSet; }

    public ObjectSpec[] getObjectSet() { return objectSet; }
    public ObjectSpec getObjectSet(int i) { return objectSet[i]; }
    public void setObjectSet(ObjectSpec[] objectSet) { this.objectSet = objectSet; }
}
