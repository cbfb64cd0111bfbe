/*
 * Stand-in for the console's SOAP client (vim25 data object): an object a property collector
 * filter starts from, with the traversals to follow from it.
 */
package com.vmware.vim25;

public class ObjectSpec {
    private ManagedObjectReference obj;
    private Boolean skip;
    private SelectionSpec[] selectSet;

    public ObjectSpec() {
    }

    public ObjectSpec(String dynamicType, DynamicProperty[] dynamicProperty, ManagedObjectReference obj, Boolean skip,
            SelectionSpec[] selectSet) {
        this.obj = obj;
        this.skip = skip;
        this.selectSet = selectSet;
    }

    public ManagedObjectReference getObj() { return obj; }
    public void setObj(ManagedObjectReference obj) { this.obj = obj; }

    public Boolean getSkip() { return skip; }
    public void setSkip(Boolean skip) { this.skip = skip; }

    public SelectionSpec[] getSelectSet() { return selectSet; }
    public void setSelectSet(SelectionSpec[] selectSet) { this.selectSet = selectSet; }
}
