/*
 * Callback that RenameDialog invokes with the validated new name after closing.
 */
package com.mibevan.vcenter2.common.ui;

public interface RenameDialogOnOKHandler {
	public void onOK(String newName);
}
