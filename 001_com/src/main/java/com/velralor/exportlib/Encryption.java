/*
 * Each call derives the key again: the SHA-1 hash of the key text, as Base64 text without padding,
 * is the PBKDF2 password, used with the salt, one iteration and 128 bits. That gives an AES-128
 * key, and the same IV serves both directions. encryptOrNull and decryptOrNull wrap this cipher in
 * UTF-8 and Base64 conversions.
 */
package com.velralor.exportlib;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC text encryption with a key derived (PBKDF2) from a password and salt; results are
 * Base64 text. The ...OrNull methods answer null instead of failing.
 */
public class Encryption {
    private final String key;
    private final String salt;
    /**
     * Must be 16 bytes, the AES block size; otherwise init throws and both methods return null.
     */
    private final byte[] iv;

    private Encryption(String key, String salt, byte[] iv) {
        this.key = key;
        this.salt = salt;
        this.iv = iv;
    }

    public static Encryption getDefault(String key, String salt, byte[] iv) {
        return new Encryption(key, salt, iv);
    }

    /**
     * Nothing is cached, so every encrypt or decrypt repeats the hash and PBKDF2 derivation from
     * key and salt.
     */
    private Cipher cipher(int mode) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA1").digest(key.getBytes(StandardCharsets.UTF_8));
        char[] hashedKey = Base64.encodeToString(hash, Base64.NO_PADDING).toCharArray();
        PBEKeySpec spec = new PBEKeySpec(hashedKey, salt.getBytes(StandardCharsets.UTF_8), 1, 128);
        byte[] secret = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(secret, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    /**
     * A null input throws inside the try and so also gives null.
     */
    public String encryptOrNull(String data) {
        try {
            // Base64.DEFAULT output has line breaks, and decryptOrNull decodes with the same flag.
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A wrong key, salt or IV usually fails the padding check in doFinal; that failure, invalid
     * Base64 or null input all give null.
     */
    public String decryptOrNull(String data) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
