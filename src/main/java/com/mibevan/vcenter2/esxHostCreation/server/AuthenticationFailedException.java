/*
 * Checked exception that carries only a message string up to its caller.
 */
package com.mibevan.vcenter2.esxHostCreation.server;

/**
 * Thrown when authentication fails.
 */
public class AuthenticationFailedException extends Exception {

	public AuthenticationFailedException(String message) {
		super(message);
	}	

}
