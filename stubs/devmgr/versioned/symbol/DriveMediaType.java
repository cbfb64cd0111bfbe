/* Stand-in for the array management protocol client library: numeric code (DriveMediaType). */
package devmgr.versioned.symbol;

public class DriveMediaType extends EnumValue {
    public DriveMediaType() { }

    public DriveMediaType(int value) { super(value); }
}
