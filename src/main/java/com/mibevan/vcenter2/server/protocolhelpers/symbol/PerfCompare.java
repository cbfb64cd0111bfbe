/*
 * Times two ways of listing LUN mapping numbers for one array. The SMI-S path uses a CIM-XML WBEM
 * client: makeClient sets `client`, findArray looks up the storage system, and fetchLunMappings2
 * enumerates every LSISSI_LUNMapping in root/LsiArray13. The SYMbol path discovers the array from
 * `addr`, connects through a SymClientFactory and reads the LUN of each mapping in the object
 * graph. makeClient must run before any method that calls getClient or uses `client`, because
 * until then the field is null. main runs SMI-S first, then SYMbol, and prints both elapsed times.
 */
package com.mibevan.vcenter2.server.protocolhelpers.symbol;

import devmgr.versioned.symbol.LUNMapping;
import devmgr.versioned.symbol.ObjectBundle;
import devmgr.versioned.symbol.SYMbolAPIClientV1;
import devmgr.versioned.symbol.StoragePoolBundle;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger16;
import javax.security.auth.Subject;
import javax.wbem.CloseableIterator;
import javax.wbem.client.PasswordCredential;
import javax.wbem.client.UserPrincipal;
import javax.wbem.client.WBEMClient;
import javax.wbem.client.WBEMClientFactory;

public class PerfCompare 
{
    final static String VOLID_PREFIX = "02000000";
    final static String Class_Host = "LSISSI_Host";
    final static String Class_HostGroup = "LSISSI_Cluster";
    WBEMClient client;
    
    /**
     * Array address used by both the SMI-S lookup and SYMbol discovery (system property
     * perfcompare.array).
     */
    String addr = System.getProperty("perfcompare.array", "203.0.113.10");
    

    public WBEMClient getClient()
    {
        return client;
    }

    public List<String>fetchLunMappings(CIMObjectPath storageSystem) 
    throws Exception
    {
        List<String> lunMappings = new ArrayList<String>();
        String[] vProps = {};
        
        
        // Walks each volume tied to the storage system through LSISSI_StorageSystemDevice.
        CloseableIterator<CIMInstance> volIt = 
            getClient().associatorInstances(storageSystem, "LSISSI_StorageSystemDevice", "LSISSI_StorageVolume", null, null, false, vProps);
        while (volIt.hasNext())
        {
            CIMInstance volInst = volIt.next();
            
            List<String> volLunMapping = fetchLunMapping(volInst.getObjectPath());
            // Keeps only the first mapped LUN of each volume, and skips volumes with no mapping,
            // so the list can be shorter than the volume count.
            if (!volLunMapping.isEmpty()){
                lunMappings.add(volLunMapping.get(0));
            }
        }
        volIt.close();
        return lunMappings;
    }
    
    /**
     * Collects the DeviceNumber of each LSISSI_LUNMapping that references the given object path,
     * as strings. Instances without a DeviceNumber are skipped.
     */
    private List<String> fetchLunMapping(CIMObjectPath endpointReference)
    throws Exception
    {
        List<String> lunMappings = new ArrayList<String>();
        String[] lmProps = {"InstanceId", "DeviceNumber", "DeviceAccess", "Antecedent", "Dependent"};
        CloseableIterator<CIMInstance> lmIt = 
            getClient().referenceInstances(endpointReference, "LSISSI_LUNMapping", null, false, lmProps);
        while (lmIt.hasNext())
        {
            CIMInstance lmInst = lmIt.next();
            CIMObjectPath cimInstOp = lmInst.getObjectPath();
            CIMProperty<?> prop = lmInst.getProperty("Antecedent");


            // Antecedent and Dependent must be present object paths. Otherwise the cast or
            // dereference throws, and the whole call fails.
            String targetId = convertAntecendentToTargetId((CIMObjectPath)prop.getValue());

            CIMProperty volProp = lmInst.getProperty("Dependent");
            String volPathStr = volProp.getValue().toString();
            CIMObjectPath volOp = (CIMObjectPath)volProp.getValue();
            CIMProperty idProp = volOp.getKey("DeviceId");
            String volId = idProp.getValue().toString();
            
            Object lunValue = null;
            prop = lmInst.getProperty("DeviceNumber");
            if (prop != null) lunValue = prop.getValue();
            
            int lunNum = -1;
            
            if (lunValue != null)
            {
                lunMappings.add(lunValue.toString());
            }
        }
        lmIt.close();
        return lunMappings;
    }
    
    /**
     * Does the same per-mapping work as fetchLunMapping, but over all LSISSI_LUNMapping instances
     * in the namespace at once, with no per-volume association queries.
     */
    private List<String> fetchLunMappings2()
    throws Exception
    {
        List<String> lunMappings = new ArrayList<String>();
        String[] lmProps = {"InstanceId", "DeviceNumber", "DeviceAccess", "Antecedent", "Dependent"};
        CIMObjectPath path = new CIMObjectPath("LSISSI_LUNMapping", "root/LsiArray13");
        CloseableIterator<CIMInstance> lmIt = 
            getClient().enumerateInstances(path, true, true, true, lmProps);
        while (lmIt.hasNext())
        {
            CIMInstance lmInst = lmIt.next();
            CIMObjectPath cimInstOp = lmInst.getObjectPath();
            CIMProperty<?> prop = lmInst.getProperty("Antecedent");


            String targetId = convertAntecendentToTargetId((CIMObjectPath)prop.getValue());

            CIMProperty volProp = lmInst.getProperty("Dependent");
            String volPathStr = volProp.getValue().toString();
            CIMObjectPath volOp = (CIMObjectPath)volProp.getValue();
            CIMProperty idProp = volOp.getKey("DeviceId");
            String volId = idProp.getValue().toString();
            
            Object lunValue = null;
            prop = lmInst.getProperty("DeviceNumber");
            if (prop != null) lunValue = prop.getValue();
            
            int lunNum = -1;
            
            if (lunValue != null)
            {
                lunMappings.add(lunValue.toString());
            }
        }
        lmIt.close();
        return lunMappings;
        
    }
    
    /**
     * Builds an instance path string for the host or host group behind a mapping's Antecedent. For
     * example, namespace "root/LsiArray13", SystemName "S1" and DeviceId "abc:0400" give
     * root/LsiArray13:LSISSI_Host.InstanceID="LSISSI:S1:0400".
     */
    private String convertAntecendentToTargetId(CIMObjectPath antecedent)
    {
        String targetId = null;
        
        String deviceId = 
            (String)antecedent.getKey("DeviceId").getValue();
        // Drops everything up to and including the first colon. With no colon, indexOf returns -1,
        // the start becomes 0 and the whole id is kept.
        deviceId = deviceId.substring(deviceId.indexOf(':') + 1);
        String systemName = (String)antecedent.getKey("SystemName").getValue();
        String namespace = antecedent.getNamespace();
        
        // Needs at least two characters after the prefix is stripped, else charAt throws. Any
        // character other than '4' at index 1 selects the host-group class.
        boolean isHost = deviceId.charAt(1) == '4';
        // from the reference we can decide if the target is a Host or Group.
        String className = isHost ? Class_Host : Class_HostGroup;
        
        targetId = namespace + ":" + className + ".InstanceID=\"LSISSI:" + systemName + ":"  +  deviceId + '"';
        
        return targetId;
    }
    
    /**
     * Points the WBEM client at the URL's scheme, host and port. URL.getPort returns -1 when no
     * port is written, so "-1" would be passed as the port.
     */
    private void makeClient(String urlString) throws Exception
    {
        URL url = new URL(urlString);
        String uid = "";
        String passwd = "";

        client = WBEMClientFactory.getClient("CIM-XML");
        CIMObjectPath path = new CIMObjectPath(
                url.getProtocol(), url.getHost(), String.valueOf(url.getPort()),
                    null, null, null);
        
        Subject subject = new Subject();
        subject.getPrincipals().add(new UserPrincipal(uid));
        subject.getPrivateCredentials().add(new PasswordCredential(passwd));
        client.initialize(path, subject, new Locale[] { Locale.US });

    }


    /**
     * Returns the storage system whose controllers list primaryIP. If several match, the last one
     * enumerated wins. If none match, it returns null.
     */
    public CimArrayInfo findArray(String primaryIP) throws Exception 
    {
        CimArrayInfo ret = null;
        CIMObjectPath cIMObjectPath = new CIMObjectPath("LSISSI_StorageSystem","root/LsiArray13");
        String[] props;
        props = new String[]{"Name", "OperationalStatus", "ElementName", "DeviceId"};
        CloseableIterator<CIMInstance> systemIt = client.enumerateInstances(cIMObjectPath,  true, true, true, props);
        while (systemIt.hasNext())
        {
            CIMInstance systemInst = systemIt.next();
            CimArrayInfo info = new CimArrayInfo(systemInst);
            props = new String[]{"OtherIdentifyingInfo"};
            // Gathers one address per controller by following CIM_ComponentCS from the system,
            // with the system as GroupComponent, to each LSISSI_StorageProcessorSystem.
            CloseableIterator<CIMInstance> controllerIt = client.associatorInstances(systemInst.getObjectPath(), "CIM_ComponentCS", "LSISSI_StorageProcessorSystem", "GroupComponent", null, true, props);
            while (controllerIt.hasNext())
            {
                CIMInstance controllerInst = controllerIt.next();
                info.addControllerInfo(controllerInst);
            }
            controllerIt.close();
            if (info.getIpAddrs().contains(primaryIP))
            {
                ret = info;
            }
        }
        systemIt.close();
        
        return ret;
    }


    public List<String> doSymbol() 
    throws Exception
    {
        String[] ips = {addr};
        // Filtering keeps only paths to the first array that discovery found, so the factory
        // serves a single array.
        ManagementPath[] paths = ManagementPath.parseAddresses(ips, true);
        SymClientFactory factory = new SymClientFactory(paths);
        SYMbolAPIClientV1 rawClient= factory.connect();
        try
        {
        // The start time is taken after connecting, so the printed time covers only the graph
        // fetch and the loop.
        long t1 = System.currentTimeMillis();
        List<String> mappings = new ArrayList<String>();
        ObjectBundle graph = rawClient.getObjectGraph();
        StoragePoolBundle stb = graph.getStoragePoolBundle();
        for (LUNMapping lm : stb.getLunMapping())
        {
            int lunNum = lm.getLun();
            mappings.add("" + lunNum);
        }
        long t2 = System.currentTimeMillis();
        System.out.println("Total Mappings: " + mappings.size() + " Time: " + (t2-t1));
        return mappings;
        }
        finally
        {
            // Hands the client back to the factory on both normal return and exception.
            factory.close(rawClient);
        }
    }


    public void doSmis() 
    throws Exception
    {
        String url = System.getProperty("cimom.url", "http://localhost:5988");
        makeClient(url);
        CimArrayInfo info = findArray(addr);

        // As in doSymbol, the timed span leaves out client setup and findArray and covers only the
        // enumeration.
        long t1 = System.currentTimeMillis();
        List<String> list = fetchLunMappings2();
        long t2 = System.currentTimeMillis();
        
        System.out.println("Total Mappings: " + list.size() + " Time: " + (t2-t1));
    }
    
    
    /**
     * Holds the name, status, world wide name and controller addresses of one LSISSI_StorageSystem
     * instance. The controller addresses are filled in later through addControllerInfo.
     */
    public static class CimArrayInfo
    {
        private CIMObjectPath path;
        private String name; 
        private int status;
        private String wwn;
        private List<String> ipAddrs = new ArrayList<String>();
        private String userId;
        private String systemName;
        
        public CimArrayInfo(CIMInstance inst)
        {
            path = inst.getObjectPath();
            CIMProperty<?> prop = inst.getProperty("ElementName");
            // A null ElementName becomes "Unknown". A missing property, however, would throw here.
            if (prop.getValue() == null)
            {
                name = "Unknown";
            }
            else
            {
                name = prop.getValue().toString();
            }
            
            prop = inst.getProperty("name");
            wwn = prop.getValue().toString();
            status = getArrayStatusNumber(inst);
            // The system name is always the same string as the wwn, which is read from the "name"
            // property.
            systemName = wwn; 
        }
        
        /**
         * Reports only the first OperationalStatus entry. A null value gives -1, while an empty
         * array would throw.
         */
        public static int getArrayStatusNumber(CIMInstance inst)
        {
            int xstatus;
            CIMProperty<?> prop = inst.getProperty("OperationalStatus");
            Object ob = prop.getValue();
            if (ob != null)
            {
                UnsignedInteger16[] statusArray = (UnsignedInteger16[])ob;
                xstatus = statusArray[0].intValue();
            }
            else
                xstatus = -1;
            
            return xstatus;
        }
        
        /**
         * Records only the first OtherIdentifyingInfo entry, which findArray then compares with
         * the primary IP.
         */
        public void addControllerInfo(CIMInstance inst)
        {
            CIMProperty<?> prop = inst.getProperty("OtherIdentifyingInfo");
            String[] ids = (String[])prop.getValue();
            ipAddrs.add(ids[0]);
        }

        public List<String> getIpAddrs()
        {
            return ipAddrs;
        }

        public String getName()
        {
            return name;
        }

        public CIMObjectPath getPath()
        {
            return path;
        }

        public int getStatus()
        {
            return status;
        }

        public String getWwn()
        {
            return wwn;
        }

        public String getUserId()
        {
            return userId;
        }

        public void setUserId(String userId)
        {
            this.userId = userId;
        }

        public String getSystemName()
        {
            return systemName;
        }
    }

    public static void main(String[] args) 
    {
        PerfCompare x = new PerfCompare();
        try
        {
            // Unlike the internal timings, these spans include connection setup, discovery and
            // lookup for each method.
            long t1 = System.currentTimeMillis();
            x.doSmis();
            long t2 = System.currentTimeMillis();
            x.doSymbol();
            long t3 = System.currentTimeMillis();
            System.out.println((t2-t1) + " / " + (t3-t2));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
