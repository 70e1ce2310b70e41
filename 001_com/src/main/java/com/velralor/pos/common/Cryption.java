/*
 * Provides two kinds of reversible transformation: an XOR mask for ints and strings, and
 * password-based encryption of byte arrays and strings. XOR with one mask is its own inverse, so
 * each encryptGlobal simply delegates to decryptGlobal. Each cipher method rebuilds the password
 * from the SECRET_PART arrays, derives a key through a SecretKeyFactory and runs a Cipher with a
 * salt and an iteration count of 20. Variants taking a Context salt with the device's ANDROID_ID
 * and the others with a constant, so data must be decrypted by the matching variant; the String
 * variants wrap the byte path in UTF-8 and Base64.
 */
package com.velralor.pos.common;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class Cryption {

	/**
	 * Applying the mask twice restores the value: 0 becomes 0xBA4B, and 0xBA4B becomes 0 again.
	 */
	public static final int GLOBAL_ANDROID_ID_FAKE	= 0xBA4B;						// XOR mask for the "global" values

	/**
	 * Names the algorithm for both the SecretKeyFactory and the Cipher, so key derivation and
	 * cipher agree in every method.
	 */
	private final static String KEY = "";
	/**
	 * Every cipher method joins the parts in the order 3, 4, 1, 2, 5 to form the password, so
	 * changing any part or the order makes stored ciphertext undecryptable.
	 */
	private static final char[] SECRET_PART_1 = {};
	private static final char[] SECRET_PART_2 = { 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R' };
	private static final char[] SECRET_PART_3 = {};
	private static final char[] SECRET_PART_4 = {};
	private static final char[] SECRET_PART_5 = {};

	protected final static String UTF8 = "utf-8";

	/**
	 * XORs the value with GLOBAL_ANDROID_ID_FAKE, so encrypting and decrypting are the same operation.
	 */
	public static int encryptGlobal(int value) {
		return decryptGlobal(value);
	}
	public static int decryptGlobal(int value) {
		return value ^ GLOBAL_ANDROID_ID_FAKE;
	}

	public static String encryptGlobal(String value) {
		// currently the same
		return decryptGlobal(value);
	}

	public static String decryptGlobal(String value) {
		// A null value throws NullPointerException here, unlike the cipher methods, which treat
		// null as empty.
		final int len = value.length();
		final char[] chars = new char[len];
		for (int i=0; i<len; ++i) {
			// Each char is flipped on its own, so the result has the same length as the input and
			// can hold non-printable characters.
			chars[i] = (char)(value.charAt(i) ^ (char)GLOBAL_ANDROID_ID_FAKE);
		}
		return new String(chars);
	}

	public static byte[] encrypt(Context mContext, byte[] value) {
		try {
			// A null input is encrypted as an empty message instead of failing.
			if(value == null) {
				value = new byte[0];
			}
			final SecretKeyFactory factory = SecretKeyFactory.getInstance(KEY);
			final StringBuilder sb = new StringBuilder();
			sb.append(SECRET_PART_3).append(SECRET_PART_4).append(SECRET_PART_1).append(SECRET_PART_2).append(SECRET_PART_5);
			final SecretKey key = factory.generateSecret(new PBEKeySpec(sb.toString().toCharArray()));
			final Cipher sCipher = Cipher.getInstance(KEY);

			// The salt is this device's ANDROID_ID bytes, so only a Context-taking decrypt on a
			// device with the same id, using the same count of 20, derives the matching key.
			sCipher.init(Cipher.ENCRYPT_MODE, key, new PBEParameterSpec(Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID).getBytes(UTF8),20));

			final byte[] newval = sCipher.doFinal(value);
			return newval;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
	
	public static byte[] decrypt(Context mContext, byte[] encval) {
		try {
			if(encval == null) {
				encval = new byte[0];
			}
			final SecretKeyFactory factory = SecretKeyFactory.getInstance(KEY);
			final StringBuilder sb = new StringBuilder();
			sb.append(SECRET_PART_3).append(SECRET_PART_4).append(SECRET_PART_1).append(SECRET_PART_2).append(SECRET_PART_5);

			final SecretKey key = factory.generateSecret(new PBEKeySpec(sb.toString().toCharArray()));
			final Cipher sCipher = Cipher.getInstance(KEY);

			// Uses the same ANDROID_ID salt and count as encrypt(Context, byte[]) so the derived
			// key matches.
			sCipher.init(Cipher.DECRYPT_MODE, key, new PBEParameterSpec(Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID).getBytes(UTF8),20));

			return sCipher.doFinal(encval);
		} catch (Exception ex) {
			// Wrong keys, corrupt input and encoding errors all reach the caller as a
			// RuntimeException whose cause is the original exception.
			throw new RuntimeException(ex);
		}
	}

	public static byte[] decrypt(byte[] encval) {
		try {
			if(encval == null) {
				encval = new byte[0];
			}
			final SecretKeyFactory factory = SecretKeyFactory.getInstance(KEY);
			final StringBuilder sb = new StringBuilder();
			sb.append(SECRET_PART_3).append(SECRET_PART_4).append(SECRET_PART_1).append(SECRET_PART_2).append(SECRET_PART_5);

			final SecretKey key = factory.generateSecret(new PBEKeySpec(sb.toString().toCharArray()));
			final Cipher sCipher = Cipher.getInstance(KEY);

			// The salt comes from a constant, not the device id, so this pairs only with
			// encrypt(byte[]) and gives the same result on any device.
			sCipher.init(Cipher.DECRYPT_MODE, key, new PBEParameterSpec(new String("").getBytes(UTF8),20));

			return sCipher.doFinal(encval);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
	
	public static byte[] encrypt(byte[] value) {
		try {
			if(value == null) {
				value = new byte[0];
			}
			final SecretKeyFactory factory = SecretKeyFactory.getInstance(KEY);
			final StringBuilder sb = new StringBuilder();
			sb.append(SECRET_PART_3).append(SECRET_PART_4).append(SECRET_PART_1).append(SECRET_PART_2).append(SECRET_PART_5);
			final SecretKey key = factory.generateSecret(new PBEKeySpec(sb.toString().toCharArray()));
			final Cipher sCipher = Cipher.getInstance(KEY);

			// Same constant salt as decrypt(byte[]); output from here cannot be reversed by the
			// Context-taking decrypt methods.
			sCipher.init(Cipher.ENCRYPT_MODE, key, new PBEParameterSpec(new String("").getBytes(UTF8),20));

			final byte[] newval = sCipher.doFinal(value);
			return newval;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	public static String encrypt(Context mContext, String value) {
		try {
			final byte[] val;
			if(value != null) {
				val = value.getBytes(UTF8);
			} else {
				val = new byte[0];
			}
			final SecretKeyFactory factory = SecretKeyFactory.getInstance(KEY);
			final StringBuilder sb = new StringBuilder();
			sb.append(SECRET_PART_3).append(SECRET_PART_4).append(SECRET_PART_1).append(SECRET_PART_2).append(SECRET_PART_5);
			final SecretKey key = factory.generateSecret(new PBEKeySpec(sb.toString().toCharArray()));
			final Cipher sCipher = Cipher.getInstance(KEY);

			sCipher.init(Cipher.ENCRYPT_MODE, key, new PBEParameterSpec(Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID).getBytes(UTF8),20));

			final byte[] newval = sCipher.doFinal(val);
			// NO_WRAP keeps the Base64 text on one line with no newlines; decrypt(Context, String)
			// decodes with DEFAULT, which accepts this form.
			return new String(Base64.encode(newval,Base64.NO_WRAP), UTF8);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	public static String decrypt(Context mContext, String encrypted) {
		try {
			final byte[] encval;
			if(encrypted != null) {
				// A null string is treated as no ciphertext; any cipher failure that follows
				// surfaces as RuntimeException.
				encval = Base64.decode(encrypted, Base64.DEFAULT);
			} else {
				encval = new byte[0];
			}
			final SecretKeyFactory factory = SecretKeyFactory.getInstance(KEY);
			final StringBuilder sb = new StringBuilder();
			sb.append(SECRET_PART_3).append(SECRET_PART_4).append(SECRET_PART_1).append(SECRET_PART_2).append(SECRET_PART_5);
			final SecretKey key = factory.generateSecret(new PBEKeySpec(sb.toString().toCharArray()));
			final Cipher sCipher = Cipher.getInstance(KEY);

			sCipher.init(Cipher.DECRYPT_MODE, key, new PBEParameterSpec(Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID).getBytes(UTF8),20));
			// Plaintext bytes are read as UTF-8, matching the encoding used by encrypt(Context,
			// String).
			return new String(sCipher.doFinal(encval), UTF8);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

}
