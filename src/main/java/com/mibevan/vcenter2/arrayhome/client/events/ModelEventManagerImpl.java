package com.mibevan.vcenter2.arrayhome.client.events;

import java.util.ArrayList;
import java.util.List;

/**
 * This class manages model events.
 */
public class ModelEventManagerImpl implements ModelEventManager {

	/**
	 * Every access locks this list, so adds, removes and snapshots do not interleave.
	 */
	private final List<ArrayEventListener> arrayListeners = new ArrayList<ArrayEventListener>();

	public void addArrayEventListener(final ArrayEventListener l) {
		synchronized (arrayListeners) {
			arrayListeners.add(l);
		}
	}

	public void fireArrayAddedEvent() {
		// Works on a snapshot, so a listener may add or remove listeners during the loop without
		// changing this round.
		ArrayEventListener[] list = getArrayListeners();
		for (ArrayEventListener l : list) {
			l.newArrayAdded();
		}
		return;
	}

	/**
	 * this gets a sync copy out of the internal list,so its safe to call
	 * listeners while avoiding deadlock
	 */
	private ArrayEventListener[] getArrayListeners() {
		ArrayEventListener[] ret;
		synchronized (arrayListeners) {
			ret = new ArrayEventListener[arrayListeners.size()];
			arrayListeners.toArray(ret);
		}
		return ret;
	}

	public void removeArrayEventListener(final ArrayEventListener l) {
		synchronized (arrayListeners) {
			// Removes only the first equal entry; a listener added twice stays registered once.
			arrayListeners.remove(l);
		}

	}

}
