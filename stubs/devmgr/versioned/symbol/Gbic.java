/* Stand-in for the array management protocol client library: plain data holder (Gbic). */
package devmgr.versioned.symbol;

public class Gbic {
    private GbicRef gbicRef;

    public GbicRef getGbicRef() { return gbicRef; }

    public void setGbicRef(GbicRef gbicRef) { this.gbicRef = gbicRef; }
}
