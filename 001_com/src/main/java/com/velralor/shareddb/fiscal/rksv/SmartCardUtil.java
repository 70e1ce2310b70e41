/*
 * Converts between byte arrays and uppercase hex strings.
 */
package com.velralor.shareddb.fiscal.rksv;

/**
 * Hex helpers for APDU logging and ATR strings.
 */
public class SmartCardUtil
{
    public static String byteArrayToHexString(byte[] data)
    {
        if (data == null)
        {
            // null gives an empty string rather than an exception.
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data)
        {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    public static byte[] HexSringToByteArray(String hex)
    {
        String s = hex.replaceAll("\\s", "");
        // Whitespace is removed first, e.g. "0a 1B" gives {0x0A, 0x1B}; an odd last digit is
        // dropped because the length is halved.
        byte[] res = new byte[s.length() / 2];
        for (int i = 0; i < res.length; i++)
        {
            res[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return res;
    }
}
