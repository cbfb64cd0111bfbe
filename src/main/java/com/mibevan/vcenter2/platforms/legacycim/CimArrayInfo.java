/*
 * Captures a CIM storage-system instance as plain fields: its object path, a display name that
 * falls back to "Unknown", the WWN and a numeric operational status. Controller addresses are
 * added afterwards, one controller instance per call, and userId is left for callers to set.
 */
package com.mibevan.vcenter2.platforms.legacycim;

import java.util.ArrayList;
import java.util.List;

import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger16;

/**
 * Cached information about the array.
 */
public class CimArrayInfo {
    private CIMObjectPath path;
    private String name;
    private int status;
    private String wwn;
    /**
     * Filled only through addControllerInfo; getIpAddrs returns this same list, not a copy.
     */
    private List<String> ipAddrs = new ArrayList<String>();
    private String userId;
    private String systemName;


    public CimArrayInfo(CIMInstance inst){
        this.path = inst.getObjectPath();
        CIMProperty prop = inst.getProperty("ElementName");

        //Some arrays don't have an element name
        if (prop.getValue() == null){
            this.name = "Unknown";
        }else{
            this.name = prop.getValue().toString();
        }
        prop = inst.getProperty("name");
        // Unlike ElementName, the name property must hold a value, since toString is called on it
        // directly; it becomes both wwn and systemName.
        this.wwn = prop.getValue().toString();
        status = getArrayStatusNumber(inst);
        this.systemName = wwn;
    }

    /**
     * Returns the first OperationalStatus entry, or -1 when the property is unset, so a status of
     * {2, 5} gives 2. A set value must be a non-empty UnsignedInteger16 array.
     */
    public static int getArrayStatusNumber(CIMInstance inst){
        CIMProperty prop = inst.getProperty("OperationalStatus");

        Object ob = prop.getValue();
        int xstatus;
        if (ob != null){
            UnsignedInteger16[] statusArray = (UnsignedInteger16[]) ob;
            xstatus = statusArray[0].intValue();
        }else{
            xstatus = -1;
        }
        return xstatus;
    }

    /**
     * Keeps only the first OtherIdentifyingInfo entry of a controller instance, so calling this
     * once per controller builds the list in call order.
     */
    public void addControllerInfo(CIMInstance inst){
        CIMProperty prop = inst.getProperty("OtherIdentifyingInfo");
        String[] ids = (String[]) prop.getValue();
        ipAddrs.add(ids[0]);
    }

    public List<String> getIpAddrs() {
        return ipAddrs;
    }

    public String getName() {
        return name;
    }

    public CIMObjectPath getPath() {
        return path;
    }

    public int getStatus() {
        return status;
    }

    public String getWwn() {
        return wwn;
    }

    public String getUserId(){
        return userId;
    }

    public void setUserId(final String userId){
        this.userId = userId;
    }

    public String getSystemName(){
        return systemName;
    }

    void setName(final String x){
        name = x;
    }

}
