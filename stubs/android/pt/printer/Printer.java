// Stand-in for android.pt.printer.Printer, the built-in printer API of PT7003 terminals (part of
// the device firmware, not on Maven). No printer is behind it: what a job prints is kept as
// text lines (getPrinted), e.g. "TEXT Total 3,50", "QR 7 <data>".
package android.pt.printer;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Printer {
    private static final List<String> sPrinted = new ArrayList<>();
    private boolean mOpen = false;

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

    /** 0: opened. */
    public int open() {
        mOpen = true;
        return 0;
    }

    public int close() {
        mOpen = false;
        return 0;
    }

    /** 0: ready (paper present, not busy); -1 when not opened. */
    public int queState() {
        return mOpen ? 0 : -1;
    }

    public int setAlignment(int align) { out("ALIGN " + align); return 0; }
    public int setBold(boolean bold) { out("BOLD " + bold); return 0; }
    public int setFontwidthZoomIn(int zoom) { out("WIDTH " + zoom); return 0; }
    public int setFontHeightZoomIn(int zoom) { out("HEIGHT " + zoom); return 0; }
    public int printString(String text) { out("TEXT " + text); return 0; }
    public int printQR(String data, int size) { out("QR " + size + " " + data); return 0; }
    public int printCODABAR(String data) { out("CODABAR " + data); return 0; }

    public int printPicture(Bitmap bitmap, int width, int height) {
        out("PICTURE " + width + "x" + height);
        return 0;
    }

    public int printPictureByRelativePath(String path, int width, int height) {
        out("PICTURE " + path + " " + width + "x" + height);
        return 0;
    }
}
