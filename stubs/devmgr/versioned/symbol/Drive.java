/* Stand-in for the array management protocol client library: plain data holder (Drive). */
package devmgr.versioned.symbol;

public class Drive {
    private DriveRef driveRef;
    private Location physicalLocation;
    private PhysicalDriveType phyDriveType;
    private DriveMediaType driveMediaType;
    private boolean available;
    private long usableCapacity;
    private VolumeGroupRef currentVolumeGroupRef;
    private boolean hotSpare;
    private boolean hotSpareInUse;
    private String serialNumber;
    private DriveStatus status;
    private int spindleSpeed;
    private boolean fdeCapable;
    private boolean fdeEnabled;
    private boolean fdeLocked;

    public DriveRef getDriveRef() { return driveRef; }

    public void setDriveRef(DriveRef driveRef) { this.driveRef = driveRef; }

    public Location getPhysicalLocation() { return physicalLocation; }

    public void setPhysicalLocation(Location physicalLocation) { this.physicalLocation = physicalLocation; }

    public PhysicalDriveType getPhyDriveType() { return phyDriveType; }

    public void setPhyDriveType(PhysicalDriveType phyDriveType) { this.phyDriveType = phyDriveType; }

    public DriveMediaType getDriveMediaType() { return driveMediaType; }

    public void setDriveMediaType(DriveMediaType driveMediaType) { this.driveMediaType = driveMediaType; }

    public boolean getAvailable() { return available; }

    public void setAvailable(boolean available) { this.available = available; }

    public long getUsableCapacity() { return usableCapacity; }

    public void setUsableCapacity(long usableCapacity) { this.usableCapacity = usableCapacity; }

    public VolumeGroupRef getCurrentVolumeGroupRef() { return currentVolumeGroupRef; }

    public void setCurrentVolumeGroupRef(VolumeGroupRef currentVolumeGroupRef) { this.currentVolumeGroupRef = currentVolumeGroupRef; }

    public boolean getHotSpare() { return hotSpare; }

    public void setHotSpare(boolean hotSpare) { this.hotSpare = hotSpare; }

    public boolean getHotSpareInUse() { return hotSpareInUse; }

    public void setHotSpareInUse(boolean hotSpareInUse) { this.hotSpareInUse = hotSpareInUse; }

    public String getSerialNumber() { return serialNumber; }

    public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }

    public DriveStatus getStatus() { return status; }

    public void setStatus(DriveStatus status) { this.status = status; }

    public int getSpindleSpeed() { return spindleSpeed; }

    public void setSpindleSpeed(int spindleSpeed) { this.spindleSpeed = spindleSpeed; }

    public boolean getFdeCapable() { return fdeCapable; }

    public void setFdeCapable(boolean fdeCapable) { this.fdeCapable = fdeCapable; }

    public boolean getFdeEnabled() { return fdeEnabled; }

    public void setFdeEnabled(boolean fdeEnabled) { this.fdeEnabled = fdeEnabled; }

    public boolean getFdeLocked() { return fdeLocked; }

    public void setFdeLocked(boolean fdeLocked) { this.fdeLocked = fdeLocked; }
}
