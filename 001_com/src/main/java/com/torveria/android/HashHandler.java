/*
 * Computes and stores the hashes used to tell APK versions apart. The installed APK is found by
 * scanning the installed applications for this app's package name, and its MD5 hex digest is
 * cached for the life of the instance. The hash of the last downloaded update is kept in private
 * shared preferences, so it survives restarts. Callers compare the two hashes to decide whether an
 * update still needs downloading or is already installed.
 */
package com.torveria.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.List;

class HashHandler {
    private Context context;
    private SharedPreferences settings;
    private String currentInstalledApkHash;

    public HashHandler(Context context) {
        this.context = context;
        // One private preferences file holds the last-download hash, under a key made of the
        // package name plus a fixed suffix.
        this.settings = context.getSharedPreferences("pushLink.cfg", Context.MODE_PRIVATE);
    }

    /**
     * Reads the stream to its end in 1 KB chunks and returns the lowercase hex digest. A non-null
     * stream is closed even if reading fails, and a failure to close is swallowed so it cannot
     * replace the result.
     */
    public String md5(InputStream inputStream) throws Throwable {
        try {
            byte[] buffer = new byte[1024];
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            int numRead = 0;

            while (numRead != -1) {
                numRead = inputStream.read(buffer);
                if (numRead > 0)
                    messageDigest.update(buffer, 0, numRead);
            }

            return convertHashToString(messageDigest.digest());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    protected void setLastDownloadHash(String hash) {
        SharedPreferences.Editor editor = this.settings.edit();
        editor.putString(this.context.getPackageName() + "_ld", hash);
        editor.commit();
    }

    protected String getLastDownloadHash() {
        // Gives an empty string when no download has been recorded yet.
        return this.settings.getString(this.context.getPackageName() + "_ld", "");
    }

    protected String getCurrentInstalledApkHash() {
        // Computed once per instance. A missing package or any error caches an empty string, so
        // later calls on this instance never retry.
        if (this.currentInstalledApkHash == null) {
            try {
                ApplicationInfo applicationInfo = getApplicationInfo(this.context.getPackageName());
                if (applicationInfo != null) {
                    this.currentInstalledApkHash = md5(new FileInputStream(applicationInfo.sourceDir));
                } else {
                    this.currentInstalledApkHash = "";
                }
            } catch (Throwable t) {
                Log.e("PUSHLINK", "getCurrentInstalledApkHash fail", t);
                this.currentInstalledApkHash = "";
            }
        }

        return this.currentInstalledApkHash;
    }

    private ApplicationInfo getApplicationInfo(String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        final List<ApplicationInfo> installedPackages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        if (installedPackages != null) {
            for (final ApplicationInfo installedPackage : installedPackages) {
                if (installedPackage.packageName.equals(packageName)) {
                    return installedPackage;
                }
            }
        }

        return null;
    }

    private String convertHashToString(byte mdbytes[]) {
        StringBuilder buffer = new StringBuilder();

        for (int i = 0; i < mdbytes.length; i++) {
            // Adding 0x100 forces three hex digits, and dropping the first leaves exactly two with
            // any leading zero kept: byte 0x0a gives 266, then "10a", then "0a".
            buffer.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));
        }

        return buffer.toString();
    }
}
