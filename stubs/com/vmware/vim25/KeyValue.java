/*
 * Stand-in for the console's SOAP client (vim25 data object): a key and a value.
 */
package com.vmware.vim25;

public class KeyValue {
    private String key;
    private String value;

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }

    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
