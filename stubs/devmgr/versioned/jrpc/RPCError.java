/* Stand-in for the array management protocol client library: a call the array could not process. */
package devmgr.versioned.jrpc;

public class RPCError extends Exception {
    public RPCError(String message) {
        super(message);
    }
}
