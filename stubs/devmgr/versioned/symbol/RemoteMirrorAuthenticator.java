/* Stand-in for the array management protocol client library: plain data holder (RemoteMirrorAuthenticator). */
package devmgr.versioned.symbol;

public class RemoteMirrorAuthenticator {
    private long cfgGen;
    private byte[] digest;

    public long getCfgGen() { return cfgGen; }

    public void setCfgGen(long cfgGen) { this.cfgGen = cfgGen; }

    public byte[] getDigest() { return digest; }

    public void setDigest(byte[] digest) { this.digest = digest; }
}
