/* Stand-in for the array management protocol client library: plain data holder (CandidateSelectionTypeData). */
package devmgr.versioned.symbol;

public class CandidateSelectionTypeData {
    private CandidateSelectionType candidateSelectionType;
    private DriveRefList driveRefList;

    public CandidateSelectionType getCandidateSelectionType() { return candidateSelectionType; }

    public void setCandidateSelectionType(CandidateSelectionType candidateSelectionType) { this.candidateSelectionType = candidateSelectionType; }

    public DriveRefList getDriveRefList() { return driveRefList; }

    public void setDriveRefList(DriveRefList driveRefList) { this.driveRefList = driveRefList; }
}
