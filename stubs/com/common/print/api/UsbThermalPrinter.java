// Stand-in for com.common.print.api.UsbThermalPrinter of the Telpo printer SDK (vendor jar with
// a native library, not on Maven). No printer is behind it: what a job prints is kept as text
// lines (getPrinted), e.g. "TEXT Total 3,50", "FEED 2", "LOGO 384x120".
package com.common.print.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.common.print.error.TelpoException;

import java.util.ArrayList;
import java.util.List;

public class UsbThermalPrinter {
    private static final List<String> sPrinted = new ArrayList<>();
    private final StringBuilder mText = new StringBuilder();
    private boolean mStarted = false;

    public UsbThermalPrinter(Context context) {
    }

    private static void out(String line) {
        synchronized (sPrinted) {
            sPrinted.add(line);
        }
    }

    /** Everything printed so far, one entry per action. */
    public static List<String> getPrinted() {
        synchronized (sPrinted) {
            return new ArrayList<>(sPrinted);
        }
    }

    public void start(int mode) throws TelpoException {
        mStarted = true;
    }

    public void stop() {
        mStarted = false;
    }

    private void check() throws TelpoException {
        if (!mStarted) throw new TelpoException("printer not started");
    }

    /** 0: ready. */
    public int checkStatus() throws TelpoException {
        check();
        return 0;
    }

    public void setTextSize(int size) throws TelpoException { check(); out("SIZE " + size); }
    public void setAlgin(int align) throws TelpoException { check(); out("ALIGN " + align); }
    public void setBold(boolean bold) throws TelpoException { check(); out("BOLD " + bold); }
    public void enlargeFontSize(int width, int height) throws TelpoException { check(); out("ENLARGE " + width + "x" + height); }

    public void addString(String text) throws TelpoException {
        check();
        mText.append(text).append('\n');
    }

    public void printString() throws TelpoException {
        check();
        for (String line : mText.toString().split("\n")) {
            if (!line.isEmpty()) out("TEXT " + line);
        }
        mText.setLength(0);
    }

    public void walkPaper(int lines) throws TelpoException { check(); out("FEED " + lines); }

    public void printLogo(Bitmap bitmap, boolean center) throws TelpoException {
        check();
        out("LOGO " + (bitmap != null ? bitmap.getWidth() + "x" + bitmap.getHeight() : "none"));
    }
}
