package com.velralor.pos.billing.util;

import android.text.TextUtils;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Purchase signature check (SHA1withRSA against the app's Base64 X.509 public key), and
 * NTP timestamp helpers of the licence time query (TaskRunnable kind 20): 64-bit NTP timestamps,
 * seconds since 1900 plus a 32-bit fraction, big endian.
 */
public final class Security2 {
    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

    private Security2() {
    }

    private static long read32(byte[] buffer, int offset) {
        return ((buffer[offset] & 0xFFL) << 24) + ((buffer[offset + 1] & 0xFFL) << 16)
                + ((buffer[offset + 2] & 0xFFL) << 8) + (buffer[offset + 3] & 0xFFL);
    }

    /** Reads the timestamp at offset as milliseconds since 1970. */
    public static long readTimeStamp(int offset, byte[] buffer) {
        long seconds = read32(buffer, offset);
        long fraction = read32(buffer, offset + 4);
        return (seconds - OFFSET_1900_TO_1970) * 1000 + (fraction * 1000L) / 0x100000000L;
    }

    /** Writes time (milliseconds since 1970) as the transmit timestamp at offset 40. */
    public static void writeTimeStamp(byte[] buffer, long time) {
        int offset = 40;
        long seconds = time / 1000L;
        long milliseconds = time - seconds * 1000L;
        seconds += OFFSET_1900_TO_1970;
        buffer[offset++] = (byte) (seconds >> 24);
        buffer[offset++] = (byte) (seconds >> 16);
        buffer[offset++] = (byte) (seconds >> 8);
        buffer[offset++] = (byte) seconds;
        long fraction = milliseconds * 0x100000000L / 1000L;
        buffer[offset++] = (byte) (fraction >> 24);
        buffer[offset++] = (byte) (fraction >> 16);
        buffer[offset++] = (byte) (fraction >> 8);
        // low order bits are random data
        buffer[offset] = (byte) (Math.random() * 255.0);
    }

    /** True only when signature is a valid signature of signedData under the given public key. */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
