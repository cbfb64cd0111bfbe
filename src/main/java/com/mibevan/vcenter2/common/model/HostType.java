/*
 * Describes one host type slot: its code string, its position index and a display name derived
 * from the code. setCode is the only place that sets name, and the two-argument constructor goes
 * through it, so name follows code. Codes that start with "unused" in any case give a null name,
 * which isUsed reports as false. The no-arg constructor leaves both code and name null, so such a
 * slot also counts as unused. toString prints the name with the index.
 */
package com.mibevan.vcenter2.common.model;

import java.io.Serializable;

public class HostType implements Serializable
{
	private String name; //name
	private int index; 	//pos in the controller's array
	private String code; //unused<pos> if no host type is assigned else an index
	
	public HostType()
	{}
	
	public HostType(String code, int index)
	{
		setCode(code);
		this.index = index;
	}
	
	public String getCode()
	{
		return code;
	}
	
	public void setCode(String code)
	{
		this.code = code;
		// Recomputed on every call so a changed code never leaves an outdated name; the code must
		// not be null because the lookup calls toLowerCase on it.
		name = getStringHostTypeFromCode(code);
	}
	
	/**
	 * Returns whether this host type slot is in use.
	 * If the controller string represents an unused host type, we return false.
	 */
	public boolean isUsed()
	{
		return name != null;
	}
	
	public int getIndex()
	{
		return index;
	}
	
	public void setIndex(int index)
	{
		this.index = index;
	}
	
	public String getName()
	{
		return name;
	}
	
	/**
	 * This little method is intelligent enough to return null if 
	 * the host type code is not used
	 */
	public static String getStringHostTypeFromCode(String hostTypeCode)
        {
                // The unused check ignores case, so both "UNUSED3" and "unused3" give null. The
                // comparisons below are case-sensitive, so "lnx" does not match "Linux" and is
                // returned unchanged.
                if (hostTypeCode.toLowerCase().startsWith("unused"))
                {
                        return null;
                }
                        // Both VMWARE and LNXCLVMWARE map to "VMWare". Any code not listed is
                        // returned as it is, so a used slot never gets a null name.
                        if (hostTypeCode.equals("DEFAULT"))
                                return "Factory Default";
                        else if (hostTypeCode.equals("W2KNETNCL"))
                                return "Windows 2000/Server 2003/Server 2008 Non-Clustered";
                        else if (hostTypeCode.equals("SOL"))
                                return "Solaris";
                        else if (hostTypeCode.equals("HPX"))
                                return "HP-UX";
                        else if (hostTypeCode.equals("AIX"))
                                return "AIX";
                        else if (hostTypeCode.equals("IRX"))
                                return "Irix";
                        else if (hostTypeCode.equals("LNX"))
                                return "Linux";
                        else if (hostTypeCode.equals("LNXAVT"))
                                return "Linux AVT";
                        else if (hostTypeCode.equals("W2KNETCL"))
                                return "Windows 2000/Server 2003/Server 2008 Clustered";
                        else if (hostTypeCode.equals("AIXAVT"))
                                return "AIX AVT";
                        else if (hostTypeCode.equals("VMWARE") || hostTypeCode.equals("LNXCLVMWARE"))
                                return "VMWare";
                        else if(hostTypeCode.equals("NWRFO"))
                        	return "Netware Failover";
                        else if(hostTypeCode.equals("SOLAVT"))
                        	return "Solaris AVT";
                        else if(hostTypeCode.equals("W2KNETNCLDMP"))
                        	return "Windows 2000/Server 2003/Server 2008 Non-Clustered (supports DMP)";
                        else if(hostTypeCode.equals("W2KNETCLDMP"))
                        	return "Windows 2000/Server 2003/Server 2008 Clustered (supports DMP)";
                        else if(hostTypeCode.equals("HPXTPGS"))
                        	return "HP-UX TPGS";
                        else
                                return hostTypeCode;//unknown host type provided
        }
	
	
	
	/**
	 * An unused slot prints its null name, for example "null  Index:4".
	 */
	public String toString()
	{
		return this.name + "  Index:" + this.index;
	}
}
