/*
 * GWT Constants interface: each method returns the localized string found under its own name.
 */
package com.mibevan.vcenter2.common.exceptions;

import com.google.gwt.i18n.client.Constants;

public interface ErrorStrings extends Constants {
	String unknownObject();
	String permissionDenied();
	String internalError();
}
