/* Stand-in for the array management protocol client library: plain data holder (DriveRefList). */
package devmgr.versioned.symbol;

public class DriveRefList {
    private DriveRef[] driveRef;

    public DriveRef[] getDriveRef() { return driveRef; }

    public void setDriveRef(DriveRef[] driveRef) { this.driveRef = driveRef; }
}
