/*
 * Appends the result of an asynchronous server request to a shared HTML label, one line per
 * returned message. It also records that the reply has arrived, so callers can poll isComplete().
 */
package com.mibevan.vcenter2.esxHostCreation.client.panels;

import com.google.gwt.core.client.GWT;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HTML;

import java.util.List;

/**
* Callback for reporting the status of a request to the user.
* This class encapsulates a result panel which shows the status of a
* request
*/
class MessageCallback implements AsyncCallback<List<String>> {
		
	private ESXHostCreationPanelMessages m_Messages = (ESXHostCreationPanelMessages) GWT.create(ESXHostCreationPanelMessages.class);
	
	private HTML htmlLabel;
	private boolean complete = false;
	
	public MessageCallback(HTML htmlLabel) {
		this.htmlLabel = htmlLabel;
	}
		
	public boolean isComplete() {
		return complete;
	}
	
	public void onFailure(Throwable t) {
			htmlLabel.setHTML(htmlLabel.getHTML() + "<br><font color=\"red\">" + m_Messages.failedToGetServerStatus() + "</font>" );
			complete = true;
		}
	
	@Override
	public void onSuccess(List<String> results) {
		complete = true;
            
	    // An empty result adds only a dot to the existing text, with no new line.
	    if (results.size()==0)        	
	    	htmlLabel.setHTML(htmlLabel.getHTML() + "." );
	    else
	    	for (String message : results) {
	    		String fontColor = "black";
            	// Error is tested before Warning, so a message such as "Error after Warning" is
            	// shown red; Warning alone gives green, and anything else is black.
            	if(message.indexOf("Error")!=-1){
            		fontColor = "red";
	    		}
	    	    else if(message.indexOf("Warning")!=-1){
	    	    	fontColor = "green";
	    	    }
	    	    // Each message is HTML-escaped before it is wrapped in the font tag, while the
	    	    // label's earlier content is kept as HTML.
	    	    htmlLabel.setHTML(htmlLabel.getHTML() + "<br><font color=\"" + fontColor + "\">" + SafeHtmlUtils.htmlEscape(message) + "</font>" );
	    	}
		}

}
