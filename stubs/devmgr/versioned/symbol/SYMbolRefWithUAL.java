/* Stand-in for the array management protocol client library: plain data holder (SYMbolRefWithUAL). */
package devmgr.versioned.symbol;

public class SYMbolRefWithUAL {
    private SYMbolRef ref;
    private UserAssignedLabel label;

    public SYMbolRef getRef() { return ref; }

    public void setRef(SYMbolRef ref) { this.ref = ref; }

    public UserAssignedLabel getLabel() { return label; }

    public void setLabel(UserAssignedLabel label) { this.label = label; }
}
