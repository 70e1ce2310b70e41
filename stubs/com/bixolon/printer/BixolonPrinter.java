// Stand-in for com.bixolon.printer.BixolonPrinter, a piece of the Bixolon printer SDK (vendor jar, not on Maven; the tree
// holds parts of it in printer/, printer2/, printer3/ and com/bixolon).
package com.bixolon.printer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The SDK's printer facade, as the printer search uses it. There is no printer discovery here:
 * the find methods report nothing.
 */
public class BixolonPrinter {
    /** Debug logging of the SDK. */
    public static final boolean D = false;
    private final Handler mHandler;

    public BixolonPrinter(Context context, Handler handler, Looper looper) {
        mHandler = handler;
    }

    public void findBluetoothPrinters() {
    }

    public void findNetworkPrinters(int timeout) {
    }

    public void findUsbPrinters() {
    }
}
