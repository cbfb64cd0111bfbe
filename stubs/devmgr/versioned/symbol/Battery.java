/* Stand-in for the array management protocol client library: plain data holder (Battery). */
package devmgr.versioned.symbol;

public class Battery {
    private BatteryRef batteryRef;

    public BatteryRef getBatteryRef() { return batteryRef; }

    public void setBatteryRef(BatteryRef batteryRef) { this.batteryRef = batteryRef; }
}
