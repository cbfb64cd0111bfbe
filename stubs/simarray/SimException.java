/* Stand-in for a storage array (simulated array): a refused request, with the array's numeric return code. */
package simarray;

/**
 * Thrown by the simulated array when it refuses a request. {@link #getCode()} is one of the
 * {@code SimArray.RC_*} return codes (the numbers the array protocol answers with).
 */
public class SimException extends Exception {
    private final int code;

    public SimException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
