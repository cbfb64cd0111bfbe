/* Stand-in for the array management protocol client library: plain data holder (ScsiNodeName). */
package devmgr.versioned.symbol;

public class ScsiNodeName {
    private IOInterfaceType ioInterfaceType;
    private IscsiName iscsiNodeName;

    public IOInterfaceType getIoInterfaceType() { return ioInterfaceType; }

    public void setIoInterfaceType(IOInterfaceType ioInterfaceType) { this.ioInterfaceType = ioInterfaceType; }

    public IscsiName getIscsiNodeName() { return iscsiNodeName; }

    public void setIscsiNodeName(IscsiName iscsiNodeName) { this.iscsiNodeName = iscsiNodeName; }
}
