package com.mibevan.vcenter2.common.events;

import com.mibevan.vcenter2.common.model.ManagedObjectType;

/**
 * Objects of one type changed on an array, so what is cached of that type must be read again.
 */
public class CacheAffectingGenericEvent extends GenericArrayServerEvent {
    private ManagedObjectType type;

    public CacheAffectingGenericEvent() {
    }

    public CacheAffectingGenericEvent(ManagedObjectType type) {
        this.type = type;
    }

    public ManagedObjectType getType() {
        return type;
    }

    /**
     * Equal only for the same array and the same type.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof CacheAffectingGenericEvent && super.equals(obj)
            && type == ((CacheAffectingGenericEvent)obj).type;
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + (type == null ? 0 : type.ordinal());
    }
}
