/* Stand-in for the array management protocol client library: plain data holder (UnlabeledHostPorts). */
package devmgr.versioned.symbol;

public class UnlabeledHostPorts {
    private HostPort[] value;

    public HostPort[] getValue() { return value; }

    public void setValue(HostPort[] value) { this.value = value; }
}
