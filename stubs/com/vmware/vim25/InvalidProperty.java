/*
 * Stand-in for the console's SOAP client (vim25 fault): a property path the object does not have.
 */
package com.vmware.vim25;

import java.rmi.RemoteException;

public class InvalidProperty extends RemoteException {
    private static final long serialVersionUID = 1L;

    public InvalidProperty(String name) {
        super("InvalidProperty: " + name);
    }
}
