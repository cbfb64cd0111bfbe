/* Stand-in for the array management protocol client library: plain data holder (SAData). */
package devmgr.versioned.symbol;

public class SAData {
    private SAIdentifier saId;
    private UserAssignedLabel storageArrayLabel;
    private byte[] fwVersion;
    private String nvsramVersion;
    private String managementClassName;

    public SAIdentifier getSaId() { return saId; }

    public void setSaId(SAIdentifier saId) { this.saId = saId; }

    public UserAssignedLabel getStorageArrayLabel() { return storageArrayLabel; }

    public void setStorageArrayLabel(UserAssignedLabel storageArrayLabel) { this.storageArrayLabel = storageArrayLabel; }

    public byte[] getFwVersion() { return fwVersion; }

    public void setFwVersion(byte[] fwVersion) { this.fwVersion = fwVersion; }

    public String getNvsramVersion() { return nvsramVersion; }

    public void setNvsramVersion(String nvsramVersion) { this.nvsramVersion = nvsramVersion; }

    public String getManagementClassName() { return managementClassName; }

    public void setManagementClassName(String managementClassName) { this.managementClassName = managementClassName; }
}
