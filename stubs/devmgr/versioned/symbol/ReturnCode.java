/* Stand-in for the array management protocol client library: numeric code (ReturnCode). */
package devmgr.versioned.symbol;

public class ReturnCode extends EnumValue {
    public ReturnCode() { }

    public ReturnCode(int value) { super(value); }
}
