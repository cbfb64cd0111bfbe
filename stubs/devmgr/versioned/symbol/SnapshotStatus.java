/* Stand-in for the array management protocol client library: numeric code (SnapshotStatus). */
package devmgr.versioned.symbol;

public class SnapshotStatus extends EnumValue {
    public SnapshotStatus() { }

    public SnapshotStatus(int value) { super(value); }
}
