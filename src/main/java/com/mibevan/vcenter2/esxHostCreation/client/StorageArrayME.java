/*
 * Model element for one storage array. It holds a WWN, an online flag, a password, per-protocol
 * support flags for iSCSI, Fibre and SAS, and the host and group names already on the array.
 * toStringPlus adds the WWN and online status to the base toString.
 */
package com.mibevan.vcenter2.esxHostCreation.client;

import java.io.Serializable;
import java.util.List;

public class StorageArrayME extends AModelElement implements Serializable
{
	private static final long serialVersionUID = -4645455213263786639L;
	private String wwn;
	private String password;
	private boolean online;
	private boolean iscsiSupported;
	private boolean fibreSupported;
	private boolean sasSupported;
	/**
	 * Null until setExistingHostNames is called.
	 */
	private List<String> existingHostNames;
	/**
	 * Null until setExistingGroupNames is called.
	 */
	private List<String> existingGroupNames;

	/**
	 * Sets the password to an empty string. The no-argument constructor leaves it null.
	 */
	public StorageArrayME(String uniqueName, String wwn, boolean online)
	{
		super(uniqueName);
		this.wwn = wwn;
		this.online = online;
		this.password = "";
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getWWN()
	{
		return wwn;
	}

	public StorageArrayME()
	{
	}

	/**
	 * Unlike the other element types, the display name has no prefix.
	 */
	public String getDisplayName()
	{
		return getUniqueName();
	}

	public boolean isOnline() {
		return online;
	}

	public List<String> getExistingHostNames() {
		return existingHostNames;
	}

	public void setExistingHostNames(List<String> existingHostNames) {
		this.existingHostNames = existingHostNames;
	}

	public List<String> getExistingGroupNames() {
		return existingGroupNames;
	}

	public void setExistingGroupNames(List<String> existingGroupNames) {
		this.existingGroupNames = existingGroupNames;
	}
	
	@Override
	public ModelConstants.CONSTANT getModelElementConstant()
	{
		return ModelConstants.CONSTANT.STORAGE_ARRAY;
	}
	
	@Override
	public String toStringPlus()
	{
		// Example: WWN "w1" online gives "WWN:w1  Online:Yes". When offline, the flag reads "NO".
		return "WWN:" + getWWN() + "  Online:" + (online ? "Yes" : "NO");
	}

	public boolean isIscsiSupported() {
		return iscsiSupported;
	}

	public void setIscsiSupported(boolean iscsiSupported) {
		this.iscsiSupported = iscsiSupported;
	}

	public boolean isFibreSupported() {
		return fibreSupported;
	}

	public void setFibreSupported(boolean fibreSupported) {
		this.fibreSupported = fibreSupported;
	}

	public boolean isSasSupported() {
		return sasSupported;
	}

	public void setSasSupported(boolean sasSupported) {
		this.sasSupported = sasSupported;
	}
}
