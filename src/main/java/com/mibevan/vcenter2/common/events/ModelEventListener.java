/*
 * Callback that receives model events in batches, one array id per call.
 */
package com.mibevan.vcenter2.common.events;

import java.util.List;

public interface ModelEventListener {

	void handleEvents(String arrayId, List<ModelEvent> events);
}
