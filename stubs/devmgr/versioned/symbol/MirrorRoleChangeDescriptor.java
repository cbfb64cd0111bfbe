/* Stand-in for the array management protocol client library: plain data holder (MirrorRoleChangeDescriptor). */
package devmgr.versioned.symbol;

public class MirrorRoleChangeDescriptor {
    private boolean forced;
    private MirrorProxyRef mirrorProxy;
    private MirrorProxyRole toRole;

    public boolean getForced() { return forced; }

    public void setForced(boolean forced) { this.forced = forced; }

    public MirrorProxyRef getMirrorProxy() { return mirrorProxy; }

    public void setMirrorProxy(MirrorProxyRef mirrorProxy) { this.mirrorProxy = mirrorProxy; }

    public MirrorProxyRole getToRole() { return toRole; }

    public void setToRole(MirrorProxyRole toRole) { this.toRole = toRole; }
}
