/*
 * Link anchor that carries the ArrayInfo of the array it names plus an online flag, which starts
 * false and changes only through setOnline.
 */
package com.mibevan.vcenter2.arrayhome.client;

import com.google.gwt.user.client.ui.Anchor;
import com.mibevan.vcenter2.arrayhome.common.ArrayInfo;

public class ArrayLinkAnchor extends Anchor {
    private boolean online;

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public ArrayLinkAnchor(String text, ArrayInfo info) {
        super(text);
        this.info = info;
    }

    ArrayInfo info;


    public ArrayInfo getArrayInfo() {
        return info;
    }
}
