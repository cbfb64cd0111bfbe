/* Stand-in for the array management protocol client library: plain data holder (IscsiPortName). */
package devmgr.versioned.symbol;

public class IscsiPortName {
    private IscsiName initiatorNodeName;

    public IscsiName getInitiatorNodeName() { return initiatorNodeName; }

    public void setInitiatorNodeName(IscsiName initiatorNodeName) { this.initiatorNodeName = initiatorNodeName; }
}
