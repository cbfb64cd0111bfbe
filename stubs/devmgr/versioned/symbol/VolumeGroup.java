/* Stand-in for the array management protocol client library: plain data holder (VolumeGroup). */
package devmgr.versioned.symbol;

public class VolumeGroup {
    private VolumeGroupRef volumeGroupRef;
    private UserAssignedLabel label;
    private RAIDLevel raidLevel;
    private VolumeGroupState state;
    private long totalRaidedSpace;
    private long usedSpace;

    public VolumeGroupRef getVolumeGroupRef() { return volumeGroupRef; }

    public void setVolumeGroupRef(VolumeGroupRef volumeGroupRef) { this.volumeGroupRef = volumeGroupRef; }

    public UserAssignedLabel getLabel() { return label; }

    public void setLabel(UserAssignedLabel label) { this.label = label; }

    public RAIDLevel getRaidLevel() { return raidLevel; }

    public void setRaidLevel(RAIDLevel raidLevel) { this.raidLevel = raidLevel; }

    public VolumeGroupState getState() { return state; }

    public void setState(VolumeGroupState state) { this.state = state; }

    public long getTotalRaidedSpace() { return totalRaidedSpace; }

    public void setTotalRaidedSpace(long totalRaidedSpace) { this.totalRaidedSpace = totalRaidedSpace; }

    public long getUsedSpace() { return usedSpace; }

    public void setUsedSpace(long usedSpace) { this.usedSpace = usedSpace; }
}
