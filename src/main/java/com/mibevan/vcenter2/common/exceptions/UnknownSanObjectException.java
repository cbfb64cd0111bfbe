/*
 * SanModelException subtype whose four constructors forward message and cause unchanged to the
 * parent, so callers can catch it separately.
 */
package com.mibevan.vcenter2.common.exceptions;

public class UnknownSanObjectException extends SanModelException {
	public UnknownSanObjectException() {
		super();
	}

	public UnknownSanObjectException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

	public UnknownSanObjectException(String arg0) {
		super(arg0);
	}

	public UnknownSanObjectException(Throwable arg0) {
		super(arg0);
	}
}
