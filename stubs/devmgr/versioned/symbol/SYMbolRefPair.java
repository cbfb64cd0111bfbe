/* Stand-in for the array management protocol client library: plain data holder (SYMbolRefPair). */
package devmgr.versioned.symbol;

public class SYMbolRefPair {
    private SYMbolRef containerRef;
    private SYMbolRef itemRef;

    public SYMbolRef getContainerRef() { return containerRef; }

    public void setContainerRef(SYMbolRef containerRef) { this.containerRef = containerRef; }

    public SYMbolRef getItemRef() { return itemRef; }

    public void setItemRef(SYMbolRef itemRef) { this.itemRef = itemRef; }
}
