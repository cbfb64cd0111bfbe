/* Stand-in for the array management protocol client library: digest that authorises a remote mirror. */
package devmgr.versioned.symbol;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SYMbolRVMAuthGen {
    /** SHA-256 over the remote array WWN, the password, the configuration generation and the target volume WWN. */
    public static byte[] encodeRemoteAuthenticator(SAIdentifier remoteArray, String password, long cfgGen, byte[] targetVolWwn) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(remoteArray.getWorldWideName());
            md.update((password == null ? "" : password).getBytes(StandardCharsets.UTF_8));
            md.update(Long.toString(cfgGen).getBytes(StandardCharsets.US_ASCII));
            md.update(targetVolWwn);
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
