/* Stand-in for the array management protocol client library: answer to a request that creates an object. */
package devmgr.versioned.symbol;

public class InstanceReturned extends ReturnCodeWithRef {
}
