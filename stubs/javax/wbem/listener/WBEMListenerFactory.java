// Stand-in for the JSR 48 CIM client API (javax.wbem.listener): gives the CIM-XML listener. The
// stand-in CIM server of javax.wbem.client runs in the same process, so a listener "bound" to a port
// is kept in a table here and the server hands it the indications meant for a destination URL on
// that port (deliver); no socket is opened.
package javax.wbem.listener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.cim.CIMInstance;

public class WBEMListenerFactory {
    private static final Pattern PORT = Pattern.compile(":(\\d+)(/|$)");
    private static final Map<Integer, IndicationListener> BOUND = new HashMap<Integer, IndicationListener>();

    private static final WBEMListener LISTENER = new WBEMListener() {
        @Override
        public int addListener(IndicationListener listener, int port, String transport) throws IOException {
            synchronized (BOUND) {
                if (BOUND.containsKey(port)) {
                    throw new IOException("Port " + port + " is already in use");
                }
                BOUND.put(port, listener);
            }
            return port;
        }

        @Override
        public void removeListener(int port) {
            synchronized (BOUND) {
                BOUND.remove(port);
            }
        }
    };

    public static WBEMListener getListener(String protocol) {
        if (!"CIM-XML".equalsIgnoreCase(protocol)) {
            throw new IllegalArgumentException("Unsupported protocol " + protocol);
        }
        return LISTENER;
    }

    /**
     * Stand-in only: hands the indication to the listener bound to the port of the destination URL.
     * Returns false when no listener is bound there (the indication is lost, as over a network).
     */
    public static boolean deliver(String destinationUrl, CIMInstance indication) {
        IndicationListener l;
        Matcher m = PORT.matcher(String.valueOf(destinationUrl));
        if (!m.find()) {
            return false;
        }
        synchronized (BOUND) {
            l = BOUND.get(Integer.parseInt(m.group(1)));
        }
        if (l == null) {
            return false;
        }
        l.indicationOccured(destinationUrl, indication);
        return true;
    }
}
