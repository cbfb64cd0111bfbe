/* Stand-in for the array management protocol client library: plain data holder (PowerSupply). */
package devmgr.versioned.symbol;

public class PowerSupply {
    private PowerSupplyRef powerSupplyRef;

    public PowerSupplyRef getPowerSupplyRef() { return powerSupplyRef; }

    public void setPowerSupplyRef(PowerSupplyRef powerSupplyRef) { this.powerSupplyRef = powerSupplyRef; }
}
