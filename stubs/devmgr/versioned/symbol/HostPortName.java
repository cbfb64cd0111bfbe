/* Stand-in for the array management protocol client library: plain data holder (HostPortName). */
package devmgr.versioned.symbol;

public class HostPortName {
    private byte[] value;

    public byte[] getValue() { return value; }

    public void setValue(byte[] value) { this.value = value; }
}
