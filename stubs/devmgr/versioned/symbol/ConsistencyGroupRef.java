/* Stand-in for the array management protocol client library: reference to an array object (ConsistencyGroupRef). */
package devmgr.versioned.symbol;

public class ConsistencyGroupRef extends SYMbolRef {
    public ConsistencyGroupRef() { }

    public ConsistencyGroupRef(byte[] token) { super(token); }
}
