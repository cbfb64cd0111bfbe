/* Stand-in for the array management protocol client library: plain data holder (HostPortCreateDescriptor). */
package devmgr.versioned.symbol;

public class HostPortCreateDescriptor {
    private HostPortMutableProperties settings;

    public HostPortMutableProperties getSettings() { return settings; }

    public void setSettings(HostPortMutableProperties settings) { this.settings = settings; }
}
