/*
 * Stand-in for the console's SOAP client (vim25 data object): the service content: the references of the managers and of the root folder.
 */
package com.vmware.vim25;

/**
 * Holds only five references; the vim25 class also carries about, viewManager, userDirectory and
 * the other managers, which this stub lacks.
 */
public class ServiceContent {
    private ManagedObjectReference rootFolder;
    private ManagedObjectReference propertyCollector;
    private ManagedObjectReference sessionManager;
    private ManagedObjectReference authorizationManager;
    private ManagedObjectReference extensionManager;

    public ManagedObjectReference getRootFolder() { return rootFolder; }
    public void setRootFolder(ManagedObjectReference rootFolder) { this.rootFolder = rootFolder; }

    public ManagedObjectReference getPropertyCollector() { return propertyCollector; }
    public void setPropertyCollector(ManagedObjectReference propertyCollector) { this.propertyCollector = propertyCollector; }

    public ManagedObjectReference getSessionManager() { return sessionManager; }
    public void setSessionManager(ManagedObjectReference sessionManager) { this.sessionManager = sessionManager; }

    public ManagedObjectReference getAuthorizationManager() { return authorizationManager; }
    public void setAuthorizationManager(ManagedObjectReference authorizationManager) { this.authorizationManager = authorizationManager; }

    public ManagedObjectReference getExtensionManager() { return extensionManager; }
    public void setExtensionManager(ManagedObjectReference extensionManager) { this.extensionManager = extensionManager; }
}
