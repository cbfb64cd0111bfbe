/*
 * Serves the vCenter plugin setup over GWT RPC: it registers or removes this plugin as a vCenter
 * extension through the VIM SOAP API, and it builds the URL of the configuration.xml that vCenter
 * should load. The constructor loads the plugin key, label, summary, version and company from a
 * resource bundle, and register and unregister both read those fields. register first calls
 * unregister and ignores any failure from it. It then builds an Extension with server and client
 * info, two StorageAdmin privileges and their English labels, logs in to the URL from
 * makeVCenterServerURL, registers the extension and logs out. Any failure in register or
 * unregister is rethrown as SanModelException.
 */
package com.mibevan.vcenter2.config.server;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.mibevan.vcenter2.common.exceptions.SanModelException;
import com.mibevan.vcenter2.config.client.ConfigService;
import com.vmware.vim25.Description;
import com.vmware.vim25.Extension;
import com.vmware.vim25.ExtensionClientInfo;
import com.vmware.vim25.ExtensionPrivilegeInfo;
import com.vmware.vim25.ExtensionResourceInfo;
import com.vmware.vim25.ExtensionServerInfo;
import com.vmware.vim25.KeyValue;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.VimServiceLocator;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

@SuppressWarnings("serial")
public class ConfigServiceImpl extends RemoteServiceServlet implements
        ConfigService {

    /**
     * Plugin metadata, set once by the constructor from the ConfigStrings bundle; PLUGINKEY is
     * also the key that unregister removes, so register and unregister always act on the same
     * extension.
     */
    String PLUGINKEY ;
    String LABEL ;
    String SUMMARY ;
    String VERSION;
    String COMPANY;
        
    /**
     * Prefix to append to default vCenter URL, when user enters just a hostname.
     */
    private String defaultvCenterServerPrefix = "https://";

    /**
     * Suffix to append to default vCenter URL (after making sure prefix and suffix
     * have no slash separators).
     */
    private String defaultvCenterServerSuffix = "sdk/vim";

    /**
     * Loads the bundle named after this class's package; if the bundle or any of the five keys is
     * missing, getBundle or getString throws and the servlet cannot be created.
     */
    public ConfigServiceImpl(){
        //Load from strings file
        String bundle = this.getClass().getPackage().getName() + "."
            + "ConfigStrings";
        // For example, com.mibevan.vcenter2.config.server.ConfigStrings becomes
        // com/mibevan/vcenter2/config/server/ConfigStrings.
        bundle = bundle.replace('.', '/');
        ResourceBundle res = ResourceBundle.getBundle(bundle);
        PLUGINKEY = res.getString("plugin.key");
        LABEL = res.getString("plugin.label");
        SUMMARY = res.getString("plugin.summary");
        VERSION = res.getString("plugin.version");
        COMPANY = res.getString("plugin.company");
    }

    
    /** return the URL for the configuration file.
     * 
     */
    public String getDefaultURL() {
    	String filename = "configuration.xml";
        String s = "";
        // GWT sets the thread-local request only while an RPC call is being handled, so this
        // method must be called through RPC.
        HttpServletRequest req = this.getThreadLocalRequest();
        String context = req.getContextPath();
        int port = req.getLocalPort();
        String addr = null;
        try {
            // Takes the first IPv4 address of the first non-loopback interface that has one, in
            // the order the platform lists them; this is not necessarily the address the client
            // used.
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            // Checking addr == null stops the outer loop once an address is found, because the
            // inner break only leaves the address loop.
            while (addr == null && en.hasMoreElements())
            {
                NetworkInterface inf = en.nextElement();
                if (!inf.isLoopback())
                {
                    Enumeration<InetAddress> addrEnum = inf.getInetAddresses();
                    while (addrEnum.hasMoreElements())
                    {
                        // some interfaces have 2 or more addresses, 
                        // if so there can possibly be 2 or more xml files (1 per addr)
                        InetAddress inetAddr = addrEnum.nextElement();
                        if (inetAddr instanceof Inet4Address) {
                            addr = inetAddr.getHostAddress();
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // If the interfaces cannot be listed, falls back to the local address of this
            // request's connection.
            addr = req.getLocalAddr();
        }
        // Also falls back when no non-loopback interface has an IPv4 address, for example on a
        // host with only IPv6 configured.
        if (addr == null) {
            addr = req.getLocalAddr();
        }
        String protocol = req.isSecure() ? "https" : "http";
        s = protocol + "://" + addr + ":" + port + context + "/" + filename;
		
        return s;
    }
    
    /**
     * Construct a URL for connection to a vCenter server.
     * @param addr Name or IP address of server (from user entry in dialog).
     * @return Fully formatted URL, including protocol and type.
     */
    String makeVCenterServerURL(String addr) {
    	String ret;
    	if (!addr.startsWith("http"))
    		ret = defaultvCenterServerPrefix + addr;
    	else
    		ret = addr;
    	if (ret.endsWith("/"))
    		ret = ret.substring(0, ret.length() - 1);
    	if (!ret.endsWith(defaultvCenterServerSuffix))
    		ret += "/" + defaultvCenterServerSuffix;
    	return ret;
    }

    /**
     * Registers this plugin as an extension with the given vCenter server,
     * replacing any earlier registration.
     */
    public void register(String configFileURL, String addr, String uid, String passwd)
        throws Exception
    {
        // The outer catch turns every Throwable, including failed login or connection errors, into
        // a SanModelException that carries only the message, after printing the stack trace.
        try {
            // attempt to unregister first, ignore all errors
            try {
                // Removes any earlier registration first; unregister throws when the plugin is not
                // registered, so its errors are swallowed to let a first-time registration go
                // ahead.
                unregister(addr, uid, passwd);
            } catch (Throwable t) {
                // nothing to do
            }

            String vCenterServerURL = makeVCenterServerURL(addr);

            Description description = new Description();
            description.setLabel(LABEL);
            description.setSummary(SUMMARY);
            
            // The server info points vCenter at configFileURL, the same URL the client info uses
            // below.
            ExtensionServerInfo esi = new ExtensionServerInfo();
            esi.setUrl(configFileURL);
            esi.setDescription(description);
            esi.setCompany(COMPANY);
            esi.setType("com.vmware.vim.viClientScripts");
            
            String[] emails = new String[1];
            emails[0] = "";
            esi.setAdminEmail(emails);

            // Unlike the server info, the client version and company are fixed literals rather
            // than bundle values.
            ExtensionClientInfo eci = new ExtensionClientInfo();
            eci.setVersion("2.0");
            eci.setDescription(description);
            eci.setCompany("ExampleCorp");
            eci.setType("com.vmware.vim.viClientScripts");
            eci.setUrl(configFileURL);
            
            Extension ext = new Extension();
            ext.setDescription(description);
            ext.setKey(PLUGINKEY);
            ext.setVersion(VERSION);
            ext.setSubjectName("VC Extensibility");
            ext.setServer(new ExtensionServerInfo[] {  esi });
            ext.setClient(new ExtensionClientInfo[] {  eci });
            // The heartbeat time is stamped with the time of registration.
            ext.setLastHeartbeatTime(Calendar.getInstance());
            
            // Add StorageAdmin privileges
            ExtensionPrivilegeInfo[] infos = new ExtensionPrivilegeInfo[2];
            // privilege for StorageAdmin.readonly
            ExtensionPrivilegeInfo read = new ExtensionPrivilegeInfo();
            // The privilege IDs must begin with their group name, and the resource keys below are
            // built from these same IDs.
            read.setPrivGroupName("StorageAdmin");
            read.setPrivID("StorageAdmin.readonly");
            // privilege for StorageAdmin.readwrite
            ExtensionPrivilegeInfo admin = new ExtensionPrivilegeInfo();
            admin.setPrivGroupName("StorageAdmin");
            admin.setPrivID("StorageAdmin.readwrite");
            
            // added infos
            infos[0] = read;
            infos[1] = admin;
             
            // Labels and summaries (tooltips) for the StorageAdmin privileges
            ExtensionResourceInfo privResourceInfo = new ExtensionResourceInfo();
            // Resource keys follow privilege.<group>.label/summary and
            // privilege.<privID>.label/summary, so renaming a privilege here means renaming the
            // matching keys too.
            privResourceInfo.setModule("auth");
            privResourceInfo.setLocale("en");
            
            // key/value pair of strings

            KeyValue[] privResData = new KeyValue[6];
            privResData[0] = new KeyValue();
            privResData[0].setKey("privilege.StorageAdmin.label");
            privResData[0].setValue("Storage Administrator");
            
            privResData[1] = new KeyValue();
            privResData[1].setKey("privilege.StorageAdmin.summary");
            privResData[1].setValue("Privilege group for managing storage arrays");
            
            privResData[2] = new KeyValue();
            privResData[2].setKey("privilege.StorageAdmin.readonly.label");
            privResData[2].setValue("Read Only");
            
            privResData[3] = new KeyValue();
            privResData[3].setKey("privilege.StorageAdmin.readonly.summary");
            privResData[3].setValue("Privilege for reading storage array configurations");
            
            privResData[4] = new KeyValue();
            privResData[4].setKey("privilege.StorageAdmin.readwrite.label");
            privResData[4].setValue("Read Write");
            
            privResData[5] = new KeyValue();
            privResData[5].setKey("privilege.StorageAdmin.readwrite.summary");
            privResData[5].setValue("Privilege for full access to storage array configurations");

            privResourceInfo.setData(privResData);
                        
            ExtensionResourceInfo[] eris = new ExtensionResourceInfo[] {privResourceInfo};
            ext.setResourceList(eris);
            ext.setPrivilegeList(infos);
            
            // Built fresh for each connection; it names the root ServiceInstance object that
            // retrieveServiceContent starts from.
            ManagedObjectReference serviceRef = createServiceRef();

            VimServiceLocator _locator = new VimServiceLocator();
            // Keeps the HTTP session cookie, so the login below still applies to the
            // registerExtension and logout calls made on the same port.
            _locator.setMaintainSession( true);
            
            VimPortType service = _locator.getVimPort(new URL(vCenterServerURL));
            ServiceContent serviceContext = service.retrieveServiceContent(serviceRef);
            // With no session manager the method returns without registering anything and without
            // raising an error.
            if (serviceContext.getSessionManager() != null)
            {
                service.login(serviceContext.getSessionManager(), uid, passwd, null);                
                // The finally block logs out even when registerExtension fails, before the outer
                // catch rethrows the error.
                try {
                ManagedObjectReference extMgrMof = serviceContext.getExtensionManager();
                service.registerExtension(extMgrMof, ext);
                } finally {
                    service.logout(serviceContext.getSessionManager());
                }
            }
        } catch (Throwable t) {
        	t.printStackTrace();
            throw new SanModelException(t.getMessage());
        }
    }
    
    /**
     * Both register and unregister use this reference, with type and value both set to
     * "ServiceInstance".
     */
    private ManagedObjectReference createServiceRef() throws Exception {
        ManagedObjectReference ret = new ManagedObjectReference();
        ret.setType("ServiceInstance");
        ret.set_value("ServiceInstance");
        return ret;
    }

    /**
     * Follows the same connect, login, act and logout sequence as register, but removes the
     * extension stored under PLUGINKEY.
     */
    public void unregister(String addr, String uid, String passwd) throws Exception
    {
        try {
                
                String vCenterServerURL = makeVCenterServerURL(addr);
                
                Description description = new Description();
                description.setLabel("Sample Test");
                description.setSummary("Sample Test");
                
                ManagedObjectReference serviceRef = createServiceRef();
                
                VimServiceLocator _locator = new VimServiceLocator();
                _locator.setMaintainSession( true);
                
                VimPortType service = _locator.getVimPort(new URL(vCenterServerURL));
                ServiceContent serviceContext = service.retrieveServiceContent(serviceRef);
                if (serviceContext.getSessionManager() != null)
                {
                    service.login(serviceContext.getSessionManager(), uid, passwd, null);
                    try {
                    ManagedObjectReference extMgrMof = serviceContext.getExtensionManager();
                    service.unregisterExtension(extMgrMof, PLUGINKEY);
                    } finally {
                        service.logout(serviceContext.getSessionManager());
                    }
                }
            } catch (Throwable t) {
                // Every failure, such as a bad host, bad credentials or an extension that is not
                // registered, gives this same message; register relies on this and ignores it.
                throw new SanModelException("Unable to remove extension.  It may not be registered");
            }
    }
}
