/*
 * Produces a per-installation identifier: the first call hashes the device's ANDROID_ID with
 * SHA-1, writes the hex string to a file in the app's private files directory, then reads it back.
 * Later calls return the cached sID, and later process starts read the existing file instead of
 * hashing again, so the value lasts as long as the file. id is synchronized, so only one thread at
 * a time can create the file or fill the cache.
 */
package com.velralor.pos.common;

import android.content.Context;
import android.provider.Settings;

import app.log.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Installation {
    private static final String TAG = Installation.class.getSimpleName();
    private static String sID = null;
    private static final String INSTALLATION = "INSTALLATION";

    public static synchronized String id(Context context) {
        if (sID == null) { 
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                if (!installation.exists())
                    writeInstallationFile(context, installation);
                sID = readInstallationFile(installation);
            } catch (Exception e) {
                // Any failure is rethrown unchecked, and sID stays null so the next call tries
                // again.
                throw new RuntimeException(e);
            }
        }
        return sID;
    }

    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    private static void writeInstallationFile(Context context, File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        String id = generateID(context);
        out.write(id.getBytes());
        out.close();
    }

    private static String generateID(Context context) {

    	String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

    	return getHash(id);
    }

    // Hashes the id with SHA-1 and formats each byte of the digest
    public static String getHash(String id){
    	MessageDigest digest=null;
    	try {
            digest = MessageDigest.getInstance("SHA-1");
    	} catch (NoSuchAlgorithmException e) {
    		AppLog.error(TAG, e);
    	}

    	byte[] hash=null;
    	try {
    		hash = digest.digest(id.getBytes("UTF-8"));
    	} catch (UnsupportedEncodingException e) {
    		AppLog.error(TAG, e);
    	}
    	StringBuilder result = new StringBuilder();
    	for (byte aHash : hash) {
    		// %02x writes each digest byte as two lowercase hex digits, treating negatives as
    		// unsigned, so byte -1 gives "ff" and the 20-byte SHA-1 digest gives 40 characters.
    		result.append(String.format("%02x", aHash));
    	}

    	return result.toString();
    }
}
