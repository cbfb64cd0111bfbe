/*
 * A tree node for a host group. It shows the given text as trusted HTML, keeps the group's name as
 * its user object, and reports the group's id through MappableTreeItem.
 */
package com.mibevan.vcenter2.arrayhome.client.hostmapping;

import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.TreeItem;
import com.mibevan.vcenter2.common.model.HostGroup;

public class HostGroupTreeItem extends TreeItem implements MappableTreeItem {
    HostGroup group;

    public HostGroupTreeItem(HostGroup group, String text) {
        super(SafeHtmlUtils.fromTrustedString(text));
        this.group = group;
        String name = group.getName();
        this.setUserObject(name);
    }

    @Override
    public String getId() {
        return group.getId();
    }
}
