/* Stand-in for the array management protocol client library: plain data holder (ThermalSensor). */
package devmgr.versioned.symbol;

public class ThermalSensor {
    private ThermalSensorRef thermalSensorRef;

    public ThermalSensorRef getThermalSensorRef() { return thermalSensorRef; }

    public void setThermalSensorRef(ThermalSensorRef thermalSensorRef) { this.thermalSensorRef = thermalSensorRef; }
}
