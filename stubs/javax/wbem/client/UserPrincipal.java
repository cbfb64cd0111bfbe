// Stand-in for the JSR 48 CIM client API (javax.wbem.client): the user name given to a client.
package javax.wbem.client;

import java.security.Principal;

public class UserPrincipal implements Principal {
    private final String name;

    public UserPrincipal(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UserPrincipal && String.valueOf(name).equals(String.valueOf(((UserPrincipal) o).name));
    }

    @Override
    public int hashCode() {
        return String.valueOf(name).hashCode();
    }
}
