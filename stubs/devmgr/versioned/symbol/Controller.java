/* Stand-in for the array management protocol client library: plain data holder (Controller). */
package devmgr.versioned.symbol;

public class Controller {
    private ControllerRef controllerRef;
    private ControllerStatus status;
    private boolean active;
    private String boardID;
    private String serialNumber;
    private IOInterfaceTypeData[] hostInterfaces;
    private NetInterfaceTypeData[] netInterfaces;

    public ControllerRef getControllerRef() { return controllerRef; }

    public void setControllerRef(ControllerRef controllerRef) { this.controllerRef = controllerRef; }

    public ControllerStatus getStatus() { return status; }

    public void setStatus(ControllerStatus status) { this.status = status; }

    public boolean getActive() { return active; }

    public void setActive(boolean active) { this.active = active; }

    public String getBoardID() { return boardID; }

    public void setBoardID(String boardID) { this.boardID = boardID; }

    public String getSerialNumber() { return serialNumber; }

    public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }

    public IOInterfaceTypeData[] getHostInterfaces() { return hostInterfaces; }

    public void setHostInterfaces(IOInterfaceTypeData[] hostInterfaces) { this.hostInterfaces = hostInterfaces; }

    public NetInterfaceTypeData[] getNetInterfaces() { return netInterfaces; }

    public void setNetInterfaces(NetInterfaceTypeData[] netInterfaces) { this.netInterfaces = netInterfaces; }
}
