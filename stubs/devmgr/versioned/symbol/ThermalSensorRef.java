/* Stand-in for the array management protocol client library: reference to an array object (ThermalSensorRef). */
package devmgr.versioned.symbol;

public class ThermalSensorRef extends SYMbolRef {
    public ThermalSensorRef() { }

    public ThermalSensorRef(byte[] token) { super(token); }
}
