/* Stand-in for the array management protocol client library: plain data holder (SasInterface). */
package devmgr.versioned.symbol;

public class SasInterface {
    private InterfaceRef interfaceRef;
    private IocPort iocPort;

    public InterfaceRef getInterfaceRef() { return interfaceRef; }

    public void setInterfaceRef(InterfaceRef interfaceRef) { this.interfaceRef = interfaceRef; }

    public IocPort getIocPort() { return iocPort; }

    public void setIocPort(IocPort iocPort) { this.iocPort = iocPort; }
}
