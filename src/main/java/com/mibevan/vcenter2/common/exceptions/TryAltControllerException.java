/*
 * Exception with a fixed message telling the caller to retry on the alternate controller.
 */
package com.mibevan.vcenter2.common.exceptions;

public class TryAltControllerException extends SanModelException {
	public TryAltControllerException() {
		super("Try the alternate for the operation");
	}

}
