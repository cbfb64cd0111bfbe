/* Stand-in for the array management protocol client library: plain data holder (DiscoveryResponse). */
package devmgr.versioned.symbol;

public class DiscoveryResponse {
    private AccessibleController[] controllers;

    public AccessibleController[] getControllers() { return controllers; }

    public void setControllers(AccessibleController[] controllers) { this.controllers = controllers; }
}
