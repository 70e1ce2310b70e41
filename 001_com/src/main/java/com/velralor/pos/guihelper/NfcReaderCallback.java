/*
 * Forwards every tag found in NFC reader mode to the static MyFragmentActivity.onTagDiscovered
 * handler.
 */
package com.velralor.pos.guihelper;

import android.nfc.NfcAdapter;
import android.nfc.Tag;

public final class NfcReaderCallback implements NfcAdapter.ReaderCallback {

    @Override
    public final void onTagDiscovered(final Tag tag) {
        MyFragmentActivity.onTagDiscovered(tag);
    }

}
