// Stand-in for com.obvario.smartcard.Reader, the USB smart card reader class of the ACS
// (Advanced Card Systems) reader library (vendor jar, not on Maven). No reader or card is behind
// it: a device can be opened, its slot always reports CARD_ABSENT, card access fails.
package com.obvario.smartcard;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public class Reader {
    public static final int CARD_UNKNOWN = 0;
    public static final int CARD_ABSENT = 1;
    public static final int CARD_SWALLOWED = 3;
    public static final int CARD_NEGOTIABLE = 5;
    public static final int CARD_SPECIFIC = 6;

    public static final int CARD_POWER_DOWN = 0;
    public static final int CARD_WARM_RESET = 2;

    public static final int PROTOCOL_T1 = 2;

    /** USB vendor id of ACS readers. */
    private static final int ACS_VENDOR_ID = 0x072F;

    public interface OnStateChangeListener {
        void onStateChange(int slotNum, int prevState, int currState);
    }

    private final UsbManager mManager;
    private UsbDevice mDevice = null;
    private OnStateChangeListener mListener = null;

    public Reader(UsbManager manager) {
        mManager = manager;
    }

    public boolean isSupported(UsbDevice device) {
        return device != null && device.getVendorId() == ACS_VENDOR_ID;
    }

    public void open(UsbDevice device) {
        if (device == null) throw new IllegalArgumentException("device is null");
        mDevice = device;
    }

    public void close() {
        mDevice = null;
    }

    public boolean isOpened() {
        return mDevice != null;
    }

    public UsbDevice getDevice() {
        return mDevice;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        mListener = listener;
    }

    public int getState(int slotNum) {
        checkOpened();
        return CARD_ABSENT;
    }

    public byte[] power(int slotNum, int action) {
        checkOpened();
        if (action == CARD_POWER_DOWN) return null;
        throw new IllegalStateException("no card in slot " + slotNum);
    }

    public int setProtocol(int slotNum, int preferredProtocols) {
        checkOpened();
        throw new IllegalStateException("no card in slot " + slotNum);
    }

    public byte[] getAtr(int slotNum) {
        checkOpened();
        return null;
    }

    public int transmit(int slotNum, byte[] sendBuffer, int sendBufferLength, byte[] recvBuffer, int recvBufferLength) {
        checkOpened();
        throw new IllegalStateException("no card in slot " + slotNum);
    }

    private void checkOpened() {
        if (mDevice == null) throw new IllegalStateException("reader not opened");
    }
}
