/*
 * Wraps another SharedPreferences and encrypts only string values. Strings written through
 * Editor.putString are encrypted and Base64-encoded before they reach the wrapped store, and
 * getString reverses this. Every other type, along with getAll, contains and the listeners, passes
 * straight to the wrapped preferences. Each encrypt or decrypt builds a new cipher keyed from the
 * package name and salted from the current ANDROID_ID. Stored strings can therefore only be read
 * back where both of those match.
 */
package com.velralor.pos.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * SharedPreferences whose string values are stored encrypted (password-based, salted with the
 * device's ANDROID_ID) in the preferences it wraps. Other value types pass through unchanged.
 */
public class ObscuredSharedPreferences implements SharedPreferences {

    private static final String CIPHER = "PBEWithMD5AndDES";

    /**
     * Holds the encrypted strings. Reading it directly yields Base64 ciphertext, not the plain
     * values.
     */
    protected final SharedPreferences delegate;
    protected final Context context;

    public ObscuredSharedPreferences(Context context, SharedPreferences delegate) {
        this.delegate = delegate;
        this.context = context;
    }

    public class Editor implements SharedPreferences.Editor {
        protected final SharedPreferences.Editor delegate;

        /**
         * Each edit() call makes a new wrapper around a fresh editor of the wrapped store. Commit
         * and apply act on that editor alone.
         */
        public Editor() {
            this.delegate = ObscuredSharedPreferences.this.delegate.edit();
        }

        /**
         * A null value stays null through encrypt, so it reaches the wrapped editor unchanged.
         * String sets are stored as given and are not encrypted.
         */
        @Override public Editor putString(String key, String value) { delegate.putString(key, encrypt(value)); return this; }
        @Override public Editor putStringSet(String key, Set<String> values) { delegate.putStringSet(key, values); return this; }
        @Override public Editor putInt(String key, int value) { delegate.putInt(key, value); return this; }
        @Override public Editor putLong(String key, long value) { delegate.putLong(key, value); return this; }
        @Override public Editor putFloat(String key, float value) { delegate.putFloat(key, value); return this; }
        @Override public Editor putBoolean(String key, boolean value) { delegate.putBoolean(key, value); return this; }
        @Override public Editor remove(String key) { delegate.remove(key); return this; }
        @Override public Editor clear() { delegate.clear(); return this; }
        @Override public boolean commit() { return delegate.commit(); }
        @Override public void apply() { delegate.apply(); }
    }

    @Override public Editor edit() { return new Editor(); }
    /**
     * Returns stored strings still in their encrypted Base64 form.
     */
    @Override public Map<String, ?> getAll() { return delegate.getAll(); }
    @Override public boolean contains(String key) { return delegate.contains(key); }
    @Override public int getInt(String key, int defValue) { return delegate.getInt(key, defValue); }
    @Override public long getLong(String key, long defValue) { return delegate.getLong(key, defValue); }
    @Override public float getFloat(String key, float defValue) { return delegate.getFloat(key, defValue); }
    @Override public boolean getBoolean(String key, boolean defValue) { return delegate.getBoolean(key, defValue); }
    @Override public Set<String> getStringSet(String key, Set<String> defValues) { return delegate.getStringSet(key, defValues); }

    @Override
    public String getString(String key, String defValue) {
        // A missing key gives defValue. A stored value that does not decrypt, such as one written
        // in plain text through the wrapped preferences, makes decrypt throw instead of falling
        // back to defValue.
        String v = delegate.getString(key, null);
        return v != null ? decrypt(v) : defValue;
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        // Listeners are registered on the wrapped store, so their callbacks get that store and
        // read encrypted strings from it.
        delegate.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        delegate.unregisterOnSharedPreferenceChangeListener(listener);
    }

    protected String encrypt(String value) {
        if (value == null) return null;
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(value.getBytes(StandardCharsets.UTF_8)),
                    Base64.NO_WRAP);
        } catch (Exception e) {
            // Any cipher or encoding failure is rethrown unchecked, so putString can fail at the
            // call.
            throw new RuntimeException(e);
        }
    }

    protected String decrypt(String value) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(value, Base64.DEFAULT)),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private Cipher cipher(int mode) throws Exception {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        byte[] salt = new byte[8];
        // The salt is the first 8 UTF-8 bytes of ANDROID_ID. A shorter id fills the first bytes
        // and leaves the rest zero; for example, a 5-byte id leaves the last three bytes at zero.
        byte[] id = (androidId != null ? androidId : "").getBytes(StandardCharsets.UTF_8);
        System.arraycopy(id, 0, salt, 0, Math.min(id.length, salt.length));
        SecretKeyFactory factory = SecretKeyFactory.getInstance(CIPHER);
        Cipher cipher = Cipher.getInstance(CIPHER);
        // The password comes from the package name, and 20 is the iteration count of the
        // password-based key derivation.
        cipher.init(mode, factory.generateSecret(new PBEKeySpec(context.getPackageName().toCharArray())),
                new PBEParameterSpec(salt, 20));
        return cipher;
    }
}
