package com.mibevan.vcenter2.server;

import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * A log message in a specific format that the logging system can use to write a nice short message
 * Eg.
 * <pre>
 * Create, MyArray2200, Volume Volume1 5GB, Succeeded
 * </pre>
 * ''Category'', ''Array Name'', ''Object'', ''Status''
 */
public class LogEntry extends LogRecord  {

	public String category;
	public String object;
	public String message;
	public String success;

	// Valid log entry categories
	public final static String CREATE = "Create"; 
	public final static String DELETE = "Delete";
	public final static String MODIFY = "Modify";
	public final static String STATUS = "Status";

	public final static String VIEW="View";
	
	private static final String SEPARATOR = ", ";
	/**
	 * Constructor
	 * @param category see above
	 * @param arrayName -  name of current array
	 * @param object - object being changed. Type and name.
	 * @param msg - message appended to the object
	 * @param passOrFail  - true/false
	 */
	public LogEntry(String category, String arrayName, String object, String msg, boolean passOrFail) {
		// The record starts with an empty message, and the formatted text is set at the end of the
		// constructor.
		super(Level.INFO, "");
		
		this.category = category;
		this.object = object;
		// Replace  commas by spacws
		this.message = msg.replace(',', ' ');
		msg = msg.replace(',', ' ');
		this.success = (passOrFail ? "Succeeded" : "Failed");
			
		// Only separate object and message when there is a message
		String space = "";
		// With msg "" the result is "Create, Array1, Volume V1, Succeeded". With "5GB" it is
		// "Create, Array1, Volume V1 5GB, Succeeded".
		if (!msg.isEmpty()) space = " ";
		
		// Log in the format category, array object and success or fail
		setMessage(this.category  + SEPARATOR  + arrayName + SEPARATOR +
				this.object +  space + this.message + SEPARATOR +
				this.success);			
	}


}
