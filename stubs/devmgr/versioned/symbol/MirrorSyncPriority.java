/* Stand-in for the array management protocol client library: numeric code (MirrorSyncPriority). */
package devmgr.versioned.symbol;

public class MirrorSyncPriority extends EnumValue {
    public MirrorSyncPriority() { }

    public MirrorSyncPriority(int value) { super(value); }
}
