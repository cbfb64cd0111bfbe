/*
 * Stand-in for the console's SOAP client (vim25 fault): a call the console refused or could not
 * complete; the message names the fault.
 */
package com.vmware.vim25;

import java.rmi.RemoteException;

public class RuntimeFault extends RemoteException {
    private static final long serialVersionUID = 1L;

    public RuntimeFault(String message) {
        super(message);
    }
}
