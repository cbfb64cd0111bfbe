/* Stand-in for the array management protocol client library: plain data holder (AccessibleController). */
package devmgr.versioned.symbol;

public class AccessibleController {
    private ControllerRef thisController;
    private SAIdentifier saId;

    public ControllerRef getThisController() { return thisController; }

    public void setThisController(ControllerRef thisController) { this.thisController = thisController; }

    public SAIdentifier getSaId() { return saId; }

    public void setSaId(SAIdentifier saId) { this.saId = saId; }
}
