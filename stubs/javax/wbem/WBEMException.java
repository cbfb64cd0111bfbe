// Stand-in for the JSR 48 CIM client API (javax.wbem): the error a CIM operation reports, with its
// DMTF status code.
package javax.wbem;

public class WBEMException extends Exception {
    private static final long serialVersionUID = 1L;
    /**
     * This stub defines only some of the DMTF status codes; the JSR 48 class also names the rest,
     * such as 8 to 10 and 12 to 15.
     */
    public static final int CIM_ERR_FAILED = 1;
    public static final int CIM_ERR_ACCESS_DENIED = 2;
    public static final int CIM_ERR_INVALID_NAMESPACE = 3;
    public static final int CIM_ERR_INVALID_PARAMETER = 4;
    public static final int CIM_ERR_INVALID_CLASS = 5;
    public static final int CIM_ERR_NOT_FOUND = 6;
    public static final int CIM_ERR_NOT_SUPPORTED = 7;
    public static final int CIM_ERR_ALREADY_EXISTS = 11;
    public static final int CIM_ERR_METHOD_NOT_AVAILABLE = 16;
    public static final int CIM_ERR_METHOD_NOT_FOUND = 17;

    private final int id;

    public WBEMException(String message) {
        this(CIM_ERR_FAILED, message);
    }

    public WBEMException(int id, String message) {
        super(message);
        this.id = id;
    }

    public WBEMException(int id, String message, Throwable cause) {
        super(message, cause);
        this.id = id;
    }

    public int getID() {
        return id;
    }

    @Override
    public String toString() {
        return "WBEMException: " + id + " (" + getMessage() + ")";
    }
}
