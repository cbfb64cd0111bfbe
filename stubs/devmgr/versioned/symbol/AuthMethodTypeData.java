/* Stand-in for the array management protocol client library: plain data holder (AuthMethodTypeData). */
package devmgr.versioned.symbol;

public class AuthMethodTypeData {
    private AuthenticationMethod authMethod;
    private EncryptedPassword[] chapSecret;

    public AuthenticationMethod getAuthMethod() { return authMethod; }

    public void setAuthMethod(AuthenticationMethod authMethod) { this.authMethod = authMethod; }

    public EncryptedPassword[] getChapSecret() { return chapSecret; }

    public void setChapSecret(EncryptedPassword[] chapSecret) { this.chapSecret = chapSecret; }
}
