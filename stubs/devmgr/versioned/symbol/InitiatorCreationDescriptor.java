/* Stand-in for the array management protocol client library: plain data holder (InitiatorCreationDescriptor). */
package devmgr.versioned.symbol;

public class InitiatorCreationDescriptor {
    private InitiatorChangeableProperties settings;

    public InitiatorChangeableProperties getSettings() { return settings; }

    public void setSettings(InitiatorChangeableProperties settings) { this.settings = settings; }
}
