/*
 * Event carrying a batch of updated managed objects of one ManagedObjectType. The objects are kept
 * in a map keyed by object id. A flag records whether objects were added or deleted rather than
 * only changed.
 */
package com.mibevan.vcenter2.common.events;

import com.mibevan.vcenter2.common.model.ManagedObject;
import com.mibevan.vcenter2.common.model.ManagedObjectType;

import java.util.HashMap;
import java.util.Map;

public class ManagedObjectUpdateEvent extends ModelEvent {
    ManagedObjectType type;
    private Map <String,ManagedObject> updatedPairs;
    private boolean pairsAddedOrDeleted;

    public ManagedObjectUpdateEvent(){
        updatedPairs = new HashMap<String,ManagedObject>();
    }
    public ManagedObjectType getType() {
        return type;
    }
    public void setType(ManagedObjectType type) {
        this.type = type;
    }
    public void addPair(ManagedObject pair) {
        // Keyed by getId(), so adding a second object with the same id replaces the earlier one
        // instead of adding a duplicate.
        updatedPairs.put(pair.getId(), pair);
    }
    public Map<String, ManagedObject> getUpdatedPairs() {
        // Returns the map itself, not a copy, so callers see and can change the event's contents.
        return updatedPairs;
    }
    public boolean isPairsAddedOrDeleted() {
        return pairsAddedOrDeleted;
    }
    public void setPairsAddedOrDeleted(boolean pairsAddedOrDeleted) {
        this.pairsAddedOrDeleted = pairsAddedOrDeleted;
    }




}
