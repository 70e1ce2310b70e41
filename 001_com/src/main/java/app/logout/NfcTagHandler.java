package app.logout;

import model.ParsedText;
import app.log.AppLog;

import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;

import androidx.fragment.app.FragmentActivity;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Reads or writes a MIFARE Ultralight tag when one is discovered, and reports the result to the
 * callback.
 */
public final class NfcTagHandler implements NfcAdapter.ReaderCallback {

    public final FragmentActivity activity;
    public final NfcAdapter adapter;
    public ConfigListAdapter callback;

    public byte[] writeData, pendingPages;

    /**
     * The callback is kept only when the device has an NFC adapter. Otherwise it stays null and no
     * result is ever delivered.
     */
    public NfcTagHandler(FragmentActivity activity, ConfigListAdapter callback) {
        this.activity = activity;
        this.adapter = NfcAdapter.getDefaultAdapter(activity);
        if(adapter != null){
            this.callback = callback;
        }
    }

    @Override
    public final void onTagDiscovered(Tag tag) {
        AppLog.log("NFCUtility", "onTagDiscovered, tag: " + tag);
        final MifareUltralight mUltralight = MifareUltralight.get(tag);
        try {
            mUltralight.connect();
            // Both fields are read once into locals, so a change made during this call does not
            // affect it.
            byte [] wd = pendingPages;
            ConfigListAdapter callbackInstance = callback;
            // Writing needs both writeData and pendingPages set. Otherwise the tag is read.
            if (writeData != null && wd != null){
                // Pages 0-3 hold the tag header, user data starts at page 4
                int i = 0;
                for(int j = 4; i <= wd.length; j++) {
                    // Takes 4 bytes per page and zero-pads the last one. For example, 10 bytes
                    // fill pages 4, 5 and 6, and page 6 ends in two zeros; 8 bytes fill pages 4
                    // and 5, and page 6 is all zeros, so a zero byte always ends the data.
                    byte[] b = Arrays.copyOfRange(wd, i, Math.min(i + 4, wd.length));
                    if (b.length < 4) b = Arrays.copyOf(b, 4);
                    mUltralight.writePage(j, b);
                    i += 4;
                }
                activity.runOnUiThread(new NfcUiTask(this,0));
                if (callbackInstance != null) {
                    callbackInstance.onNfcResult(null);
                }
            } else {
                // readPages returns four pages (16 bytes). The bytes up to the first zero are
                // decoded.
                byte[] data = mUltralight.readPages(4);
                int length = 0;
                while (length < data.length && data[length] != 0) length++;
                byte[] payload = new byte[length];
                System.arraycopy(data, 0, payload, 0, length);
                ParsedText value = new ParsedText();
                value.text = null;
                value.text = new String(payload, StandardCharsets.UTF_8);
                if (callbackInstance != null) {
                    callbackInstance.onNfcResult(value);
                }
            }

        } catch (Exception e) {
            // Any failure to connect, read or write ends here, and the callback is not notified.
            AppLog.logException("NFCUtility", e);
            activity.runOnUiThread(new NfcUiTask(this,1));
        } finally {
            if (mUltralight != null) {
                try {
                    mUltralight.close();
                } catch (Exception e) {
                    AppLog.logException("NFCUtility", e);
                }
            }
        }
    }
}
