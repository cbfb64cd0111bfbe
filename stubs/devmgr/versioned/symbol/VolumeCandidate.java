/* Stand-in for the array management protocol client library: plain data holder (VolumeCandidate). */
package devmgr.versioned.symbol;

public class VolumeCandidate {
    private CandidateSelectionType candidateSelectionType;
    private RAIDLevel raidLevel;
    private int driveCount;
    private DriveRefList driveRefList;
    private FreeExtentRef freeExtentRef;
    private VolumeGroupRef volumeGroupRef;
    private long usableSize;

    public CandidateSelectionType getCandidateSelectionType() { return candidateSelectionType; }

    public void setCandidateSelectionType(CandidateSelectionType candidateSelectionType) { this.candidateSelectionType = candidateSelectionType; }

    public RAIDLevel getRaidLevel() { return raidLevel; }

    public void setRaidLevel(RAIDLevel raidLevel) { this.raidLevel = raidLevel; }

    public int getDriveCount() { return driveCount; }

    public void setDriveCount(int driveCount) { this.driveCount = driveCount; }

    public DriveRefList getDriveRefList() { return driveRefList; }

    public void setDriveRefList(DriveRefList driveRefList) { this.driveRefList = driveRefList; }

    public FreeExtentRef getFreeExtentRef() { return freeExtentRef; }

    public void setFreeExtentRef(FreeExtentRef freeExtentRef) { this.freeExtentRef = freeExtentRef; }

    public VolumeGroupRef getVolumeGroupRef() { return volumeGroupRef; }

    public void setVolumeGroupRef(VolumeGroupRef volumeGroupRef) { this.volumeGroupRef = volumeGroupRef; }

    public long getUsableSize() { return usableSize; }

    public void setUsableSize(long usableSize) { this.usableSize = usableSize; }
}
