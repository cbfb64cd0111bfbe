/*
 * Checked SanModelException subtype, catchable on its own or through the parent type. Each
 * constructor forwards its message and cause to the parent unchanged.
 */
package com.mibevan.vcenter2.common.exceptions;

public class PlatformServiceUnavailableException extends SanModelException {
	public PlatformServiceUnavailableException() {
		super();
	}

	public PlatformServiceUnavailableException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

	public PlatformServiceUnavailableException(String arg0) {
		super(arg0);
	}

	public PlatformServiceUnavailableException(Throwable arg0) {
		super(arg0);
	}
}
