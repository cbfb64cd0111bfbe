/* Stand-in for the array management protocol client library: plain data holder (VolumeCopyCreationDescriptor). */
package devmgr.versioned.symbol;

public class VolumeCopyCreationDescriptor {
    private AbstractVolRef sourceVolume;
    private LegacyVolRef targetVolume;
    private VolumeCopyPriority copyPriority;
    private boolean idleTargetWriteProt;

    public AbstractVolRef getSourceVolume() { return sourceVolume; }

    public void setSourceVolume(AbstractVolRef sourceVolume) { this.sourceVolume = sourceVolume; }

    public LegacyVolRef getTargetVolume() { return targetVolume; }

    public void setTargetVolume(LegacyVolRef targetVolume) { this.targetVolume = targetVolume; }

    public VolumeCopyPriority getCopyPriority() { return copyPriority; }

    public void setCopyPriority(VolumeCopyPriority copyPriority) { this.copyPriority = copyPriority; }

    public boolean getIdleTargetWriteProt() { return idleTargetWriteProt; }

    public void setIdleTargetWriteProt(boolean idleTargetWriteProt) { this.idleTargetWriteProt = idleTargetWriteProt; }
}
