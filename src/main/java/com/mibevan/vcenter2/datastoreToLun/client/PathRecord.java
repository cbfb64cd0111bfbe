package com.mibevan.vcenter2.datastoreToLun.client;

import com.mibevan.vcenter2.common.model.FibreHbaPort;
import com.mibevan.vcenter2.common.model.HbaPort;
import com.mibevan.vcenter2.common.model.IScsiHbaPort;
import com.mibevan.vcenter2.common.model.SasHbaPort;

import java.io.Serializable;

/**
 * This structure contains the information for a single path.
 * 
 * Note that what is held here about a particular path is what was in place at the time it was
 * created; there is no link back to the source device.
 */
public class PathRecord implements Serializable {

    /**
     * A set of States that a path can be in.
     */
    public enum PathState { Active("active"), Standby("standby"), Failed("failed"), Dead("dead"), Disabled("disabled"), Unknown("unknown");

    	private String displayString;
    	
    	PathState(String str) { displayString = str; }
    	
    	public String toString() { return displayString; }
    	
    	/**
    	 * Generate the matching path for the provided string or return Unknown.
    	 */
    	public static PathState translate(String str) {
    		// Matching is exact and case-sensitive against the lowercase display text, so "active"
    		// gives Active but "Active" gives Unknown.
    		for (PathState p: PathState.values())
    			if (str.equals(p.toString()))
    				return p;
    		return Unknown;
    	}
    }
	
	/** The LUN ID for the LUN this path serves */
	protected String lunId;
	
	/** The array hba */
	protected HbaPort arrayHba;
	
	/** The ESX host hba */
	protected HbaPort esxHba;
	
	/** The current state of this path */
	protected PathState state;

	/** If ths is the working path of an ESX host or the standby path */
	protected boolean workingPath;
	
	/**
	 * Leaves every field null, with workingPath false.
	 */
	public PathRecord() { }
	
	/**
	 * Takes WWN pairs and builds Fibre Channel ports for both the ESX and array sides.
	 */
	public PathRecord(String id, String esxI_WWN, String esxT_WWN, String aI_WWN, String aT_WWN, PathState state, boolean working) {
		lunId = id;
		esxHba = new FibreHbaPort(id, esxI_WWN, esxT_WWN);
		arrayHba = new FibreHbaPort(id, aI_WWN, aT_WWN);
		this.state = state;
		workingPath = working;
		
	}
	
	/**
	 * Defaults the state to Unknown and marks the path as not working.
	 */
	public PathRecord(String id, String esxAddr, String arrayAddr) {
		this(id, esxAddr, arrayAddr, PathState.Unknown, false);
	}
	
	public PathRecord(String id, String esxAddr, String arrayAddr, PathState state, boolean working) {
		lunId = id;

		// The ESX address alone picks the port type for both sides. A case-sensitive "iqn" prefix
		// means iSCSI, and any other address is taken as SAS.
		if (esxAddr.startsWith("iqn")) {
			esxHba = new IScsiHbaPort(id, esxAddr);
			arrayHba = new IScsiHbaPort(id, arrayAddr);
		}
		else {
			esxHba = new SasHbaPort(id, esxAddr);
			arrayHba = new SasHbaPort(id, arrayAddr);
		}
		this.state = state;
		workingPath = working;
		
	}
	
	/**
	 * @return the array hba
	 */
	public HbaPort getArrayHba() {
		return arrayHba;
	}

	/**
	 * @return the ESX host hba
	 */
	public HbaPort getEsxHba() {
		return esxHba;
	}

	public String getLunId() {
		return lunId;
	}
	public PathState getState() {
		return state;
	}

	public void setState(PathState state) {
		this.state = state;
	}

	public boolean isWorkingPath() {
		return workingPath;
	}

	public void setWorkingPath(boolean workingPath) {
		this.workingPath = workingPath;
	}
	
	public String toString()  { return getLunId() + " " + getState() + " EsxHba" + getEsxHba() + "  AryHba:" + getArrayHba(); } 
}
