/* Stand-in for the array management protocol client library: numeric code (DriveStatus). */
package devmgr.versioned.symbol;

public class DriveStatus extends EnumValue {
    public DriveStatus() { }

    public DriveStatus(int value) { super(value); }
}
