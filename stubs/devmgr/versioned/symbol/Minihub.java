/* Stand-in for the array management protocol client library: plain data holder (Minihub). */
package devmgr.versioned.symbol;

public class Minihub {
    private MinihubRef minihubRef;

    public MinihubRef getMinihubRef() { return minihubRef; }

    public void setMinihubRef(MinihubRef minihubRef) { this.minihubRef = minihubRef; }
}
