/*
 * Stand-in for the console's SOAP client (vim25 data object): the extension manager's extensionList.
 */
package com.vmware.vim25;

public class ArrayOfExtension {
    private Extension[] extension;

    public Extension[] getExtension() { return extension; }
    public void setExtension(Extension[] extension) { this.extension = extension; }
}
