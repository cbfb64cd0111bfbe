/* Stand-in for the array management protocol client library: plain data holder (IOInterfaceTypeData). */
package devmgr.versioned.symbol;

public class IOInterfaceTypeData {
    private IOInterfaceType interfaceType;
    private FibreInterface fibre;
    private IscsiInterface iscsi;
    private SasInterface sas;

    public IOInterfaceType getInterfaceType() { return interfaceType; }

    public void setInterfaceType(IOInterfaceType interfaceType) { this.interfaceType = interfaceType; }

    public FibreInterface getFibre() { return fibre; }

    public void setFibre(FibreInterface fibre) { this.fibre = fibre; }

    public IscsiInterface getIscsi() { return iscsi; }

    public void setIscsi(IscsiInterface iscsi) { this.iscsi = iscsi; }

    public SasInterface getSas() { return sas; }

    public void setSas(SasInterface sas) { this.sas = sas; }
}
