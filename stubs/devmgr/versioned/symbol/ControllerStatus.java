/* Stand-in for the array management protocol client library: numeric code (ControllerStatus). */
package devmgr.versioned.symbol;

public class ControllerStatus extends EnumValue {
    public ControllerStatus() { }

    public ControllerStatus(int value) { super(value); }
}
