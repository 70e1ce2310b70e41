// Stand-in for the Epson ePOS2 SDK class com.epson.epos2.printer.CommonPrinter (vendor jar + libepos2.so, not on Maven);
// only the members the app and Printer.java use, no device behind it.
package com.epson.epos2.printer;

import android.content.Context;
import android.graphics.Bitmap;

import com.epson.epos2.Epos2Exception;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the SDK's printer classes: the native handle, connection state, the SDK's call log (kept
 * in memory) and the command buffer, which keeps each added command as a text line.
 */
public class CommonPrinter {
    public static final int FALSE = 0;
    public static final int TRUE = 1;
    public static final int MODEL_ANK = 0;
    public static final int ALIGN_CENTER = 1;

    protected long mPrinterHandle = 0;
    /** The print job being built, one text line per add call (see getCommandBuffer). */
    private final StringBuilder mCommands = new StringBuilder();
    protected String mConnectedTarget = null;
    protected Context mContext = null;
    protected int mConnectTimeout = 15000;
    protected int mInterval = 3000;
    protected int mLang = 0;
    protected int mPrinterSeries = 0;
    protected String mPrinterId = null;
    protected static final List<String> sLog = new ArrayList<>();

    /**
     * Every add call ends here without checking its arguments, unlike the SDK, which throws
     * Epos2Exception for out-of-range parameters.
     */
    private void add(String command) throws Epos2Exception {
        synchronized (mCommands) {
            mCommands.append(command).append('\n');
        }
    }

    /** The commands added since the buffer was last cleared. */
    public String getCommandBuffer() {
        synchronized (mCommands) {
            return mCommands.toString();
        }
    }

    public void clearCommandBuffer() {
        synchronized (mCommands) {
            mCommands.setLength(0);
        }
    }

    public void beginTransaction() throws Epos2Exception { add("BEGIN"); }
    public void endTransaction() throws Epos2Exception { add("END"); }
    public void addText(String text) throws Epos2Exception { add("TEXT " + text.replace("\n", "\\n")); }
    public void addTextAlign(int align) throws Epos2Exception { add("ALIGN " + align); }
    public void addTextFont(int font) throws Epos2Exception { add("FONT " + font); }
    public void addTextSize(int width, int height) throws Epos2Exception { add("SIZE " + width + "x" + height); }
    public void addTextSmooth(int smooth) throws Epos2Exception { add("SMOOTH " + smooth); }
    public void addTextStyle(int reverse, int ul, int em, int color) throws Epos2Exception { add("STYLE " + reverse + "," + ul + "," + em + "," + color); }
    public void addFeedLine(int lines) throws Epos2Exception { add("FEED " + lines); }
    public void addCut(int type) throws Epos2Exception { add("CUT " + type); }
    public void addPulse(int drawer, int time) throws Epos2Exception { add("PULSE " + drawer + "," + time); }
    public void addSound(int pattern, int repeat, int cycle) throws Epos2Exception { add("SOUND " + pattern + "," + repeat + "," + cycle); }
    public void addLogo(int key1, int key2) throws Epos2Exception { add("LOGO " + key1 + "," + key2); }

    public void addBarcode(String data, int type, int hri, int font, int width, int height) throws Epos2Exception {
        // Only the type and data reach the buffer line; hri, font, width and height, which shape
        // the printed barcode in the SDK, are dropped.
        add("BARCODE " + type + " " + data);
    }

    public void addSymbol(String data, int type, int level, int width, int height, int size) throws Epos2Exception {
        add("SYMBOL " + type + " " + data);
    }

    public void addImage(Bitmap data, int x, int y, int width, int height, int color, int mode, int halftone,
                         double brightness, int compress) throws Epos2Exception {
        // Only the size is recorded; the bitmap, position, colour, mode and halftone settings,
        // which the SDK renders into the job, are ignored.
        add("IMAGE " + width + "x" + height);
    }

    protected int nativeEpos2SetInterval(long handle, int interval) {
        return 0;
    }

    protected int nativeEpos2ClearCommandBuffer(long handle) {
        return 0;
    }

    protected void checkHandle() throws Epos2Exception {
        if (mPrinterHandle == 0) throw new Epos2Exception(Epos2Exception.ERR_MEMORY);
    }

    protected void initializeOuputLogFunctions(Context context) {
    }

    protected static void log(String kind, String name, Object... args) {
        synchronized (sLog) {
            sLog.add(kind + " " + name + " " + Arrays.deepToString(args));
        }
    }

    protected void outputLogCallFunction(String name, Object... args) {
        log("call", name, args);
    }

    protected void outputLogReturnFunction(String name, int result, Object... args) {
        log("return", name + "=" + result, args);
    }

    protected static void outputLogEvent(String name, String device, int code, Object... args) {
        log("event", name, device, code, args);
    }

    protected void outputLogInfo(Object... args) {
        log("info", "", args);
    }

    protected void outputException(String name, Exception e) {
        log("exception", name, e.toString());
    }
}
