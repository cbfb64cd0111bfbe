/* Stand-in for the array management protocol client library: plain data holder (VolumeCandidateRequest). */
package devmgr.versioned.symbol;

public class VolumeCandidateRequest {
    private CandidateSelectionTypeData candidateSelectionType;
    private RAIDLevel raidLevel;
    private PhysicalDriveType phyDriveType;
    private DriveMediaType driveMediaType;
    private SecurityType securityType;

    public CandidateSelectionTypeData getCandidateSelectionType() { return candidateSelectionType; }

    public void setCandidateSelectionType(CandidateSelectionTypeData candidateSelectionType) { this.candidateSelectionType = candidateSelectionType; }

    public RAIDLevel getRaidLevel() { return raidLevel; }

    public void setRaidLevel(RAIDLevel raidLevel) { this.raidLevel = raidLevel; }

    public PhysicalDriveType getPhyDriveType() { return phyDriveType; }

    public void setPhyDriveType(PhysicalDriveType phyDriveType) { this.phyDriveType = phyDriveType; }

    public DriveMediaType getDriveMediaType() { return driveMediaType; }

    public void setDriveMediaType(DriveMediaType driveMediaType) { this.driveMediaType = driveMediaType; }

    public SecurityType getSecurityType() { return securityType; }

    public void setSecurityType(SecurityType securityType) { this.securityType = securityType; }
}
