/* Stand-in for the array management protocol client library: numeric code (VolumeUsageHintType). */
package devmgr.versioned.symbol;

public class VolumeUsageHintType extends EnumValue {
    public VolumeUsageHintType() { }

    public VolumeUsageHintType(int value) { super(value); }
}
