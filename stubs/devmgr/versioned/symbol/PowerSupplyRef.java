/* Stand-in for the array management protocol client library: reference to an array object (PowerSupplyRef). */
package devmgr.versioned.symbol;

public class PowerSupplyRef extends SYMbolRef {
    public PowerSupplyRef() { }

    public PowerSupplyRef(byte[] token) { super(token); }
}
