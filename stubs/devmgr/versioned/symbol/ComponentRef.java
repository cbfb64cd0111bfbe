/* Stand-in for the array management protocol client library: reference to an array object (ComponentRef). */
package devmgr.versioned.symbol;

public class ComponentRef extends SYMbolRef {
    public ComponentRef() { }

    public ComponentRef(byte[] token) { super(token); }
}
