/* Stand-in for the array management protocol client library: numeric code (VolumeCopyStatus). */
package devmgr.versioned.symbol;

public class VolumeCopyStatus extends EnumValue {
    public VolumeCopyStatus() { }

    public VolumeCopyStatus(int value) { super(value); }
}
