/* Stand-in for the array management protocol client library: plain data holder (IscsiInterface). */
package devmgr.versioned.symbol;

public class IscsiInterface {
    private InterfaceRef interfaceRef;
    private IscsiName iqn;

    public InterfaceRef getInterfaceRef() { return interfaceRef; }

    public void setInterfaceRef(InterfaceRef interfaceRef) { this.interfaceRef = interfaceRef; }

    public IscsiName getIqn() { return iqn; }

    public void setIqn(IscsiName iqn) { this.iqn = iqn; }
}
