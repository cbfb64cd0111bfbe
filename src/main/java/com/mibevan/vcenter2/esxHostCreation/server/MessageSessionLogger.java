package com.mibevan.vcenter2.esxHostCreation.server;

import java.util.ArrayList;

import javax.servlet.http.HttpSession;

/**
 * This class writes out messages to session variables for use during the
 * configuration process to allow the user to see progress as it happens.
 */
public class MessageSessionLogger {
	HttpSession session;
	String key;
	
	/**
	 * Constructor sets session and key
	 * @param key - session key for HttpSession
	 * @param session - HttpSession
	 */
	MessageSessionLogger(String key, HttpSession session) {
		// Does not clear messages already queued under the key.
		this( key, session, false );
	}
	
	/**
	 * constructor sets session and key, initializing if necessary 
	 * @param key - session key for HttpSession
	 * @param session - HttpSession
	 * @param initialize - true to initialize messages
	 */
	MessageSessionLogger(String key, HttpSession session, boolean initialize) {
		this.session = session;
		this.key = key;
		if( initialize ) {
			initialize();
		}
	}

	/**
	 * add a message to the configuration message queue
	 * @param message
	 */
	public void logMessage(String message) {
		// All access to the list goes through blocks synchronized on the session object. This
		// keeps adds and flushes from different requests ordered.
		synchronized( session ) {
			getMessages().add(message);
		}
	}
	
	/**
	 * Return the messages and initialize an empty list
	 * @return the messages queued so far
	 */
	public ArrayList<String> flushMessages() {
		ArrayList<String> messages = null;
		synchronized( session ) {
			// The caller gets the old list, and a fresh list takes its place. Later logs never
			// touch the returned one.
			messages = getMessages();
			initialize();
		}
		return messages;
	}
	
	/**
	 * initialize session variable for storing messages
	 */
	private void initialize() {
		synchronized( session ) {
			session.setAttribute(key, new ArrayList<String>());
		}
	}
	
	/**
	 * return the current message list, creating it if missing
	 * @return the current message list
	 */
	private ArrayList<String> getMessages() {
		// Creates the list on first use, so logging works even without initialize(). Callers must
		// hold the session lock.
		ArrayList<String> messages = (ArrayList<String>)session.getAttribute(key);
		if( messages == null ) { 
			messages = new ArrayList<String>();
			session.setAttribute(key,  messages);
		}
		return messages;
	}
}
