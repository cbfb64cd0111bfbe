/* Stand-in for the array management protocol client library: plain data holder (MirrorProxyVolume). */
package devmgr.versioned.symbol;

public class MirrorProxyVolume {
    private MirrorProxyRef mirrorProxyRef;
    private AbstractVolRef baseVolume;
    private MirrorProxyRole role;
    private byte[] remoteVolWWN;

    public MirrorProxyRef getMirrorProxyRef() { return mirrorProxyRef; }

    public void setMirrorProxyRef(MirrorProxyRef mirrorProxyRef) { this.mirrorProxyRef = mirrorProxyRef; }

    public AbstractVolRef getBaseVolume() { return baseVolume; }

    public void setBaseVolume(AbstractVolRef baseVolume) { this.baseVolume = baseVolume; }

    public MirrorProxyRole getRole() { return role; }

    public void setRole(MirrorProxyRole role) { this.role = role; }

    public byte[] getRemoteVolWWN() { return remoteVolWWN; }

    public void setRemoteVolWWN(byte[] remoteVolWWN) { this.remoteVolWWN = remoteVolWWN; }
}
