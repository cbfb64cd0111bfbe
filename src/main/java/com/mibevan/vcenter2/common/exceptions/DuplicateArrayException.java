/*
 * Exception for adding an array with an IP address already present. The one-argument form puts
 * that address into the message.
 */
package com.mibevan.vcenter2.common.exceptions;

public class DuplicateArrayException extends SanModelException {
	public DuplicateArrayException(String ipaddress) {
		super("Unable to add a duplicate IP address of :"+ipaddress);
	}
    public DuplicateArrayException() {
        super();
    }

}
