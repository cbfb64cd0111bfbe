/*
 * Root checked exception for the model layer, extended by most exceptions in this package. Its
 * constructors forward straight to Exception.
 */
package com.mibevan.vcenter2.common.exceptions;

public class SanModelException extends Exception {
	
	public SanModelException() {
		super();
	}
	
	public SanModelException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}
	
	public SanModelException(String arg0) {
		super(arg0);
	}
	
	public SanModelException(Throwable arg0) {
		super(arg0);
	}

}
