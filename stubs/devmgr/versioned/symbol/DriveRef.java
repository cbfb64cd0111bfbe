/* Stand-in for the array management protocol client library: reference to an array object (DriveRef). */
package devmgr.versioned.symbol;

public class DriveRef extends SYMbolRef {
    public DriveRef() { }

    public DriveRef(byte[] token) { super(token); }
}
