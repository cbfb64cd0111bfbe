package com.mibevan.vcenter2.esxHostCreation.client.panels;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.HTML;
import com.mibevan.vcenter2.esxHostCreation.client.AModelElement;
import com.mibevan.vcenter2.esxHostCreation.client.EsxHostCreationRemoteService;
import com.mibevan.vcenter2.esxHostCreation.client.EsxHostCreationRemoteServiceAsync;
import com.mibevan.vcenter2.esxHostCreation.client.StorageArrayListME;
import com.mibevan.vcenter2.esxHostCreation.client.StorageArrayME;

import java.util.ArrayList;

/**
 * Timer-driven state machine. Each tick performs one step, so the caller must schedule it
 * repeatedly. It cancels itself on reaching END.
 */
public class CommitWorker extends Timer {
	
	private enum STATE {START, PROMPT, COMMIT, MESSAGES, END};	
	private STATE state;
	
	private StorageArrayListME arrayList;
	private EsxHostCreationRemoteServiceAsync modelElementASync = GWT.create(EsxHostCreationRemoteService.class);
	private MessageCallback logMessageCallBack;
	private MessageCallback commitCallBack;
	private ArrayList<PasswordPromptESX> passwordPrompts = new ArrayList<PasswordPromptESX>();
	private HTML htmlLabel;
	
	/**
	 * Creates the worker to commit the changes to the system.  There are three phases:
	 * 1.  Check if password prompt is required and call for user to enter in password.
	 * 2.  Commit the changes to the data model for this dialog.
	 * 3.  Get any messages associated with those changes and display them as a report.
	 * @param arrayList {@link StorageArrayListME} The list of RAID storage arrays.
	 * @param htmlLabel Pointer to an HTML label tag in the dialog.
	 */
	public CommitWorker(StorageArrayListME arrayList, HTML htmlLabel) {
		// Starts in COMMIT, so the first tick sends the changes.
		state = STATE.COMMIT;
		this.arrayList = arrayList;
		this.logMessageCallBack = new MessageCallback(htmlLabel);
		this.commitCallBack = new MessageCallback(htmlLabel);
		this.htmlLabel= htmlLabel;
	}
	
	public void run() {

	
		
		
		if(state == STATE.START) {
			//check if we need to prompt for password
			ArrayList<AModelElement> arrays = arrayList.getChildren();
			for(AModelElement element : arrays) {
				StorageArrayME storageArray = (StorageArrayME)element;
				if(storageArray.isModified()) {
					passwordPrompts.add(new PasswordPromptESX(storageArray));
				}
			}
			state = STATE.PROMPT;
		} else if(state == STATE.PROMPT) {
			// Prompts are handled one at a time in list order. The head is removed only once it is
			// complete, and it is opened only when not already showing, because this runs on every
			// tick.
			if(passwordPrompts.size() == 0) {
				state = STATE.COMMIT;
			} else {
				PasswordPromptESX prompt = passwordPrompts.get(0);
				if(prompt.isComplete()) {
					//prompt cleaned up
					passwordPrompts.remove(0);
				}
				else if(!prompt.isShowing()) {					
					prompt.open();					
				}
			}
		} else if(state == STATE.COMMIT) {
			//do commit
			modelElementASync.processStorageArray(arrayList, commitCallBack);
			state = STATE.MESSAGES;
		} else if(state == STATE.MESSAGES) {
			//get messages
			modelElementASync.getStatusMessages("loggerProcessStorageArray",logMessageCallBack);
			if(commitCallBack.isComplete()) {
				state = STATE.END;
				cancel();
				// The completion text is appended after whatever the callbacks have written into
				// the label.
				htmlLabel.setHTML(htmlLabel.getHTML()+"<br><br>" + "<b>Changes complete.<br>");
			}
		}
	
			
		

		
	}
		
}
