/* Stand-in for the array management protocol client library: plain data holder (Tray). */
package devmgr.versioned.symbol;

public class Tray {
    private TrayRef trayRef;
    private int trayId;
    private String serialNumber;
    private TrayType type;

    public TrayRef getTrayRef() { return trayRef; }

    public void setTrayRef(TrayRef trayRef) { this.trayRef = trayRef; }

    public int getTrayId() { return trayId; }

    public void setTrayId(int trayId) { this.trayId = trayId; }

    public String getSerialNumber() { return serialNumber; }

    public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }

    public TrayType getType() { return type; }

    public void setType(TrayType type) { this.type = type; }
}
