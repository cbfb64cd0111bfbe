/*
 * Checked SanModelException subtype for data connection errors. All four constructors pass message
 * and cause straight to the parent.
 */
package com.mibevan.vcenter2.common.exceptions;

public class DataConnectionException extends SanModelException {
	public DataConnectionException() {
		super();
	}

	public DataConnectionException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

	public DataConnectionException(String arg0) {
		super(arg0);
	}

	public DataConnectionException(Throwable arg0) {
		super(arg0);
	}
}
