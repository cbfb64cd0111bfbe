/* Stand-in for the array management protocol client library: plain data holder (VolumeCopy). */
package devmgr.versioned.symbol;

public class VolumeCopy {
    private VolumeCopyRef volcopyRef;
    private AbstractVolRef sourceVolume;
    private AbstractVolRef targetVolume;
    private VolumeCopyPriority copyPriority;
    private VolumeCopyStatus status;
    private boolean idleTargetWriteProt;
    private long copyStartTime;
    private long copyCompleteTime;

    public VolumeCopyRef getVolcopyRef() { return volcopyRef; }

    public void setVolcopyRef(VolumeCopyRef volcopyRef) { this.volcopyRef = volcopyRef; }

    public AbstractVolRef getSourceVolume() { return sourceVolume; }

    public void setSourceVolume(AbstractVolRef sourceVolume) { this.sourceVolume = sourceVolume; }

    public AbstractVolRef getTargetVolume() { return targetVolume; }

    public void setTargetVolume(AbstractVolRef targetVolume) { this.targetVolume = targetVolume; }

    public VolumeCopyPriority getCopyPriority() { return copyPriority; }

    public void setCopyPriority(VolumeCopyPriority copyPriority) { this.copyPriority = copyPriority; }

    public VolumeCopyStatus getStatus() { return status; }

    public void setStatus(VolumeCopyStatus status) { this.status = status; }

    public boolean getIdleTargetWriteProt() { return idleTargetWriteProt; }

    public void setIdleTargetWriteProt(boolean idleTargetWriteProt) { this.idleTargetWriteProt = idleTargetWriteProt; }

    public long getCopyStartTime() { return copyStartTime; }

    public void setCopyStartTime(long copyStartTime) { this.copyStartTime = copyStartTime; }

    public long getCopyCompleteTime() { return copyCompleteTime; }

    public void setCopyCompleteTime(long copyCompleteTime) { this.copyCompleteTime = copyCompleteTime; }
}
