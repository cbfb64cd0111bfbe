/* Stand-in for the array management protocol client library: plain data holder (VolumeCandidateList). */
package devmgr.versioned.symbol;

public class VolumeCandidateList {
    private ReturnCode returnCode;
    private VolumeCandidate[] volumeCandidate;

    public ReturnCode getReturnCode() { return returnCode; }

    public void setReturnCode(ReturnCode returnCode) { this.returnCode = returnCode; }

    public VolumeCandidate[] getVolumeCandidate() { return volumeCandidate; }

    public void setVolumeCandidate(VolumeCandidate[] volumeCandidate) { this.volumeCandidate = volumeCandidate; }
}
