/*
 * Event with the same equality rule as GenericArrayServerEvent: two instances are equal exactly
 * when their array internal ids match, whatever their other fields hold.
 */
package com.mibevan.vcenter2.common.events;

public class VolumeTreeEvent  extends ModelEvent{
    @Override
    public boolean equals(Object obj) {
        boolean ret;
        if(obj instanceof VolumeTreeEvent){
        	VolumeTreeEvent e = (VolumeTreeEvent)obj;
            ret = arrayInternalId.equals(e.arrayInternalId);
        }
        else{
            ret = false;
        }
        return ret;
    }
    @Override
    public int hashCode() {
        // Mixes in the class name hash. arrayInternalId must be non-null here and in equals.
        int hash = arrayInternalId.hashCode()&getClass().getName().hashCode();
        return hash;
    }
}
