/* Stand-in for the array management protocol client library: plain data holder (SAIdentifier). */
package devmgr.versioned.symbol;

public class SAIdentifier {
    private byte[] worldWideName;

    public byte[] getWorldWideName() { return worldWideName; }

    public void setWorldWideName(byte[] worldWideName) { this.worldWideName = worldWideName; }
}
