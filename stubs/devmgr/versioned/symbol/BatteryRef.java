/* Stand-in for the array management protocol client library: reference to an array object (BatteryRef). */
package devmgr.versioned.symbol;

public class BatteryRef extends SYMbolRef {
    public BatteryRef() { }

    public BatteryRef(byte[] token) { super(token); }
}
