/*
 * Callback told when a wizard ends, with canceled true on cancel.
 */
package com.mibevan.vcenter2.common.ui;

public interface WizardDoneInterface {
	void onDone(boolean canceled);
}
