/*
 * JMX management interface exposing a single usage-log upload operation.
 */
package com.mibevan.vcenter2.server;

public interface LoggerManagerMBean {

    void sendUsageLogs();
}
