/*
 * Contract for a container that shows, updates and hides a wait message and reports errors.
 */
package com.mibevan.vcenter2.common.ui;

public interface WaitableMainContainer {
	void turnOnWait(String msg);
	void turnOffWait();
	void handleError(String msg, Throwable t);
	void setWaitMsg(String msg);
}
