/* Stand-in for the array management protocol client library: numeric code (AuthenticationMethod). */
package devmgr.versioned.symbol;

public class AuthenticationMethod extends EnumValue {
    public AuthenticationMethod() { }

    public AuthenticationMethod(int value) { super(value); }
}
