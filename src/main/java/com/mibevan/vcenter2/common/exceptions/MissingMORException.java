/*
 * Checked exception outside the SanModelException family. The no-arg form uses a fixed message
 * about a missing MOR in the URL.
 */
package com.mibevan.vcenter2.common.exceptions;

public class MissingMORException extends Exception {
	public MissingMORException() {
		this("Missing MOR in URL");
	}
	public MissingMORException(String message) {
		super(message);
	}
}
