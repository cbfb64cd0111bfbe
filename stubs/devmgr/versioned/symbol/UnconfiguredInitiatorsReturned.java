/* Stand-in for the array management protocol client library: plain data holder (UnconfiguredInitiatorsReturned). */
package devmgr.versioned.symbol;

public class UnconfiguredInitiatorsReturned {
    private ReturnCode returnCode;
    private ScsiNodeName[] unconfiguredInitiators;

    public ReturnCode getReturnCode() { return returnCode; }

    public void setReturnCode(ReturnCode returnCode) { this.returnCode = returnCode; }

    public ScsiNodeName[] getUnconfiguredInitiators() { return unconfiguredInitiators; }

    public void setUnconfiguredInitiators(ScsiNodeName[] unconfiguredInitiators) { this.unconfiguredInitiators = unconfiguredInitiators; }
}
