// Stand-in for the Epson ePOS2 SDK class com.epson.epos2.linedisplay.LineDisplay (vendor jar + libepos2.so, not on Maven);
// only the members the app uses, no device behind it.
package com.epson.epos2.linedisplay;

import android.content.Context;

import com.epson.epos2.Epos2Exception;

import java.util.ArrayList;
import java.util.List;

/**
 * Customer line display. Commands are collected as text lines in a buffer; sendData() moves the
 * buffer to the display's output (getSentData), which a test can read, and reports success.
 */
public class LineDisplay {
    public static final int CODE_SUCCESS = 0;
    private static final List<String> sSent = new ArrayList<>();
    private final int mModel;
    private final StringBuilder mBuffer = new StringBuilder();
    private String mTarget = null;
    private ReceiveListener mListener = null;

    public LineDisplay(int model, Context context) throws Epos2Exception {
        mModel = model;
    }

    public void setReceiveEventListener(ReceiveListener listener) {
        mListener = listener;
    }

    public void connect(String target, int timeout) throws Epos2Exception {
        if (mTarget != null) throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        mTarget = target;
    }

    public void disconnect() throws Epos2Exception {
        if (mTarget == null) throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        mTarget = null;
    }

    public DisplayStatusInfo getStatus() {
        return new DisplayStatusInfo(mTarget != null ? 1 : 0);
    }

    private void add(String command) {
        mBuffer.append(command).append('\n');
    }

    public void addInitialize() throws Epos2Exception { add("INIT"); }
    public void addSetCursorPosition(int x, int y) throws Epos2Exception { add("CURSOR " + x + "," + y); }
    public void addMoveCursorPosition(int position) throws Epos2Exception { add("MOVE " + position); }
    public void addSetCursorType(int type) throws Epos2Exception { add("CURSORTYPE " + type); }
    public void addSetBlink(int blink) throws Epos2Exception { add("BLINK " + blink); }
    public void addSetBrightness(int brightness) throws Epos2Exception { add("BRIGHTNESS " + brightness); }
    public void addShowClock() throws Epos2Exception { add("CLOCK"); }
    public void addText(String text) throws Epos2Exception { add("TEXT " + text); }
    public void addText(String text, int x, int y) throws Epos2Exception { add("TEXT " + x + "," + y + " " + text); }
    public void addReverseText(String text) throws Epos2Exception { add("REVERSE " + text); }
    public void addReverseText(String text, int x, int y) throws Epos2Exception { add("REVERSE " + x + "," + y + " " + text); }

    public void clearCommandBuffer() {
        mBuffer.setLength(0);
    }

    public void sendData() throws Epos2Exception {
        if (mTarget == null) throw new Epos2Exception(Epos2Exception.ERR_CONNECT);
        synchronized (sSent) {
            sSent.add(mTarget + "\n" + mBuffer);
        }
        mBuffer.setLength(0);
        if (mListener != null) mListener.onDispReceive(this, CODE_SUCCESS);
    }

    /** Everything the displays were sent, one entry per sendData (target, then the commands). */
    public static List<String> getSentData() {
        synchronized (sSent) {
            return new ArrayList<>(sSent);
        }
    }
}
