/* Stand-in for the array management protocol client library: plain data holder (VolumeActionProgress). */
package devmgr.versioned.symbol;

public class VolumeActionProgress {
    private int percentComplete;

    public int getPercentComplete() { return percentComplete; }

    public void setPercentComplete(int percentComplete) { this.percentComplete = percentComplete; }
}
