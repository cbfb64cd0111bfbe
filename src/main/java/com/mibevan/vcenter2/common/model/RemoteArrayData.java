/*
 * Plain holder for a remote array's cfgGen, password, wwn and remote node wwn. The fields are
 * package-visible and are returned exactly as they were set.
 */
package com.mibevan.vcenter2.common.model;

public class RemoteArrayData 
{
	long cfgGen;
	String password;
	String wwn;
	String remoteNodeWwn;
	
	public long getCfgGen() {
		return cfgGen;
	}
	public void setCfgGen(long cfgGen) {
		this.cfgGen = cfgGen;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getWwn() {
		return wwn;
	}
	public void setWwn(String wwn) {
		this.wwn = wwn;
	}
	public String getRemoteNodeWwn() {
		return remoteNodeWwn;
	}
	public void setRemoteNodeWwn(String wwn){
		this.remoteNodeWwn = wwn;
	}
	
	
}
