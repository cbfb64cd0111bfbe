package com.mibevan.vcenter2.common.exceptions;

/***
 * Thrown when we are unable to make a data connection
 * for some reason
 */

public class UnableToConnectException extends SanModelException {
	public UnableToConnectException() {
		super();
	}

	/**
	 * Keep the cause here so the underlying connection failure stays in the stack trace.
	 */
	public UnableToConnectException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

	public UnableToConnectException(String arg0) {
		super(arg0);
	}

	public UnableToConnectException(Throwable arg0) {
		super(arg0);
	}
}
