/* Stand-in for the array management protocol client library: reference to an array object (InterfaceRef). */
package devmgr.versioned.symbol;

public class InterfaceRef extends SYMbolRef {
    public InterfaceRef() { }

    public InterfaceRef(byte[] token) { super(token); }
}
