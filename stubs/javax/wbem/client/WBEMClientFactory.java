// Stand-in for the JSR 48 CIM client API (javax.wbem.client): gives a client for the CIM-XML
// protocol. The client is an in-process stand-in of the CIM server (CimServer) over the simulated
// arrays; the host and port of the scope it is initialised with are not used.
package javax.wbem.client;

import javax.wbem.WBEMException;

public class WBEMClientFactory {
    public static WBEMClient getClient(String protocol) throws WBEMException {
        if (!"CIM-XML".equalsIgnoreCase(protocol)) {
            throw new WBEMException(WBEMException.CIM_ERR_NOT_SUPPORTED, "Unsupported protocol " + protocol);
        }
        return new SimCimClient();
    }
}
