/*
 * Returns the MD5 digest of the string's UTF-8 bytes as 32 uppercase hex characters, wrapping any
 * checked exception in a RuntimeException.
 */
package com.selreno.hyt.wedate.tools;

import java.security.MessageDigest;

public class Md5Utils
{
    public static String md5(String data)
    {
        try
        {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            byte[] bytes = digester.digest(data.getBytes("utf-8"));
            return toHex(bytes);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    private static String toHex(byte[] bytes)
    {
        char[] table = "0123456789ABCDEF".toCharArray();
        StringBuilder res = new StringBuilder(bytes.length * 2);

        for (byte b : bytes)
        {
            // High nibble first, then low. "& 15" removes sign extension, so byte -1 (0xFF) gives
            // "FF".
            res.append(table[(b >> 4) & 15]);
            res.append(table[b & 15]);
        }

        return res.toString();
    }
}
