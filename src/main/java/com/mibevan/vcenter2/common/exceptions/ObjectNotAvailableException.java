/*
 * SanModelException subtype whose four constructors forward message and cause unchanged, so
 * callers can catch it alone or with its parent type.
 */
package com.mibevan.vcenter2.common.exceptions;

public class ObjectNotAvailableException extends SanModelException {
	public ObjectNotAvailableException() {
		super();
	}

	public ObjectNotAvailableException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

	public ObjectNotAvailableException(String arg0) {
		super(arg0);
	}

	public ObjectNotAvailableException(Throwable arg0) {
		super(arg0);
	}
}
