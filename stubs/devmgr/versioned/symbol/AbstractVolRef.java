/* Stand-in for the array management protocol client library: reference to an array object (AbstractVolRef). */
package devmgr.versioned.symbol;

public class AbstractVolRef extends SYMbolRef {
    public AbstractVolRef() { }

    public AbstractVolRef(byte[] token) { super(token); }
}
