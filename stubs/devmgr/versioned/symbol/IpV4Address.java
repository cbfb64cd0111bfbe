/* Stand-in for the array management protocol client library: plain data holder (IpV4Address). */
package devmgr.versioned.symbol;

public class IpV4Address {
    private byte[] value;

    public byte[] getValue() { return value; }

    public void setValue(byte[] value) { this.value = value; }
}
