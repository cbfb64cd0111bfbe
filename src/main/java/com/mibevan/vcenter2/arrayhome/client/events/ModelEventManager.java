/*
 * Lets callers add or remove array event listeners and notify them that an array was added.
 */
package com.mibevan.vcenter2.arrayhome.client.events;

/**
 * This class manages model events.
 */
public interface ModelEventManager {

    public void addArrayEventListener(ArrayEventListener l);

    public void removeArrayEventListener(ArrayEventListener l);
    
    public void fireArrayAddedEvent();
   
}
