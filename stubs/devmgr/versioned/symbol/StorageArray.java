/* Stand-in for the array management protocol client library: array-wide data of the object graph. */
package devmgr.versioned.symbol;

public class StorageArray {
    private SAData saData;
    private SAIdentifier safeId;
    private PremiumFeature[] premiumFeatures;
    private UserAssignedLabel[] hostType;
    private AccessVolume accessVolume;
    private byte[] remoteAccessID;
    private VolumeUsageHint[] usageHints;
    private CompatibleFirmware[] compatibility;

    public StorageArray() { }

    public StorageArray(StorageArray o) {
        saData = o.saData;
        safeId = o.safeId;
        premiumFeatures = o.premiumFeatures;
        hostType = o.hostType;
        accessVolume = o.accessVolume;
        remoteAccessID = o.remoteAccessID;
        usageHints = o.usageHints;
        compatibility = o.compatibility;
    }

    public SAData getSaData() { return saData; }

    public void setSaData(SAData saData) { this.saData = saData; }

    public SAIdentifier getSafeId() { return safeId; }

    public void setSafeId(SAIdentifier safeId) { this.safeId = safeId; }

    public PremiumFeature[] getPremiumFeatures() { return premiumFeatures; }

    public void setPremiumFeatures(PremiumFeature[] premiumFeatures) { this.premiumFeatures = premiumFeatures; }

    public UserAssignedLabel[] getHostType() { return hostType; }

    public void setHostType(UserAssignedLabel[] hostType) { this.hostType = hostType; }

    public AccessVolume getAccessVolume() { return accessVolume; }

    public void setAccessVolume(AccessVolume accessVolume) { this.accessVolume = accessVolume; }

    public byte[] getRemoteAccessID() { return remoteAccessID; }

    public void setRemoteAccessID(byte[] remoteAccessID) { this.remoteAccessID = remoteAccessID; }

    public VolumeUsageHint[] getUsageHints() { return usageHints; }

    public void setUsageHints(VolumeUsageHint[] usageHints) { this.usageHints = usageHints; }

    public CompatibleFirmware[] getCompatibility() { return compatibility; }

    public void setCompatibility(CompatibleFirmware[] compatibility) { this.compatibility = compatibility; }
}
