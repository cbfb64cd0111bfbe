/* Stand-in for the array management protocol client library: plain data holder (IocPort). */
package devmgr.versioned.symbol;

public class IocPort {
    private PortTypeData portTypeData;

    public PortTypeData getPortTypeData() { return portTypeData; }

    public void setPortTypeData(PortTypeData portTypeData) { this.portTypeData = portTypeData; }
}
