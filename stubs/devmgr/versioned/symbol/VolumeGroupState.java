/* Stand-in for the array management protocol client library: numeric code (VolumeGroupState). */
package devmgr.versioned.symbol;

public class VolumeGroupState extends EnumValue {
    public VolumeGroupState() { }

    public VolumeGroupState(int value) { super(value); }
}
