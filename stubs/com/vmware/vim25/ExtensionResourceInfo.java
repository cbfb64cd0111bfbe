/*
 * Stand-in for the console's SOAP client (vim25 data object): localised strings of an extension.
 */
package com.vmware.vim25;

public class ExtensionResourceInfo {
    private String module;
    private String locale;
    private KeyValue[] data;

    public String getModule() { return module; }
    public void setModule(String module) { this.module = module; }

    public String getLocale() { return locale; }
    public void setLocale(String locale) { this.locale = locale; }

    public KeyValue[] getData() { return data; }
    public void setData(KeyValue[] data) { this.data = data; }
}
