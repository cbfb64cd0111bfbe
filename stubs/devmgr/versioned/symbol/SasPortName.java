/* Stand-in for the array management protocol client library: plain data holder (SasPortName). */
package devmgr.versioned.symbol;

public class SasPortName {
    private byte[] value;

    public byte[] getValue() { return value; }

    public void setValue(byte[] value) { this.value = value; }
}
