package com.mibevan.vcenter2.esxHostCreation.client;

import com.mibevan.vcenter2.common.model.ArrayMetaData;
import com.mibevan.vcenter2.common.model.HostType;
import com.mibevan.vcenter2.datastoreToLun.server.ArrayInformation;

import java.util.ArrayList;
import java.util.List;

/**
 * One storage array as the host creation feature sees it: the array information with its host
 * types. Offline arrays keep the empty lists.
 */
public class ArrayRecord extends ArrayInformation
{
	private List<HostType> hostTypes = new ArrayList<HostType>();

	public ArrayRecord(String id, String name, boolean online, ArrayMetaData info)
	{
		super(id, name, info, online);
		setupEmpty();
	}

	public void setHostTypes(List<HostType> hostTypes) {
		this.hostTypes = hostTypes;
	}
}
