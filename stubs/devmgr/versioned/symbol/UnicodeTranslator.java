/* Stand-in for the array management protocol client library: labels travel as UTF-16 big-endian. */
package devmgr.versioned.symbol;

import java.nio.charset.StandardCharsets;

public class UnicodeTranslator {
    /** Decodes a label; a leading byte-order mark and trailing NULs are dropped. */
    public static String getString(byte[] b) {
        int start = 0, end = b.length;
        if (end >= 2 && (b[0] & 0xFF) == 0xFE && (b[1] & 0xFF) == 0xFF) {
            start = 2;
        }
        while (end - start >= 2 && b[end - 1] == 0 && b[end - 2] == 0) {
            end -= 2;
        }
        return new String(b, start, end - start, StandardCharsets.UTF_16BE);
    }

    public static byte[] getBytes(String s) {
        return s.getBytes(StandardCharsets.UTF_16BE);
    }
}
