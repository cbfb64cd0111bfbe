package com.mibevan.vcenter2.common.ui;

import com.google.gwt.user.client.ui.Widget;

/**
 * <h3>WizardPanel</h3>
 * 
 * This interface represents the functions a Panel that is handled by a Wizard
 * Container.  This is the contract the Container and Panel have.
 * 
 * Each panel owns a widget that is displayed.
 * Each panel can display information in the instrutionText HTML widget.
 * Each panel handles the click on the next button.  (isNextEnabled() AND handleNext())
 * Each panel handles the "is back enabled"  (isBackEnabled())
 * Each panel gives a Table of Contents Text.
 * 
 */

public interface WizardPanel {
	/**
	 * Used for getting the section or reference to a different topic.
	 * @return the text for the TOC.
	 */
	String getTOCText();
	/**
	 * getter for the flag that allows the Container to determine if the back
	 * button should be enabled.
	 * @return true if the Back button should be enabled, otherwise false.
	 */
	boolean isBackEnabled();
	/**
	 * getter for the flag that allows the Container to determine if the Next, or Finish button should be enabled.
	 * On the last panel (isLast), the button is shown as "Finish".
	 * @return true if enabled, otherwise false.
	 */
	boolean isNextEnabled();
	
	/**
	 * getter for the flag that determines if this is the last panel.
	 * @return true if the last panel, otherwise false.
	 */
	
	boolean isLast();
	
	/**
	 * The container's constructor calls this first, then getTOCText() and getWizardWidget(). Keep
	 * the reference to call buttonStatusChange() when the enablement flags change. On the last
	 * array entry a true handleNext() does not move anywhere, so ending the wizard takes a call to
	 * finished().
	 */
	void setWizardContainer(WizardContrainer wc);
	
	/**
	 * Getter for the widget that will be displayed.
	 * @return the widget that should be displayed.
	 */
	Widget getWizardWidget();
	
	/**
	 * Call back method that should check the details of the panel,
	 * and ensure it is completed.  
	 * <p>
	 * If it is not ready, to transistion
	 * to the next panel, (or last) then this should return false.
	 * @return true if ready to move to next panel, otherwise false.
	 * 
	 */
	boolean handleNext();
	
	/**
	 * Getter for the Instruction Text for this panel.
	 * @return the text  (HTML Format String)
	 */
	String getInstructionText();
	
	/**
	 * Called when this panel is displayed.
	 * It should handle any panel initialization in case some of the data has changed.
	 *
	 */
	void display();
}
