package com.mibevan.vcenter2.arrayhome.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.mibevan.vcenter2.arrayhome.client.events.ModelEventManager;
import com.mibevan.vcenter2.arrayhome.client.events.ModelEventManagerImpl;
import com.mibevan.vcenter2.common.events.ModelEvent;
import com.mibevan.vcenter2.common.events.ModelEventListener;
import com.mibevan.vcenter2.common.model.ArrayMetaData;
import com.mibevan.vcenter2.common.ui.UIMediator;
import com.mibevan.vcenter2.common.ui.WaitableMainContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is a process-wide singleton. init must run before getInstance, and it holds the wait state,
 * the known arrays, the model listeners and the periodic event poll.
 */
public class ArrayHomeUIMediator implements UIMediator {
    private WaitableMainContainer mainFrame;
    private static ArrayHomeUIMediator instance;

    private int waitCount = 0;
    ArrayMetaData[] data = new ArrayMetaData[0];
    ModelEventManager eventManager = new ModelEventManagerImpl();
    private boolean admin = false;
    // This is a list of all the model event listeners
    // that we want to know about events. Access to
    // this list is controlled with synchronized.
    private final List<ModelEventListener> listeners = new ArrayList<ModelEventListener>();

    // event refresh code
    Timer eventCheckTimer;
    Map<String, Long> mapOfLastEventSequenceNumbers = new HashMap<String, Long>();
    static final int REFRESH_DELAY = 5000;

    /**
     * The constructor only creates the timer and does not start it. Polling starts when
     * kickEventTimer is first called.
     */
    private ArrayHomeUIMediator(WaitableMainContainer mainFrame) {
        this.mainFrame = mainFrame;
        eventCheckTimer = new Timer() {
            public void run() {
                doEventCheck();
            }
        };
    }

    /**
     * The next check is scheduled only inside the callback, so at most one getEvents request is in
     * flight. After a failure the same map is sent again, and no events are lost.
     */
    private void doEventCheck() {
        ArrayHomeUIMediator uiMediator = getInstance();
        ArrayHomePageServiceAsync service = uiMediator.getArrayHomeService();
        // get the events for all storage arrays we know of.
        // The map sends the last event sequence number we have
        // seen from each storage array, keyed by storage array id.
        // If the last known sequence number is -1, it means we need ALL
        // events.
        service.getEvents(mapOfLastEventSequenceNumbers,
                new AsyncCallback<Map<String, List<ModelEvent>>>() {

                    public void onFailure(Throwable caught) {
                        // on failure, just try again on next interval
                        eventCheckTimer.schedule(REFRESH_DELAY);
                    }

                    public void onSuccess(Map<String, List<ModelEvent>> result) {
                        // pass the events on to the model listeners
                        handleEventCheck(result);
                        // handleEventCheck already reschedules through kickEventTimer.
                        // Rescheduling a GWT Timer replaces the pending run, so this call only
                        // restarts the delay.
                        eventCheckTimer.schedule(REFRESH_DELAY);
                    }
                });
    }

    public ModelEventManager getEventManager() {
        return eventManager;
    }

    /**
     * Calling init again replaces the instance, which discards its listeners and sequence map.
     */
    public static void init(WaitableMainContainer frame) {
        instance = new ArrayHomeUIMediator(frame);
    }


    public void turnOnWait(String msg) {
        synchronized (this) {
            if (waitCount == 0) {
                mainFrame.turnOnWait(msg);
            }
            waitCount++;
        }
    }

    public void setWaitMsg(String msg) {
        mainFrame.setWaitMsg(msg);
    }

    /**
     * "Refresh24.gif" is translated to "images/refresh_icon.png". Any other name only gets the
     * prefix, for example "x.png" becomes "images/x.png".
     */
    public String getImagePathFor(String imgName) {
        String ret;
        String translatedBaseName = imgName;
        if ("Refresh24.gif".equals(imgName)) {
            translatedBaseName = "refresh_icon.png";
        }
        ret = "images/" + translatedBaseName;
        return ret;
    }

    public static ArrayHomeUIMediator getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Must Call init first");
        }
        return instance;
    }

    /**
     * Extra calls with no matching turnOnWait keep the count at zero instead of letting it go
     * negative. The frame's wait indicator is turned off whenever the count is zero.
     */
    public void turnOffWait() {
        synchronized (this) {
            waitCount--;
            if (waitCount < 0) {
                waitCount = 0;
            }
            if (waitCount == 0) {
                mainFrame.turnOffWait();
            }
        }
    }

    public void handleError(String action, Throwable caught) {
        mainFrame.handleError(action, caught);
    }

    public void setData(ArrayMetaData[] x) {
        data = x;
    }

    public ArrayMetaData[] getData() {
        return data;
    }

    /**
     * This returns null when no array has that id. arrayId must not be null.
     */
    public ArrayMetaData getArrayInfo(String arrayId) {
        ArrayMetaData[] dataToUse = this.getData();
        ArrayMetaData ret = null;
        for (int i = 0; i < dataToUse.length; i++) {
            if (arrayId.equals(dataToUse[i].getId())) {
                ret = dataToUse[i];
                break;
            }
        }
        return ret;
    }

    public ArrayHomePageServiceAsync getArrayHomeService() {
        // Create the client proxy. Note that although you are creating the
        // service interface proper, you cast the result to the asynchronous
        // version of
        // the interface. The cast is always safe because the generated proxy
        // implements the asynchronous interface automatically.
        return (ArrayHomePageServiceAsync) GWT.create(ArrayHomePageService.class);
    }

    void setAdmin(Boolean result) {
        admin = result;
    }

    public boolean isAdmin() {
        return admin;
    }

    /**
     * Return all listeners that want model events.
     *
     * @return An array of all listeners who want events, or an array of zero elements if there are none.
     */

    public ModelEventListener[] getListeners() {
        ModelEventListener[] ret;
        synchronized (listeners) {
            ret = new ModelEventListener[listeners.size()];
            listeners.toArray(ret);
        }
        return ret;
    }

    public void addModelEventListener(ModelEventListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeModelEventListener(ModelEventListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    void clearLastEventSequenceNumbers() {
        mapOfLastEventSequenceNumbers.clear();
    }

    void putArrayEntry(String id, long sequenceNumber) {
        mapOfLastEventSequenceNumbers.put(id, sequenceNumber);
    }

    private void handleEventCheck(Map<String, List<ModelEvent>> result) {
        ModelEventListener[] listenersList = this.getListeners();
        for (Map.Entry<String, List<ModelEvent>> entry : result.entrySet()) {
            // foreach storage array id:
            String id = entry.getKey();
            List<ModelEvent> list = entry.getValue();
            // find the last sequence number in our list of events and store that
            // as the last seen sequence number for the next request
            if (!list.isEmpty()) {
                // The highest sequence number is stored, not the last element, so events may
                // arrive in any order. Example: sequence numbers 7, 9, 8 store 9.
                long lastSeqInList = 0;
                for (ModelEvent e : list) {
                    if (e.getSequenceNumber() > lastSeqInList) {
                        lastSeqInList = e.getSequenceNumber();
                    }
                }
                mapOfLastEventSequenceNumbers.put(id, lastSeqInList);
                // go through our clients, notifying them
                // about the new SA events.
                for (ModelEventListener l : listenersList) {
                    // Listeners hear only about arrays whose list is non-empty. An empty list
                    // leaves that array's stored sequence number unchanged.
                    l.handleEvents(id, list);
                }
            }
        }
        kickEventTimer();
    }

     public void kickEventTimer() {
            eventCheckTimer.schedule(REFRESH_DELAY);
    }
}
