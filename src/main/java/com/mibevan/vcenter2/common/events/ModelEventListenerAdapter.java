/*
 * Listener that ignores every batch, so subclasses override only what they need.
 */
package com.mibevan.vcenter2.common.events;

import java.util.List;

public class ModelEventListenerAdapter implements ModelEventListener {

	@Override
	public void handleEvents(String arrayId, List<ModelEvent> events) {

	}

}
