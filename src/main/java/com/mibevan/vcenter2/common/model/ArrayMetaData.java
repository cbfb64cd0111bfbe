/*
 * Serializable holder for one array's id, management URLs, street address fields, login user and
 * password; every field is a plain getter/setter pair except the URL list, which addUrl can also
 * extend.
 */
package com.mibevan.vcenter2.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Connection and location data of one array: its management addresses (one per controller),
 * where it stands and the password used to manage it.
 */
public class ArrayMetaData implements Serializable
{
	private String id;
	/**
	 * Starts as an empty list, so addUrl works before any setUrls call.
	 */
	private List<String> urls = new ArrayList<String>();
	private String streetAddr1;
	private String streetAddr2;
	private String city;
	private String state;
	private String zip;
	private String userId;
	private String passwd;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public List<String> getUrls()
	{
		// Returns the live list, not a copy: callers that add to it or remove from it change this
		// object.
		return urls;
	}

	public void setUrls(List<String> urls)
	{
		// Keeps the caller's list by reference, and later addUrl calls append to that same list.
		this.urls = urls;
	}

	public void addUrl(String url)
	{
		urls.add(url);
	}

	public String getStreetAddr1()
	{
		return streetAddr1;
	}

	public void setStreetAddr1(String streetAddr1)
	{
		this.streetAddr1 = streetAddr1;
	}

	public String getStreetAddr2()
	{
		return streetAddr2;
	}

	public void setStreetAddr2(String streetAddr2)
	{
		this.streetAddr2 = streetAddr2;
	}

	public String getCity()
	{
		return city;
	}

	public void setCity(String city)
	{
		this.city = city;
	}

	public String getState()
	{
		return state;
	}

	public void setState(String state)
	{
		this.state = state;
	}

	public String getZip()
	{
		return zip;
	}

	public void setZip(String zip)
	{
		this.zip = zip;
	}

	public String getUserId()
	{
		return userId;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	public String getPasswd()
	{
		return passwd;
	}

	public void setPasswd(String passwd)
	{
		this.passwd = passwd;
	}
}
