package com.mibevan.vcenter2.common.ui;

import com.mibevan.vcenter2.common.events.ModelEventListener;

/**
 * Allows reusable ui elements to notify (relay errors to) the containing thread
 * and stay portable.
 */
public interface UIMediator {
	/**
	 * Reports a failed action to the user. action names what was being attempted, and e carries
	 * the details.
	 */
	public void handleError(String action, Throwable e);

	/**
	 * Turn on UI animation for waiting.
	 * 
	 * @param msg a caption to go with the animation
	 */
	public void turnOnWait(String msg);

	/**
	 * Turn off UI animation for waiting.
	 * 
	 */
	public void turnOffWait();

	/**
	 * Return a picture full path name
	 * 
	 * @param name
	 *            the picture name without entire path
	 * @return the full path/url
	 */
	public String getImagePathFor(String name);

	/**
	 * Does the active connection have write permission or elevated privilege as
	 * needed for this particular call.
	 * @return true if the user has this privilege
	 */
	public boolean isAdmin();

	/**
	 * Add a ModelEventListener to the list of listeners that will be notified
	 * for subsequent model data updates.
	 * 
	 * @param listener
	 *            the listener to add
	 */
	public void addModelEventListener(ModelEventListener listener);

	/**
	 * Remove a ModelEventListener from the list of listeners that will be
	 * notified.
	 * 
	 * @param listener
	 *            the listener to remove
	 */
	public void removeModelEventListener(ModelEventListener listener);

}
