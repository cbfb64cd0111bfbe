/* Stand-in for the array management protocol client library: plain data holder (PortTypeData). */
package devmgr.versioned.symbol;

public class PortTypeData {
    private PortIdentifier portIdentifier;

    public PortIdentifier getPortIdentifier() { return portIdentifier; }

    public void setPortIdentifier(PortIdentifier portIdentifier) { this.portIdentifier = portIdentifier; }
}
