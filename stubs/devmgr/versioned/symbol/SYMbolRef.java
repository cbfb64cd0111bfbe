/* Stand-in for the array management protocol client library: base of every object reference (a 20-byte token). */
package devmgr.versioned.symbol;

import java.util.Arrays;

public class SYMbolRef {
    private byte[] refToken;

    public SYMbolRef() { }

    public SYMbolRef(byte[] token) { this.refToken = token; }

    public byte[] getRefToken() { return refToken; }

    public void setRefToken(byte[] refToken) { this.refToken = refToken; }

    @Override
    public boolean equals(Object o) {
        return o instanceof SYMbolRef && Arrays.equals(refToken, ((SYMbolRef) o).refToken);
    }

    @Override
    public int hashCode() { return Arrays.hashCode(refToken); }
}
