/* Stand-in for the array management protocol client library: holds the array password that later calls present. */
package devmgr.versioned.symbol;

import java.net.InetAddress;

public class SYMbolAuthGenerator {
    private final InetAddress localAddress;
    private final SAIdentifier arrayId;
    private long configGeneration;
    private String password;

    public SYMbolAuthGenerator(InetAddress localAddress, SAIdentifier arrayId) {
        this.localAddress = localAddress;
        this.arrayId = arrayId;
    }

    public void setConfigGeneration(long configGeneration) { this.configGeneration = configGeneration; }

    public long getConfigGeneration() { return configGeneration; }

    public void setPassword(String password) { this.password = password; }

    public String getPassword() { return password; }

    public SAIdentifier getArrayId() { return arrayId; }

    public InetAddress getLocalAddress() { return localAddress; }
}
