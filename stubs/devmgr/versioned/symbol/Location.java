/* Stand-in for the array management protocol client library: plain data holder (Location). */
package devmgr.versioned.symbol;

public class Location {
    private TrayRef trayRef;
    private int slot;

    public TrayRef getTrayRef() { return trayRef; }

    public void setTrayRef(TrayRef trayRef) { this.trayRef = trayRef; }

    public int getSlot() { return slot; }

    public void setSlot(int slot) { this.slot = slot; }
}
