/*
 * Standard JMX management interface with two operations: loadPortInfo returns an int and
 * checkServerFiles returns a string.
 */
package com.mibevan.vcenter2.arrayhome.server;

public interface ArrayHomePageServiceImplMBean {

    public int loadPortInfo();

    public String checkServerFiles();

}
