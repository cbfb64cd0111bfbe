/* Stand-in for the array management protocol client library: numeric code (PhysicalDriveType). */
package devmgr.versioned.symbol;

public class PhysicalDriveType extends EnumValue {
    public PhysicalDriveType() { }

    public PhysicalDriveType(int value) { super(value); }
}
