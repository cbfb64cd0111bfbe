package com.mibevan.vcenter2.common.events;

/**
 * Has no fields beyond ModelEvent, so it names no individual lost event.
 */
public class MissedEvent extends ModelEvent {
	
	// Class to represent any model events that were missed.
}
