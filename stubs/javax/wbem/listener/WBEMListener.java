// Stand-in for the JSR 48 CIM client API (javax.wbem.listener): a listener bound to a port.
package javax.wbem.listener;

import java.io.IOException;

public interface WBEMListener {
    /** Binds the listener to the port and returns the port. */
    int addListener(IndicationListener listener, int port, String transport) throws IOException;

    void removeListener(int port);
}
