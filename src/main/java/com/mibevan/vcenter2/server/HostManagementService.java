package com.mibevan.vcenter2.server;

import com.mibevan.vcenter2.common.exceptions.SanModelException;
import com.mibevan.vcenter2.common.model.CreateNewHostRequest;
import com.mibevan.vcenter2.common.model.HbaPort;
import com.mibevan.vcenter2.common.model.Host;
import com.mibevan.vcenter2.common.model.HostGroup;
import com.mibevan.vcenter2.common.model.HostType;

import java.util.List;

/**
 * Configuration of hosts, host groups and host ports on the device. Every operation except the
 * enum can fail with SanModelException.
 */
public interface HostManagementService extends FeatureService {

	/**
	 * Port protocol a host port may use.
	 */
	public enum HostPortType {
		FC, ISCSI, SAS
	}

	public abstract List<HostType> getHostTypes() throws SanModelException;

	/**
	 * Add a new host to the host group
	 * 
	 * @param hostName
	 *            The name of the new host, must be unique
	 * @param hostType
	 *            The type of the new host
	 * @param parent
	 *            The host group to create the host in
	 */
	public abstract void addHost(String hostName, String hostType,
			HostGroup parent) throws SanModelException;

	/**
	 * Same as the three-argument form, but with no host group given.
	 */
	public abstract void addHost(String hostName, String hostType)
			throws SanModelException;

	/**
	 * Add a new host to a host group. The host will be created complete with
	 * ports and attached to the host group if relevant. All ports will have
	 * their names defaulted to the the port type.
	 * 
	 * @param request
	 *            Contains the configuration parameters for the new host
	 * @throws SanModelException
	 */
	public abstract void addHost(CreateNewHostRequest request)
			throws SanModelException;

	public abstract void deleteHost(Host selectedHost)
			throws SanModelException;

	public abstract void addHostPort(Host selectedHost, HbaPort newHostPort)
			throws SanModelException;

	public abstract void renameHost(Host selectedHost, String newHostName)
			throws SanModelException;

	public abstract List<Host> getHosts() throws SanModelException;

	public abstract void addHostGroup(String newHostGroupName)
			throws SanModelException;

	public abstract void deleteHostGroup(HostGroup selectedHostGroup)
			throws SanModelException;

	public abstract void renameHostGroup(HostGroup selectedHostGroup,
			String newHostGroupName) throws SanModelException;

	public abstract List<HostGroup> getHostGroups() throws SanModelException;

	public abstract void moveHostToGroup(Host selectedHost,
			HostGroup selectedHostGroup) throws SanModelException;

	/**
	 * Fetches ports that have not yet been assigned to a host.
	 * @throws SanModelException
	 */
	public abstract List<HbaPort> getUnconfiguredHostPorts()
			throws SanModelException;
}
