/* Stand-in for the array management protocol client library: plain data holder (Sfp). */
package devmgr.versioned.symbol;

public class Sfp {
    private SfpRef sfpRef;

    public SfpRef getSfpRef() { return sfpRef; }

    public void setSfpRef(SfpRef sfpRef) { this.sfpRef = sfpRef; }
}
