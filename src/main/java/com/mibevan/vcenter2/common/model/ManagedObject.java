package com.mibevan.vcenter2.common.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Base of every model object. Two objects are equal when they are of the same class and have
 * the same id. Cookies are platform data that travel with the object to the client and back.
 */
public class ManagedObject implements Serializable
{
	private String id;
	private HashMap<String, String> cookies = new HashMap<String, String>();

	public ManagedObject()
	{
	}

	public ManagedObject(String id)
	{
		this.id = id;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public void putCookie(String key, String value)
	{
		cookies.put(key, value);
	}

	/**
	 * Null when no cookie has that key.
	 */
	public String getCookie(String key)
	{
		return cookies.get(key);
	}

	@Override
	public int hashCode()
	{
		return (id == null) ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		String otherId = ((ManagedObject) obj).id;
		return (id == null) ? otherId == null : id.equals(otherId);
	}
}
