/* Stand-in for the array management protocol client library: plain data holder (NetInterfaceTypeData). */
package devmgr.versioned.symbol;

public class NetInterfaceTypeData {
    private EthernetInterface ethernet;

    public EthernetInterface getEthernet() { return ethernet; }

    public void setEthernet(EthernetInterface ethernet) { this.ethernet = ethernet; }
}
