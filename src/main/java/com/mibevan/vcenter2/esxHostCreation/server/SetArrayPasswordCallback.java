/*
 * Class whose only state is a private MessageSessionLogger reference.
 */
package com.mibevan.vcenter2.esxHostCreation.server;

public class SetArrayPasswordCallback {
	private MessageSessionLogger logger;
}
