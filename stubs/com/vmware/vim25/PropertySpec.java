/*
 * Stand-in for the console's SOAP client (vim25 data object): which properties to read of objects of one type.
 */
package com.vmware.vim25;

public class PropertySpec {
    private String type;
    private Boolean all;
    private String[] pathSet;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public Boolean getAll() { return all; }
    public void setAll(Boolean all) { this.all = all; }

    public String[] getPathSet() { return pathSet; }
    public void setPathSet(String[] pathSet) { this.pathSet = pathSet; }
}
