/*
 * Event whose equality rests only on the array internal id, so two instances for the same array
 * count as one entry in a set or map, whatever their other fields hold.
 */
package com.mibevan.vcenter2.common.events;

public class GenericArrayServerEvent extends ModelEvent{
    @Override
    public boolean equals(Object obj) {
        boolean ret;
        if(obj instanceof GenericArrayServerEvent){
            GenericArrayServerEvent e = (GenericArrayServerEvent)obj;
            ret = arrayInternalId.equals(e.arrayInternalId);
        }
        else{
            ret = false;
        }
        return ret;
    }
    @Override
    public int hashCode() {
        // Combines the id hash with the class name hash by bitwise AND. Both this and equals
        // dereference arrayInternalId, so it must be set before either is used.
        int hash = arrayInternalId.hashCode()&getClass().getName().hashCode();
        return hash;
    }
}
