/*
 * Tree node for one host in a host group, identified by the host's ID and carrying the host name
 * as its user object.
 */
package com.mibevan.vcenter2.arrayhome.client.hostmapping;

import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.TreeItem;
import com.mibevan.vcenter2.common.model.Host;
import com.mibevan.vcenter2.common.model.HostGroup;

public class HostTreeItem extends TreeItem implements MappableTreeItem
{
	  Host host;
	  HostGroup hg;

	  public HostTreeItem(Host host, HostGroup hg, String text)
	  {
	    // The label text is inserted as HTML without escaping, so callers pass ready-made markup.
	    super(SafeHtmlUtils.fromTrustedString(text));
	    this.host = host;
	    this.hg = hg;	    
	    setUserObject(host.getName());
	  }

	public String getId()
	{
		return host.getId();
	}
}
