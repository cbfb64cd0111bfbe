/*
 * Stand-in for the console's SOAP client (vim25 data object): one LUN and its paths.
 */
package com.vmware.vim25;

public class HostMultipathInfoLogicalUnit {
    private String id;
    private HostMultipathInfoPath[] path;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public HostMultipathInfoPath[] getPath() { return path; }
    public void setPath(HostMultipathInfoPath[] path) { this.path = path; }
}
