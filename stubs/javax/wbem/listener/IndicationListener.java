// Stand-in for the JSR 48 CIM client API (javax.wbem.listener): receives the indications sent to a
// listener.
package javax.wbem.listener;

import java.util.EventListener;

import javax.cim.CIMInstance;

public interface IndicationListener extends EventListener {
    void indicationOccured(String indicationURL, CIMInstance indication);
}
