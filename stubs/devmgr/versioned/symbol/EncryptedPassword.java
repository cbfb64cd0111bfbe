/* Stand-in for the array management protocol client library: plain data holder (EncryptedPassword). */
package devmgr.versioned.symbol;

public class EncryptedPassword {
    private byte[] value;

    public byte[] getValue() { return value; }

    public void setValue(byte[] value) { this.value = value; }
}
