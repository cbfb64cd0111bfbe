/* Stand-in for the array management protocol client library: plain data holder (Esm). */
package devmgr.versioned.symbol;

public class Esm {
    private EsmRef esmRef;

    public EsmRef getEsmRef() { return esmRef; }

    public void setEsmRef(EsmRef esmRef) { this.esmRef = esmRef; }
}
