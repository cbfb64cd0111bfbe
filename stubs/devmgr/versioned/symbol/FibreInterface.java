/* Stand-in for the array management protocol client library: plain data holder (FibreInterface). */
package devmgr.versioned.symbol;

public class FibreInterface {
    private InterfaceRef interfaceRef;
    private byte[] nodeName;
    private byte[] portName;

    public InterfaceRef getInterfaceRef() { return interfaceRef; }

    public void setInterfaceRef(InterfaceRef interfaceRef) { this.interfaceRef = interfaceRef; }

    public byte[] getNodeName() { return nodeName; }

    public void setNodeName(byte[] nodeName) { this.nodeName = nodeName; }

    public byte[] getPortName() { return portName; }

    public void setPortName(byte[] portName) { this.portName = portName; }
}
