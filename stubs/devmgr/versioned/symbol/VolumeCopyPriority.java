/* Stand-in for the array management protocol client library: numeric code (VolumeCopyPriority). */
package devmgr.versioned.symbol;

public class VolumeCopyPriority extends EnumValue {
    public VolumeCopyPriority() { }

    public VolumeCopyPriority(int value) { super(value); }
}
