package com.mibevan.vcenter2.server;

/**
 * Conversions between the byte arrays of the array protocol and their text forms.
 */
public class ByteUtils
{
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Two upper-case hex digits per byte, no separators.
     */
    public static String getHexString(byte[] b)
    {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b)
        {
            sb.append(HEX[(x >> 4) & 0x0F]).append(HEX[x & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Inverse of getHexString; either letter case is accepted.
     */
    public static byte[] hexStringToByteArray(String s)
    {
        if (s.length() % 2 != 0)
        {
            throw new IllegalArgumentException("Odd number of hex digits: " + s);
        }
        byte[] ret = new byte[s.length() / 2];
        for (int i = 0; i < ret.length; i++)
        {
            int hi = Character.digit(s.charAt(2 * i), 16);
            int lo = Character.digit(s.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0)
            {
                throw new IllegalArgumentException("Not a hex string: " + s);
            }
            ret[i] = (byte) ((hi << 4) | lo);
        }
        return ret;
    }

    /**
     * The printable address of a port (WWPN or SAS address), as used in host port names.
     */
    public static String getDeviceAddressString(byte[] b)
    {
        return getHexString(b);
    }
}
