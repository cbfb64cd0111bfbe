package com.mibevan.vcenter2.common.exceptions;

/**
 * An unexpected failure inside the server or a platform.
 */
public class InternalException extends SanModelException {
	public InternalException() {
		super();
	}

	public InternalException(String arg0) {
		super(arg0);
	}

	public InternalException(Throwable arg0) {
		super(arg0);
	}
}
