/*
 * Stand-in for the console's SOAP client (vim25 data object): the summary property of a datastore.
 */
package com.vmware.vim25;

public class DatastoreSummary {
    private Boolean multipleHostAccess;

    public Boolean getMultipleHostAccess() { return multipleHostAccess; }
    public void setMultipleHostAccess(Boolean multipleHostAccess) { this.multipleHostAccess = multipleHostAccess; }
}
