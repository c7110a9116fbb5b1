/*
 * Casts a char to a byte, which keeps only the char's low eight bits.
 */
package com.selreno.hyt.wedate.tools;

public class CharByteUtils
{
    public static byte toByte(char c)
    {
        return (byte)c;
    }
}
