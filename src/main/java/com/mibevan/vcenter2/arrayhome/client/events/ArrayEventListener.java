package com.mibevan.vcenter2.arrayhome.client.events;

/**
 * Callback for array model changes, registered through a ModelEventManager.
 */
public interface ArrayEventListener {
 
    /**
     * Invoked when a new array is added
     */
    public void newArrayAdded();
    /**
     * Invoked when the array is changed and clients need to refresh the data
     */
    public void arrayChanged();
}
