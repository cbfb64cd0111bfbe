/*
 * Singleton that turns a throwable into display text by returning its localized message. That
 * message is null when the throwable was created without one.
 */
package com.mibevan.vcenter2.common.exceptions;

public class ErrorStringTranslator {
	private static final ErrorStringTranslator instance = new ErrorStringTranslator();
	
	
	public static ErrorStringTranslator getInstance() {
		return instance;
	}
	
	
	
	public String translateError(Throwable e){
		return e.getLocalizedMessage();
	}
}
