/* Stand-in for the array management protocol client library: plain data holder (IscsiName). */
package devmgr.versioned.symbol;

public class IscsiName {
    private byte[] value;

    public byte[] getValue() { return value; }

    public void setValue(byte[] value) { this.value = value; }
}
