/* Stand-in for the array management protocol client library: numeric code (VolumeStatus). */
package devmgr.versioned.symbol;

public class VolumeStatus extends EnumValue {
    public VolumeStatus() { }

    public VolumeStatus(int value) { super(value); }
}
