/* Stand-in for the array management protocol client library: plain data holder (EthernetInterface). */
package devmgr.versioned.symbol;

public class EthernetInterface {
    private int channel;
    private IpV4Address ipv4Address;

    public int getChannel() { return channel; }

    public void setChannel(int channel) { this.channel = channel; }

    public IpV4Address getIpv4Address() { return ipv4Address; }

    public void setIpv4Address(IpV4Address ipv4Address) { this.ipv4Address = ipv4Address; }
}
