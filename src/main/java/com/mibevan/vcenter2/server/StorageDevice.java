/*
 * Represents one storage array: its metadata, its online and supported flags, its parent platform
 * and the worker that supplies feature services by interface type. It also keeps a bounded buffer
 * of model events. postEvent stamps each event with the array id, a receive time and a rising
 * sequence number, and getModelEvents lets a poller fetch everything newer than the last sequence
 * it saw. The buffer, the counter and the reads are all guarded by eventSyncOb.
 */
package com.mibevan.vcenter2.server;

import com.mibevan.vcenter2.common.events.ModelEvent;
import com.mibevan.vcenter2.common.exceptions.PlatformServiceUnavailableException;
import com.mibevan.vcenter2.common.exceptions.SanModelException;
import com.mibevan.vcenter2.common.model.ArrayMetaData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class StorageDevice {

    private boolean online = false;
    private StorageDeviceWorker worker;
    private ArrayMetaData info;
    public final AtomicBoolean queuedForService = new AtomicBoolean(false);
    String name;
    private StoragePlatform platform; //This is the parent platform of this device
    private boolean knownButNotSupported = false;

    public StorageDevice(ArrayMetaData info) {
        this.info = info;
    }

    public ArrayMetaData getInfo() {
        return info;
    }

    public void setInfo(ArrayMetaData info) {
        this.info = info;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return info.getId();
    }

    public boolean isOnline() {
        return online;
    }

    /**
     * Returns null both when no worker has been set and when the worker lacks the requested
     * service.
     */
    public <T extends FeatureService> T getService(Class<T> serviceInterface) {
        T ret;
        if (worker != null) {
            ret = worker.getService(serviceInterface);
        } else {
            ret = null;
        }
        return ret;
    }

    /**
     * Unlike getService, a missing service becomes a PlatformServiceUnavailableException naming
     * the worker class and the interface; the worker must already be set.
     */
    public <T extends FeatureService> T getExpectedService(Class<T> serviceInterface) throws PlatformServiceUnavailableException {
        T service = worker.getService(serviceInterface);
        if (service == null) {
            throw new PlatformServiceUnavailableException("Platform worker " + worker.getClass() + " is missing required service " + serviceInterface.getName());
        }
        return service;
    }

    /**
     * Links both ways by telling the worker its device; getService returns a service, and
     * getDeviceType works, only after this has run.
     */
    public void setWorker(StorageDeviceWorker worker) {
        this.worker = worker;
        worker.setStorageDevice(this);
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getDeviceType() {
        return worker.getDeviceType();
    }

    /**
     * Needs both info and worker set, since it calls getId and getDeviceType.
     */
    @Override
    public String toString() {
        return "Name:" + getName() + "  Id:" + getId() + "  Type:" + getDeviceType();
    }

    void setPlatform(StoragePlatform plat) {
        platform = plat;
    }

    public StoragePlatform getPlatform() {
        return platform;
    }

    // --- Whether the array was discovered but is not supported.
    public boolean isKnownButNotSupported() {
        return knownButNotSupported;
    }

    // --- Marks the array as discovered but not supported.
    public void setKnownButNotSupported(boolean knownButNotSupported) {
        this.knownButNotSupported = knownButNotSupported;
    }

    /**
     * Updates the platform's stored proxy password first and the worker's second; if the platform
     * call throws, the worker keeps its old password.
     */
    public void changePassword(ArrayMetaData data) throws SanModelException {
        getPlatform().changedProxyPassword(data);
        worker.updatePassword(data.getPasswd());
    }
    final Object eventSyncOb = new Object();
    /**
     * Capacity of the event buffer; once it is full, each new event evicts the oldest.
     */
    private int eventBufferMaxSize = 100;
    /**
     * Next number to hand out, starting at 0; it is incremented only under eventSyncOb, so numbers
     * are unique and gap-free within one device.
     */
    long nextEventSequenceNumber = 0;
    final LinkedList<ModelEvent> eventBuffer = new LinkedList<ModelEvent>();

    public void postEvent(ModelEvent evt) {
        // Id and timestamp are set outside the lock, because only numbering and buffering need it.
        evt.setInternalId(getId());
        evt.setRecievedTimestamp(new Date());
        synchronized (eventSyncOb) {
            evt.setSequenceNumber(nextEventSequenceNumber++);
            // With 100 events held, posting event 100 removes event 0, leaving 1 to 100.
            if (eventBuffer.size() == eventBufferMaxSize) {
                eventBuffer.remove();
            }
            eventBuffer.add(evt);
        }
    }

    /**
     * The result list is built under the lock, then sorted by ModelEvent's natural ordering
     * outside it, since it is a fresh list no other thread sees.
     */
    public List<ModelEvent> getModelEvents(long lastKnownSequence) {
        List ret = null;
        synchronized (eventSyncOb) {
            // A null result means events were dropped from the buffer since lastKnownSequence.
            boolean missedEvent = false;
            // A negative lastKnownSequence returns every buffered event. For example, with next
            // number 250 and last known 140, 110 > 101, so null is returned. With last known 160,
            // events 161 to 249 are returned.
            if (lastKnownSequence >= 0) {
                missedEvent = nextEventSequenceNumber - lastKnownSequence > eventBufferMaxSize + 1;
            }
            if (!missedEvent) {
                ret = new ArrayList<ModelEvent>();
                for (ModelEvent evt : eventBuffer) {
                    if (evt.getSequenceNumber() > lastKnownSequence) {
                        ret.add(evt);
                    }
                }
            }
        }
        if (ret != null) {
            Collections.sort(ret);
        }
        return ret;
    }
}
