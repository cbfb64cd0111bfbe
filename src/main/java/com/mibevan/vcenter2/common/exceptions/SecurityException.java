/*
 * The default message names missing admin rights or a wrong password. Its simple name matches
 * java.lang.SecurityException: this package resolves to this class, while other packages must
 * import it explicitly.
 */
package com.mibevan.vcenter2.common.exceptions;

public class SecurityException extends SanModelException {
	public SecurityException() {
		super("Action requires administrative privileges or password was invalid");
	}

    public SecurityException(String msg) {
        super(msg);
    }
}
