/* Stand-in for the array management protocol client library: plain data holder (VolumeCopyParamsUpdateDescriptor). */
package devmgr.versioned.symbol;

public class VolumeCopyParamsUpdateDescriptor {
    private VolumeCopyRef volCopyRef;
    private VolumeCopyPriority copyPriority;
    private boolean idleTargetWriteProt;

    public VolumeCopyRef getVolCopyRef() { return volCopyRef; }

    public void setVolCopyRef(VolumeCopyRef volCopyRef) { this.volCopyRef = volCopyRef; }

    public VolumeCopyPriority getCopyPriority() { return copyPriority; }

    public void setCopyPriority(VolumeCopyPriority copyPriority) { this.copyPriority = copyPriority; }

    public boolean getIdleTargetWriteProt() { return idleTargetWriteProt; }

    public void setIdleTargetWriteProt(boolean idleTargetWriteProt) { this.idleTargetWriteProt = idleTargetWriteProt; }
}
