/*
 * Stands in for com.sunmi.peripheral.printer.InnerPrinterManager of the Sunmi printer library
 * (device SDK, not served on Maven Central). There is no Sunmi printer here: binding connects a
 * printer that is always ready and keeps everything it is sent, readable through getJournal().
 */
package com.sunmi.peripheral.printer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class InnerPrinterManager {
    private static final InnerPrinterManager INSTANCE = new InnerPrinterManager();
    private static final List<String> JOURNAL = new ArrayList<>();

    public static InnerPrinterManager getInstance() {
        return INSTANCE;
    }

    /** What the printer was sent, one entry per call. */
    public static synchronized List<String> getJournal() {
        return new ArrayList<>(JOURNAL);
    }

    private static synchronized void log(String entry) {
        JOURNAL.add(entry);
    }

    public boolean bindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        callback.connected(new SunmiPrinterService() {
            public void printerInit(InnerResultCallback cb) { log("init"); }
            public int updatePrinterState() { return 1; }
            public void lineWrap(int n, InnerResultCallback cb) { log("lineWrap " + n); }
            public void setAlignment(int a, InnerResultCallback cb) { log("align " + a); }
            public void sendRAWData(byte[] data, InnerResultCallback cb) { log("raw " + data.length); }
            public void printTextWithFont(String text, String typeface, float size, InnerResultCallback cb) { log("text " + text); }
            public void printQRCode(String data, int m, int e, InnerResultCallback cb) { log("qr " + data); }
            public void printBarCode(String data, int s, int h, int w, int t, InnerResultCallback cb) { log("barcode " + data); }
            public void openDrawer(InnerResultCallback cb) { log("drawer"); }
            public void cutPaper(InnerResultCallback cb) { log("cut"); }
        });
        return true;
    }

    public boolean unBindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        callback.disconnected();
        return true;
    }
}
