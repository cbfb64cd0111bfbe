/* Stand-in for the array management protocol client library: numeric code (IOInterfaceType). */
package devmgr.versioned.symbol;

public class IOInterfaceType extends EnumValue {
    public IOInterfaceType() { }

    public IOInterfaceType(int value) { super(value); }
}
