/* Stand-in for the array management protocol client library: reference to an array object (ControllerRef). */
package devmgr.versioned.symbol;

public class ControllerRef extends SYMbolRef {
    public ControllerRef() { }

    public ControllerRef(byte[] token) { super(token); }
}
