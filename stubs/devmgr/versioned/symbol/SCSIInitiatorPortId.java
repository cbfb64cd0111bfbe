/* Stand-in for the array management protocol client library: plain data holder (SCSIInitiatorPortId). */
package devmgr.versioned.symbol;

public class SCSIInitiatorPortId {
    private IOInterfaceType ioInterfaceType;
    private byte[] portName;
    private SasPortName sasPortName;
    private IscsiPortName iscsiPortName;

    public IOInterfaceType getIoInterfaceType() { return ioInterfaceType; }

    public void setIoInterfaceType(IOInterfaceType ioInterfaceType) { this.ioInterfaceType = ioInterfaceType; }

    public byte[] getPortName() { return portName; }

    public void setPortName(byte[] portName) { this.portName = portName; }

    public SasPortName getSasPortName() { return sasPortName; }

    public void setSasPortName(SasPortName sasPortName) { this.sasPortName = sasPortName; }

    public IscsiPortName getIscsiPortName() { return iscsiPortName; }

    public void setIscsiPortName(IscsiPortName iscsiPortName) { this.iscsiPortName = iscsiPortName; }
}
