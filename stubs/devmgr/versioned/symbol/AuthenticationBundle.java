/* Stand-in for the array management protocol client library: plain data holder (AuthenticationBundle). */
package devmgr.versioned.symbol;

public class AuthenticationBundle {
    private AuthMethodTypeData[] authMethodData;

    public AuthMethodTypeData[] getAuthMethodData() { return authMethodData; }

    public void setAuthMethodData(AuthMethodTypeData[] authMethodData) { this.authMethodData = authMethodData; }
}
