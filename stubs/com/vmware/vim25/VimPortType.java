/*
 * Stand-in for the console's SOAP client (vim25): the console's operations the plug-in calls.
 */
package com.vmware.vim25;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Declares only seven operations, unlike the real vim25 port type, which covers the whole API.
 */
public interface VimPortType extends Remote {
    ServiceContent retrieveServiceContent(ManagedObjectReference _this) throws RuntimeFault, RemoteException;

    ObjectContent[] retrieveProperties(ManagedObjectReference _this, PropertyFilterSpec[] specSet)
            throws InvalidProperty, RuntimeFault, RemoteException;

    UserSession login(ManagedObjectReference _this, String userName, String password, String locale)
            throws RuntimeFault, RemoteException;

    void logout(ManagedObjectReference _this) throws RuntimeFault, RemoteException;

    void updateAuthorizationRole(ManagedObjectReference _this, int roleId, String newName, String[] privIds)
            throws RuntimeFault, RemoteException;

    void registerExtension(ManagedObjectReference _this, Extension extension) throws RuntimeFault, RemoteException;

    void unregisterExtension(ManagedObjectReference _this, String extensionKey) throws RuntimeFault, RemoteException;
}
