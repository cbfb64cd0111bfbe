/* Stand-in for the array management protocol client library: timeout (seconds) per procedure number. */
package devmgr.versioned.symbol;

public class ProcedureTimeout {
    public int getProcTimeout(int procedure) {
        return 30;
    }
}
