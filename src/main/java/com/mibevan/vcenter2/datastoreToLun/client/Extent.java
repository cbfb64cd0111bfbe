/*
 * Serializable description of one ESX host-side extent, a device partition that backs a datastore,
 * with its ESX host, HBA ports, path records, ESX version and a flag for matching volumes by WWN.
 * The LUN number is parsed from the name on first use and then cached. The ESX version checks
 * parse the version string, which must be set beforehand.
 */
package com.mibevan.vcenter2.datastoreToLun.client;

import com.mibevan.vcenter2.common.model.HbaPort;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Extent implements Serializable {

	/** Internal unique identifier. */
	private String name;
	private String displayName;
	
	/** ESX block level device.  Internal short name. */
	private String device;	
	
	/** Block device partition number. */
	private long partition;
	
	/**
	 * Null until getLunNumber first runs, and toString shows it only after that.
	 */
	private Long lunNum;	// retrieved from "name"
	
	private List<PathRecord> paths;
	
	private HbaPort[] esxHbas;
	
	private HbaPort arrayHba;
	
	/** Specific version of ESX this host was discovered on. */
	private String esxVersion;

	private String esxHostName;
	
	/** If true, use the volume WWN to identify a volume instead of the volume name */
	private boolean useVolWwnMethod;

	/**
	 * The display name is the upper-cased name, and paths start as null rather than empty.
	 */
	public Extent(String name, String esxHostName, String device, long part) {
		super();
		this.name = name;
		setDisplayName( name);
		this.device = device;
		this.partition = part;
		this.esxHostName = esxHostName;
		this.paths = null;
	}
	
	/**
	 * No-argument constructor for GWT serialization; every field stays null, zero or false.
	 */
	public Extent() {
		super();
	}

	public String getName() {
		return name;
	}
	
	public String getDisplayName() {
		return displayName;
	}
	
	public void setDisplayName(String name) {
		// A null name gives an empty display name rather than null.
		this.displayName = (name != null) ? name.toUpperCase() : "";
	}

	public String getDevice() {
		return device;
	}

	public long getPartition() {
		return partition;
	}

	public void setEsxHbas(ArrayList<HbaPort> list) {
		esxHbas = new HbaPort[list.size()];
		esxHbas = list.toArray(esxHbas);
	}

	public void setEsxHbas(HbaPort[] list) {
		esxHbas = list;
	}

	public HbaPort[] getEsxHbas(){
		return esxHbas;
	}

	public void setArrayHba(HbaPort hba) {
		this.arrayHba = hba;
	}

	public HbaPort getArrayHba(){
		return arrayHba;
	}

	/**
	 * Parses the text after the last colon: "vmhba1:0:12" gives 12, a name with no colon is parsed
	 * whole, and "vmhba1:0:" gives "", which fails to parse and caches -2. The name must not be
	 * null.
	 */
	public long getLunNumber() {
		if( lunNum == null) {
			// Fill in internal lunNum
			String lunStr = name.substring( name.lastIndexOf(':') + 1);
			if( lunStr != null) {
				try {
					this.lunNum = Long.parseLong( lunStr);				
				} catch ( NumberFormatException ex) {
					this.lunNum = new Long( -2);
				}
			} else {
				this.lunNum = new Long( -1);
			}
		}
		return this.lunNum;
	}

	public String getEsxHostName() {
		return esxHostName;
	}
	
	public boolean isEsxVersion35() {
		// Major is the text before the first period, minor is the single character after it:
		// "3.5.0" gives true, and so does "3.51". esxVersion must be non-null and contain a period
		// followed by at least one character, otherwise substring throws.
		int firstPeriod = esxVersion.indexOf('.');		
		String majorVer = esxVersion.substring( 0, firstPeriod);
		String minorVer = esxVersion.substring( firstPeriod + 1, firstPeriod + 2);
		boolean answer = false;
		if( majorVer.equals("3") && minorVer.equals("5")) {
			answer = true;
		} 
		return answer;
	}

	public boolean isEsxVersion40() {
		// Uses the same parsing as isEsxVersion35, so "4.0" or "4.0.1" gives true.
		int firstPeriod = esxVersion.indexOf('.');		
		String majorVer = esxVersion.substring( 0, firstPeriod);
		String minorVer = esxVersion.substring( firstPeriod + 1, firstPeriod + 2);
		boolean answer = false;
		if( majorVer.equals("4") && minorVer.equals("0")) {
			answer = true;
		} 
		return answer;
	}
	
	/**
	 * Must be called before isEsxVersion35 or isEsxVersion40.
	 */
	public void setEsxVersion(String v) {
		esxVersion = v;
	}

	public String getEsxVersion() {
		return esxVersion;
	}
	
	public boolean isUseVolWwnMethod() {
		return useVolWwnMethod;
	}

	public void setUseVolWwnMethod(boolean useVolWwnMethod) {
		this.useVolWwnMethod = useVolWwnMethod;
	}

	public List<PathRecord> getPaths() {
		return paths;
	}

	public void setPaths(List<PathRecord> paths) {
		this.paths = paths;
	}
	
	/**
	 * Shows only the first ESX HBA, and shows <None> for Lun until getLunNumber has been called.
	 */
	public String toString() {
		return "Name:'" + name + 
			"'  Partition:" + partition + 
			"  Lun:" + ((lunNum !=null) ? lunNum : "<None>") +
			"  Paths " + ((paths !=null) ? paths.size() : "<None>") +
			"  EsxHost:" + ((esxHbas !=null && esxHbas.length>0) ? esxHbas[0].toString() : "<None>" ) + 
			"  Array:" + ((arrayHba !=null) ? arrayHba.toString() : "<None>" );
	}


}
