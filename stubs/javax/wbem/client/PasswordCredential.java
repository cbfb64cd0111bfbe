// Stand-in for the JSR 48 CIM client API (javax.wbem.client): the password given to a client.
package javax.wbem.client;

public class PasswordCredential {
    private final char[] password;

    public PasswordCredential(String password) {
        this.password = password == null ? new char[0] : password.toCharArray();
    }

    public PasswordCredential(char[] password) {
        this.password = password == null ? new char[0] : password.clone();
    }

    public char[] getUserPassword() {
        return password.clone();
    }
}
