package com.velralor.shareddb.fiscal.rksv;

import app.log.AppLog;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * RKSV (Registrierkassensicherheitsverordnung) helpers: Base64, the AES-CTR turnover counter, the
 * AES key checksum, the QR representation of a JWS and the receipt of a failed signature unit.
 */
public class RKSVUtils
{
    /** Signature text of a receipt whose signature unit failed (RKSV Detailspezifikation). */
    private static final String DAMAGED_SIGNATURE = "Sicherheitseinrichtung ausgefallen";
    private static final String JWS_HEADER = "{\"alg\":\"ES256\"}";

    public static void LogD(String tag, String msg)
    {
        AppLog.debug(tag, msg);
    }

    public static void LogE(String tag, String msg)
    {
        AppLog.error(tag, msg);
    }

    /**
     * URL encoding is the unpadded base64url of JWS; otherwise standard Base64 with padding.
     */
    public static String base64Encode(byte[] data, boolean isUrlEncoded)
    {
        if (isUrlEncoded)
        {
            return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
        }
        return Base64.getEncoder().encodeToString(data);
    }

    /**
     * Accepts both alphabets, with or without padding.
     */
    public static byte[] base64Decode(String data, boolean isUrlEncoded)
    {
        String s = data.replaceAll("\\s", "").replace('-', '+').replace('_', '/');
        while (s.length() % 4 != 0)
        {
            s = s + "=";
        }
        return Base64.getDecoder().decode(s);
    }

    /**
     * Payload and signature of a compact JWS, as printed in the receipt's QR code:
     * decoded payload + "_" + Base64 of the signature.
     */
    public static String getQRCodeRepresentationFromJWSCompactRepresentation(String jwsCompactRepresentation)
    {
        String[] parts = jwsCompactRepresentation.split("\\.");
        String payload = new String(base64Decode(parts[1], true), StandardCharsets.UTF_8);
        String signature = base64Encode(base64Decode(parts[2], true), false);
        return payload + "_" + signature;
    }

    /**
     * A compact JWS over the given data whose signature part is the "failed" text.
     */
    public static String createDamageReceipt(String dataToBeSigned)
    {
        return base64Encode(JWS_HEADER.getBytes(StandardCharsets.UTF_8), true) + "."
                + base64Encode(dataToBeSigned.getBytes(StandardCharsets.UTF_8), true) + "."
                + base64Encode(DAMAGED_SIGNATURE.getBytes(StandardCharsets.UTF_8), true);
    }

    /**
     * Encrypts the turnover counter with AES-256 in CTR mode; iv holds the first 16 bytes of the
     * SHA-256 of cash box id and receipt number. Returns the first turnOverCounterLengthInBytes
     * bytes of the cipher text, Base64 encoded.
     */
    public static String encryptCTR(byte[] iv, long turnOverCounter, SecretKey symmetricKey, int turnOverCounterLengthInBytes)
            throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException
    {
        ByteBuffer data = ByteBuffer.allocate(16);
        data.putLong(turnOverCounter);
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, symmetricKey, new IvParameterSpec(Arrays.copyOf(iv, 16)));
        byte[] encrypted = cipher.doFinal(data.array());
        return base64Encode(Arrays.copyOf(encrypted, turnOverCounterLengthInBytes), false);
    }

    /**
     * Checksum of a Base64 AES key: the first n bytes of its SHA-256, Base64 without '='.
     */
    public static String calcCheckSumFromKey(String base64AESKey, int n) throws NoSuchAlgorithmException
    {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        byte[] digest = md.digest(base64AESKey.getBytes(StandardCharsets.UTF_8));
        return base64Encode(Arrays.copyOf(digest, n), false).replace("=", "");
    }

    public static SecretKey createAESKey()
    {
        try
        {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            return generator.generateKey();
        } catch (NoSuchAlgorithmException e)
        {
            AppLog.logException(null, e);
            return null;
        }
    }

    public static SecretKey convertBase64KeyToSecretKey(String base64AESKey)
    {
        return new SecretKeySpec(base64Decode(base64AESKey, false), "AES");
    }
}
