/* Stand-in for the array management protocol client library: plain data holder (Ups). */
package devmgr.versioned.symbol;

public class Ups {
    private UpsRef upsRef;

    public UpsRef getUpsRef() { return upsRef; }

    public void setUpsRef(UpsRef upsRef) { this.upsRef = upsRef; }
}
