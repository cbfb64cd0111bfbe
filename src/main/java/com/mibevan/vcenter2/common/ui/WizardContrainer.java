package com.mibevan.vcenter2.common.ui;

/**
 * <h3>WizardContrainer</h3>
 * 
 * This interface is used to provide the mechanism for a WizardPanel to 
 * notify the container of significant events.
 * 
 * buttonStatusChange - a wizard panel should call this when any item
 * that affects if a button is enabled or disabled is detected.
 * 
 * finished - call this if you want to end the whole wizard.
 * 
 * 
 */
public interface WizardContrainer {
	/**
	 * Call this to notify that the wizard panel is being finished.
	 */
	void finished();

	/**
	 * Call this when a button's status should be changed.
	 * This is normal standard processing where based on a condition, 
	 * the panel becomes valid.  When this occurs, call this method 
	 * and the container will enable or disable the buttons based on the 
	 * panel.
	 *
	 */
	
	void buttonStatusChange();
}
