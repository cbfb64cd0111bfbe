/* Stand-in for the array management protocol client library: plain data holder (ControllerDescriptor). */
package devmgr.versioned.symbol;

public class ControllerDescriptor {
    private SAIdentifier saId;
    private ControllerRef controllerRef;

    public SAIdentifier getSaId() { return saId; }

    public void setSaId(SAIdentifier saId) { this.saId = saId; }

    public ControllerRef getControllerRef() { return controllerRef; }

    public void setControllerRef(ControllerRef controllerRef) { this.controllerRef = controllerRef; }
}
