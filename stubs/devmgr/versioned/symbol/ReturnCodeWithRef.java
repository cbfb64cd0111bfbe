/* Stand-in for the array management protocol client library: plain data holder (ReturnCodeWithRef). */
package devmgr.versioned.symbol;

public class ReturnCodeWithRef {
    private ReturnCode returnCode;
    private SYMbolRef ref;

    public ReturnCode getReturnCode() { return returnCode; }

    public void setReturnCode(ReturnCode returnCode) { this.returnCode = returnCode; }

    public SYMbolRef getRef() { return ref; }

    public void setRef(SYMbolRef ref) { this.ref = ref; }
}
