/*
 * Connects to a vCenter server over SOAP by reusing an existing login session instead of logging
 * in. The constructor attaches the session id as a cookie and fetches the service content. The
 * property retrieval methods then send filter specs to the property collector named in that
 * content. The root folder and property collector are read lazily from the stored service content,
 * so they depend on the constructor having succeeded.
 */
package com.mibevan.vcenter2.datastoreToLun.server;

import com.vmware.vim25.InvalidProperty;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.RuntimeFault;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimBindingStub;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.VimServiceLocator;

import java.net.URL;
import java.rmi.RemoteException;

public class VMWareSession {
	// Connection context
    private ManagedObjectReference m_serviceMor;
    private VimServiceLocator m_serviceLocator;
    private VimPortType m_service;
    private ServiceContent m_serviceContext;

    private ManagedObjectReference m_rootFolder = null;
    private ManagedObjectReference m_propertyCollector = null;
    
    public VMWareSession(String serviceUrl, String sessionId) throws Exception {
        // ServiceInstance is the fixed entry object of the vSphere API, and retrieveServiceContent
        // needs a reference to it to return the service content.
        m_serviceMor = new ManagedObjectReference();
        m_serviceMor.setType("ServiceInstance");
        m_serviceMor.set_value("ServiceInstance");
        m_serviceLocator = new VimServiceLocator();
        // Keeps the session between calls so that the cookie set below goes with every later
        // request on this port.
        m_serviceLocator.setMaintainSession(true);
        try {
        	m_service = m_serviceLocator.getVimPort(new URL(serviceUrl));
        	
        	// Set the cookie on this session
        	VimBindingStub vimStub = (VimBindingStub) m_service;
        	// The server identifies the already-authenticated session by the quoted
        	// vmware_soap_session cookie value.
        	vimStub._setProperty(
        	 "Cookie", 
        	 "vmware_soap_session=\"" + sessionId + "\"");
        	
        	// Fetch the service context
        	m_serviceContext = m_service.retrieveServiceContent(m_serviceMor);
        } catch(Exception ex) {
        	// Logs the failure and then rethrows it, so a caller never receives a half-built
        	// session.
        	System.err.println("Caught exception connecting to VCenter server: " + ex.getClass() + "\n" + ex.getMessage() + "\n");
        	ex.printStackTrace();
        	throw ex;
        }
    }
    
    public ManagedObjectReference getServiceMor() {
    	return m_serviceMor;
    }
    public VimServiceLocator getServiceLocator() {
    	return m_serviceLocator;
    }
    public VimPortType getService() {
    	return m_service;
    }
    public ServiceContent getServiceContext() {
    	return m_serviceContext;
    }
    public ManagedObjectReference getRootFolder() {
    	// Caches the reference on first use and reuses it on every later call.
    	if (m_rootFolder == null) {
    		m_rootFolder = m_serviceContext.getRootFolder();
    	}
    	return m_rootFolder;
    }
    public ManagedObjectReference getPropertyCollector() {
    	if (m_propertyCollector == null) {
    		m_propertyCollector = m_serviceContext.getPropertyCollector();
    	}
    	return m_propertyCollector;
    }
    
	/**
	 * Wraps a single spec in a one-element array and delegates to the array form.
	 */
	public ObjectContent[] retrieveProperties(PropertyFilterSpec pfs) throws InvalidProperty, RuntimeFault, RemoteException {
		return retrieveProperties(new PropertyFilterSpec[] {pfs});
	}
	
	public ObjectContent[] retrieveProperties(PropertyFilterSpec[] pfsList) throws InvalidProperty, RuntimeFault, RemoteException {
		return getService().retrieveProperties(getPropertyCollector(), pfsList);
	}
}
