/*
 * Reads or writes a UTF-8 password on a MIFARE Ultralight tag through Android reader mode, and
 * hands the result to an OnFinish callback. The activity calls checkNFC and then
 * enableTagReadMode, which registers this object so onTagDiscovered runs for each tag. setPayload
 * fills the byte arrays that onTagDiscovered tests, so it switches tag contacts from reading to
 * writing; nothing in this class clears those arrays again. Writing puts the password into 4-byte
 * pages from page 4, and reading takes the first four pages from page 4 and cuts them at the first
 * zero byte.
 */
package com.velralor.pos.authentication;

import android.app.Activity;
import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;
import android.os.Bundle;
import android.widget.Toast;

import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import me.drakeet.support.toast.ToastCompat;

public class NFCUtility implements NfcAdapter.ReaderCallback {
    private final static String TAG = "NFCUtility";

    private Activity mActivity;
    private byte[] mUserName;
    private byte[] mUserPwd;
    private NfcAdapter mAdapter;
    private OnFinish mOnFinishListener;

    public interface OnFinish {
        void onFinish(Context ctx, User user);
    }

    public class User {
        public String mUserName = null;
        public String mPwd = null;

        public User() {}

        public User(String name, String pwd) {
            mUserName = name;
            mPwd = pwd;
        }
    }

    @Override
    public void onTagDiscovered(Tag tag) {
        FileLogger.d(TAG, "onTagDiscovered, tag: " + tag);
        // If the tag does not support MIFARE Ultralight, get returns null, connect then throws,
        // and the catch block shows the read-error toast.
        MifareUltralight mifare = MifareUltralight.get(tag);


        try {
            mifare.connect();

            // if login submitted, write data to tag
            if (mUserName != null && mUserPwd != null) {
                // Page 4 is the first user-memory page on Ultralight tags. For a 6-byte password,
                // page 4 gets bytes 0 to 3 and page 5 gets bytes 4 and 5 plus two zeros; then i is
                // 8, which is more than 6, so the loop stops.
                int mOffset = 4;
                int i = 0;
                byte[] payload;
                byte[] fill;
                // <= writes one zero page more when the last page is full, so a zero byte always
                // ends the password on the tag
                while (i <= mUserPwd.length) {
                    payload = Arrays.copyOfRange(mUserPwd, i, Math.min(i + 4, mUserPwd.length));
                    fill = payload;
                    if (payload.length < 4) {
                        fill = Arrays.copyOf(payload, 4);
                    }
                    mifare.writePage(mOffset++, fill);
                    i += 4;
                }

                // The toast is posted with runOnUiThread so that it appears on the UI thread
                // rather than the thread that runs the reader callback.
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        ToastCompat.makeText(mActivity, R.string.txt_nfc_toast_NFC_written, Toast.LENGTH_SHORT).show();
                    }
                });

                // A null user tells the listener that a write finished, not a login.
                if (mOnFinishListener != null)
                    mOnFinishListener.onFinish(mActivity, null);

            // try to read tag data and login user
            } else {
                // read only user password
                byte[] tagData;

                // readPages returns four pages (16 bytes), so at most 16 password bytes are read
                // back. If there is no zero byte, all 16 bytes are used.
                tagData = mifare.readPages(4);
                // the password runs up to the zero byte that pads its last page
                int length = 0;
                while (length < tagData.length && tagData[length] != 0)
                    length++;
                byte[] pwd = new byte[length];
                System.arraycopy(tagData, 0, pwd, 0, length);

                // Only mPwd is filled in, and mUserName stays null.
                User user = new User();
                user.mPwd = new String(pwd, StandardCharsets.UTF_8);

                if (mOnFinishListener != null)
                    mOnFinishListener.onFinish(mActivity, user);
            }

        } catch (Exception ex) {
            FileLogger.e(TAG, ex);
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    ToastCompat.makeText(mActivity, R.string.txt_nfc_toast_NFC_error_read, Toast.LENGTH_SHORT).show();
                }
            });
        } finally {
            // The tag is closed on success and on failure alike. Errors from close are only
            // logged.
            if (mifare != null) {
                try {
                    mifare.close();
                } catch (Exception ex) {
                    FileLogger.e(TAG, ex);
                }
            }
        }
    }

    /**
     * The listener is stored only when the device has an NFC adapter, so without one onFinish is
     * never called.
     */
    public NFCUtility(Activity act, OnFinish onFinish) {
        mActivity = act;
        mAdapter = NfcAdapter.getDefaultAdapter(act);
        if (mAdapter != null)
            mOnFinishListener = onFinish;
    }

    /**
     * Check if NFC is available and usable.
     * @return false, if NFC is not available or not usable (device error or disabled)
     */
    public boolean checkNFC(boolean silent) {
        // silent only suppresses the toasts, and the return value is the same either way.
        if (mAdapter == null) {
            if (!silent)
                ToastCompat.makeText(mActivity, R.string.txt_nfc_toast_noNFC, Toast.LENGTH_SHORT).show();
            return false;

        } else if (!mAdapter.isEnabled()) {
            if (!silent)
                ToastCompat.makeText(mActivity, R.string.txt_nfc_toast_NFCdisabled, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public void enableTagReadMode() {
        if (mAdapter != null) {
            Bundle options = new Bundle();
            // The tag presence check runs every 250 ms. SKIP_NDEF_CHECK stops the platform from
            // probing for NDEF before the callback runs, and NO_PLATFORM_SOUNDS mutes the system
            // sound on discovery.
            options.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 250);
            mAdapter.enableReaderMode(mActivity,
                    this,
                    NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_NFC_F
                            | NfcAdapter.FLAG_READER_NFC_V | NfcAdapter.FLAG_READER_NFC_BARCODE
                            | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK | NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS,
                    options);
        }
    }

    public void disableTagReadMode() {
        try {
            // Any exception from disableReaderMode is swallowed, so callers never see an error
            // from this method.
            if (mAdapter != null)
                mAdapter.disableReaderMode(mActivity);
        } catch (Exception ex) {
            //do nothing
        }
    }

    /**
     * Both arguments must be non-null, or getBytes throws. After this call, every later tag
     * contact writes instead of reads.
     */
    public void setPayload(String name, String pwd) {
        mUserName = name.getBytes(Charset.forName("UTF-8"));
        mUserPwd = pwd.getBytes(Charset.forName("UTF-8"));
    }
}
