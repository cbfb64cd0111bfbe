/* Stand-in for the array management protocol client library: hex text to fixed-size byte fields. */
package devmgr.versioned.symbol;

public class Convert {
    /** The hex digits right-aligned in byteCount bytes (missing high bytes are zero, extra ones dropped). */
    public static byte[] toBin(String hex, int byteCount) {
        byte[] ret = new byte[byteCount];
        int pos = byteCount - 1;
        for (int i = hex.length(); i > 0 && pos >= 0; i -= 2, pos--) {
            int lo = Character.digit(hex.charAt(i - 1), 16);
            int hi = i >= 2 ? Character.digit(hex.charAt(i - 2), 16) : 0;
            if (lo < 0 || hi < 0) {
                throw new IllegalArgumentException("Not a hex string: " + hex);
            }
            ret[pos] = (byte) ((hi << 4) | lo);
        }
        return ret;
    }
}
