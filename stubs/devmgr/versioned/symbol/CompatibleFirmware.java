/* Stand-in for the array management protocol client library: plain data holder (CompatibleFirmware). */
package devmgr.versioned.symbol;

public class CompatibleFirmware {
    private boolean compatible;
    private byte[] fwVersion;

    public boolean getCompatible() { return compatible; }

    public void setCompatible(boolean compatible) { this.compatible = compatible; }

    public byte[] getFwVersion() { return fwVersion; }

    public void setFwVersion(byte[] fwVersion) { this.fwVersion = fwVersion; }
}
