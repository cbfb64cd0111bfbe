/*
 * Stand-in for the console's SOAP client (vim25 data object): a named selection of a property collector filter.
 */
package com.vmware.vim25;

public class SelectionSpec {
    private String name;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
