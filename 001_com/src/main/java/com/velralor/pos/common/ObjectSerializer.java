/*
 * Turns Serializable objects into strings and back with Java serialization and a letter-based hex
 * form. Each byte becomes two letters from 'a' to 'p', high nibble first, so the string is twice
 * as long as the byte array.
 */
package com.velralor.pos.common;

import app.log.AppLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectSerializer {
    private static final String TAG = ObjectSerializer.class.getSimpleName();

    /**
     * Reverses encodeBytes by pairing letters as high and low nibble, e.g. "bc" gives (1 << 4) + 2
     * = 18. An odd-length string throws, because its last letter has no partner.
     */
    public static byte[] decodeBytes(String s) {
        byte[] buf = new byte[s.length() / 2];
        for (int i = 0; i < s.length(); i += 2) {
            char c = s.charAt(i);
            buf[i / 2] = (byte) ((c - 'a') << 4);
            c = s.charAt(i + 1);
            buf[i / 2] += (byte) (c - 'a');
        }
        return buf;
    }

    public static Object deserialize(String data) {
        if (data == null || data.length() == 0) {
            return null;
        }

        try {
            ByteArrayInputStream bytes = new ByteArrayInputStream(decodeBytes(data));
            ObjectInputStream in = new ObjectInputStream(bytes);
            return in.readObject();
        } catch (Exception e) {
            AppLog.error(TAG, e);
        }
        // When decoding or reading fails, the input string itself is returned rather than null.
        return data;
    }

    public static String encodeBytes(byte[] bytes) {
        StringBuffer strBuf = new StringBuffer();

        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xF after the shift keeps negative bytes in range, e.g. -1 becomes
            // "pp".
            strBuf.append((char) (((bytes[i] >> 4) & 0xF) + ((int) 'a')));
            strBuf.append((char) (((bytes[i]) & 0xF) + ((int) 'a')));
        }

        return strBuf.toString();
    }

    public static String serialize(Serializable object) {

        if (object == null) {
            return "";
        }

        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            return encodeBytes(bytes.toByteArray());
        } catch (Exception e) {
            AppLog.error(TAG, e);
        }
        // Null on failure, while a null object yields an empty string.
        return null;
    }
}
