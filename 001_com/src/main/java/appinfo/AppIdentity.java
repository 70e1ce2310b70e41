/*
 * Identifies the running app: getProcessName finds the current process name and keeps it in a
 * static field, and getSignatureDigest returns the SHA-1 digest of a package's single signing
 * certificate. On API 28 and later the name comes from Application.getProcessName; before that it
 * comes from the first line of /proc/<pid>/cmdline. Signature lookups go through the shared
 * SignatureCache, whose context holder is created on first use under the cache's lock.
 */
package appinfo;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.dispatch.AppContextHolder;
import app.log.AppLog;
import signing.SignatureCache;

public abstract class AppIdentity {
    
    public static final char[] HEX_DIGITS;
    public static String processName;
    /**
     * Process id, read on first need below API 28; 0 means it has not been read yet.
     */
    public static int cachedPid;

    static {
        HEX_DIGITS = new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        cachedPid = 0;
    }

    public static String getProcessName() {
        int i = Build.VERSION.SDK_INT;
        // A null name means no successful lookup yet, so a failed /proc read leaves null and the
        // next call tries again.
        if (processName == null) {
            if (i >= 28) {
                processName = Application.getProcessName();
            } else {
                int pid = cachedPid;
                if (pid == 0) {
                    pid = android.os.Process.myPid();
                    cachedPid = pid;
                }
                String str = null;
                if (pid > 0) {
                    BufferedReader cmdlineBufferedReader = null;
                    try {
                        // Capacity is the pid's digit count plus 14 for "/proc/" and "/cmdline";
                        // pid 1234 gives 4 + 14 = 18, the exact length of /proc/1234/cmdline.
                        StringBuilder sb = new StringBuilder(String.valueOf(pid).length() + 14);
                        sb.append("/proc/");
                        sb.append(pid);
                        sb.append("/cmdline");
                        String cmdlinePath = sb.toString();
                        // Reading /proc counts as disk access under StrictMode, so disk reads are
                        // allowed only while the file is opened, and the old policy is restored in
                        // the finally block.
                        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskReads();
                        try {
                            cmdlineBufferedReader = new BufferedReader(new FileReader(cmdlinePath));
                        } finally {
                            StrictMode.setThreadPolicy(threadPolicy);
                        }
                        String str2 = cmdlineBufferedReader.readLine();
                        AppLog.checkNotNull(str2);
                        // cmdline separates arguments with NUL characters; trim drops leading and
                        // trailing characters at or below U+0020, and NUL is one of them.
                        str = str2.trim();
                    } catch (IOException ioe) {
                    } catch (Throwable th) {
                        if (cmdlineBufferedReader != null) {
                            try {
                                cmdlineBufferedReader.close();
                            } catch (IOException e2) {
                            }
                        }
                        throw th;
                    }
                    // Reached after a successful read or an IOException, so the reader is closed
                    // on both paths; any other throwable closes it in the catch above and is
                    // rethrown.
                    if (cmdlineBufferedReader != null) {
                        try {                          
                            cmdlineBufferedReader.close();
                        } catch (IOException e4) {
                        }
                    }
                }
                processName = str;
            }
        }
        return processName;
    }

    /**
     * Throws NameNotFoundException when packageName is not installed, and returns null when the
     * package has no signature array, has more than one signature, or SHA1 is unavailable.
     */
    public static byte[] getSignatureDigest(Context context, String packageName) throws PackageManager.NameNotFoundException {        
        SignatureCache signatureCache = SignatureCache.instance;
        AppContextHolder mContextWrapper;
        synchronized (signatureCache) {
            // Creates the shared holder once, under the cache lock, from the application context,
            // or from the passed context when getApplicationContext returns null.
            if (signatureCache.contextHolder == null) {
                Context applicationContext = context.getApplicationContext();
                if (applicationContext == null) {
                    applicationContext = context;
                }
                signatureCache.contextHolder = new AppContextHolder(applicationContext);
            }
            mContextWrapper = signatureCache.contextHolder;
        }
        Context mBaseContext = (Context) mContextWrapper.context;
        PackageInfo packageInfo = mBaseContext.getPackageManager().getPackageInfo(packageName, 64);
        Signature[] signatureArr = packageInfo.signatures;
        // Exactly one signature is required: a package with zero or several signers gives null
        // rather than a digest of one picked signer.
        if (signatureArr == null || signatureArr.length != 1) {
            return null;
        }
        MessageDigest messageDigest = null;
        int i = 0;
        // Calls MessageDigest.getInstance("SHA1") at most twice and leaves on the first non-null
        // result; two NoSuchAlgorithmException failures leave messageDigest null.
        while (true) {
            if (i >= 2) {
                break;
            } else {
                try {
                    messageDigest = MessageDigest.getInstance("SHA1");
                    if (messageDigest != null) {
                        break;
                    }
                } catch (NoSuchAlgorithmException e) {
                }
                i++;
            }
        }
        if (messageDigest != null) {
            byte[] toByteArray = packageInfo.signatures[0].toByteArray();
            // The result is a 20-byte SHA-1 digest of the encoded bytes of the only signature.
            return messageDigest.digest(toByteArray);
        }
        return null;
    }


}
