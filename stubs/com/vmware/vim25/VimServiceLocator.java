/*
 * Stand-in for the console's SOAP client (vim25): the service locator. No SOAP is spoken: the port
 * it gives answers in process from the stand-in inventory of the URL's host (see Inventory).
 */
package com.vmware.vim25;

import java.net.URL;

public class VimServiceLocator {
    private boolean maintainSession;

    /** With true, the port keeps the session cookie of its login for the calls after it. */
    public void setMaintainSession(boolean maintainSession) {
        this.maintainSession = maintainSession;
    }

    public VimPortType getVimPort(URL portAddress) {
        return new VimBindingStub(Inventory.forHost(portAddress.getHost()), maintainSession);
    }
}
