/*
 * Fibre Channel host port identified by a node name and a port name. Every constructor ends in one
 * of two that uppercase both names, and numeric names are turned into hex text first. The port
 * name serves as the address id. getNiceAddressId shows it in colon-separated pairs.
 */
package com.mibevan.vcenter2.common.model;

public class FibreHbaPort extends HbaPort {

	public String getWwnn() {
		return wwnn;
	}

	public String getWwpn() {
		return wwpn;
	}

	String wwnn;
	String wwpn;
	
	/***
	 * 
	 *
	 * @param id id should use prefix for uniqueness: FC:, SAS:, etc.
	 * @param wwnn   wwnn may not be available yet - use ""
	 * @param wwpn
	 * @param label
	 */

	public FibreHbaPort(String id, String wwnn, String wwpn, String label) {
		super(id, label);
		// Uppercasing lets names that differ only in letter case compare equal in equals. A null
		// name throws NullPointerException here.
		this.wwnn = wwnn.toUpperCase();
		this.wwpn = wwpn.toUpperCase();
	}

	public FibreHbaPort(String wwpn, String label) {
		// Builds the id as "FC:" plus the port name exactly as given, with an empty node name.
		// Only the stored wwpn is uppercased, not the id.
		this("FC:" + wwpn, "", wwpn, label);
	}

	
	
	public FibreHbaPort(String id, String wwnn, String wwpn) {
		super(id);
		this.wwnn = wwnn.toUpperCase();
		this.wwpn = wwpn.toUpperCase();
	}

	public FibreHbaPort(String id, long wwnn, long wwpn, String label) {
		// Long.toHexString gives lowercase hex without leading zeros, e.g. 0x0021 becomes "21".
		// The target constructor then uppercases it.
		this(id, Long.toHexString(wwnn), Long.toHexString(wwpn), label);
	}

	public FibreHbaPort(String id, long wwnn, long wwpn) {
		this(id, Long.toHexString(wwnn), Long.toHexString(wwpn), "");
	}

	public FibreHbaPort(long wwpn, String label) {
		// Uppercases before delegating, so the id becomes "FC:" plus uppercase hex.
		this(Long.toHexString(wwpn).toUpperCase(), label);
	}

	/***
	 * This method is for use only by Gwt for serialization.
	 */
	protected FibreHbaPort() {

	}

	@Override
	public boolean equals(Object obj) {
		// Casts to FibreHbaPort only after super.equals passes, then also requires matching node
		// and port names.
		return super.equals(obj) && wwnn.equals(((FibreHbaPort) obj).getWwnn()) && wwpn.equals(((FibreHbaPort) obj).getWwpn());
	}

	@Override
	public String toString() {

		return "FC " + super.toString() + "  WWPN: " + getWwpn() + "  WWNN:" + getWwnn();
	}

	@Override
	public String getTypeString() {
		return "Fibre";
	}

	@Override
	public String getAddressId() {
		return wwpn;
	}

	@Override
	public String getNiceAddressId() {
		String raw = getAddressId();
		String formatted;
		// A name that already contains a colon is returned unchanged.
		if ( raw.contains (":")) {
			formatted = raw;
		} else {
			formatted = new String ();
			for ( int i = 0; i < raw.length(); ++ i ) {
				// Puts a colon before every even index after 0. e.g. "21000024FF" becomes
				// "21:00:00:24:FF". With an odd length the last character stands alone.
				if ( i != 0 && i % 2 == 0) {
					formatted +=":";
				}
				formatted += raw.charAt (i);
			}
		}
		return formatted;
	}

	@Override
	public boolean isExternalStorage() {
		return true;
	}

	@Override
	public HbaInterfaceType getInterfaceType() {
		return HbaInterfaceType.Fibre;
	}

}
