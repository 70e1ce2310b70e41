/*
 * Drives the built-in printer through one shared instance. initSunmiPrinterService asks for a
 * binding, and the callback later stores the service handle. Each print or status method checks
 * that handle, forwards one call, and logs a RemoteException instead of throwing it.
 * deInitSunmiPrinterService unbinds and drops the handle. Callers therefore bind first and wait
 * for the connection; calls made before that are skipped silently. The status methods map the
 * printer state code to a boolean or a message, with local codes for a missing handle and a failed
 * remote call.
 */
package com.velralor.shareddb.printer.sunmi;

import android.content.Context;
import android.os.RemoteException;

import app.log.AppLog;

import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;

/**
 * The built-in printer of Sunmi devices through the Sunmi printer service. Every call is a no-op
 * while the service is not bound.
 */
public class SunmiPrintHelper {

    private static final String TAG = "SunmiPrintHelper";

    /**
     * Created eagerly, so every caller of getInstance shares one binding and one service handle.
     */
    private static final SunmiPrintHelper INSTANCE = new SunmiPrintHelper();

    /**
     * Only the callback sets this, and it is cleared on disconnect or deinit. It is volatile so
     * that a write from the callback's thread is seen by callers on other threads. A null here,
     * not serviceBound, is what turns each call into a no-op, so calls made between binding and
     * onConnected are skipped too.
     */
    private volatile SunmiPrinterService sunmiPrinterService;

    /**
     * Holds the result of the last bind request. It guards unbinding, so deinit without a
     * successful bind does nothing.
     */
    private volatile boolean serviceBound;

    /**
     * Kept in one field so that the same callback object is passed to both bind and unbind.
     */
    private final InnerPrinterCallback innerPrinterCallback = new InnerPrinterCallback() {
        @Override
        protected void onConnected(SunmiPrinterService service) {
            sunmiPrinterService = service;
        }

        @Override
        protected void onDisconnected() {
            sunmiPrinterService = null;
        }
    };

    private SunmiPrintHelper() {
    }

    public static SunmiPrintHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Only requests the binding; the service arrives later through onConnected. If bindService
     * throws, serviceBound keeps its previous value and the exception is only logged.
     */
    public void initSunmiPrinterService(Context context) {
        try {
            serviceBound = InnerPrinterManager.getInstance().bindService(context, innerPrinterCallback);
            if (!serviceBound) {
                AppLog.warn(TAG, "no Sunmi printer service");
            }
        } catch (InnerPrinterException e) {
            AppLog.logException(null, e);
        }
    }

    /**
     * Clears the handle itself, so later calls become no-ops at once without waiting for
     * onDisconnected.
     */
    public void deInitSunmiPrinterService(Context context) {
        try {
            if (serviceBound) {
                InnerPrinterManager.getInstance().unBindService(context, innerPrinterCallback);
                serviceBound = false;
                sunmiPrinterService = null;
            }
        } catch (InnerPrinterException e) {
            AppLog.logException(null, e);
        }
    }

    public void initPrinter() {
        if (sunmiPrinterService == null) {
            return;
        }
        try {
            sunmiPrinterService.printerInit(null);
        } catch (RemoteException e) {
            AppLog.logException(null, e);
        }
    }

    /**
     * Returns 505 when no service is connected and 3 when the remote call fails, so both cases
     * land on existing messages below. Otherwise it returns the state the service reports.
     */
    private int printerState() {
        if (sunmiPrinterService == null) {
            return 505;
        }
        try {
            return sunmiPrinterService.updatePrinterState();
        } catch (RemoteException e) {
            AppLog.logException(null, e);
            return 3;
        }
    }

    /**
     * true when the printer is ready (state 1).
     */
    public boolean showPrinterStatus() {
        return printerState() == 1;
    }

    /**
     * Example: with no service connected, printerState gives 505 and this returns "printer does
     * not exist". A RemoteException gives 3 and the hardware-interface message. Any code outside
     * the cases gives "unknown printer state".
     */
    public String showPrinterStatusMsg() {
        switch (printerState()) {
            case 1:
                return "printer is running";
            case 2:
                return "printer found but still initializing";
            case 3:
                return "printer hardware interface is abnormal and needs to be reprinted";
            case 4:
                return "printer is out of paper";
            case 5:
                return "printer is overheating";
            case 6:
                return "printer's cover is not closed";
            case 7:
                return "printer's cutter is abnormal";
            case 8:
                return "printer's cutter is normal";
            case 9:
                return "not found black mark paper";
            case 505:
                return "printer does not exist";
            default:
                return "unknown printer state";
        }
    }

    /**
     * lines is passed straight to lineWrap with no range check here.
     */
    public void feedPaper(int lines) {
        if (sunmiPrinterService == null) {
            return;
        }
        try {
            sunmiPrinterService.lineWrap(lines, null);
        } catch (RemoteException e) {
            AppLog.logException(null, e);
        }
    }

    /**
     * 0 left, 1 center, 2 right.
     */
    public void setAlign(int align) {
        if (sunmiPrinterService == null) {
            return;
        }
        try {
            sunmiPrinterService.setAlignment(align, null);
        } catch (RemoteException e) {
            AppLog.logException(null, e);
        }
    }

    /**
     * data is forwarded as is, with no length check here.
     */
    public void sendRawData(byte[] data) {
        if (sunmiPrinterService == null) {
            return;
        }
        try {
            sunmiPrinterService.sendRAWData(data, null);
        } catch (RemoteException e) {
            AppLog.logException(null, e);
        }
    }

    /**
     * Bold and underline are switched with ESC E and ESC - before the text.
     */
    public void printText(String content, float size, boolean isBold, boolean isUnderLine, String typeface) {
        if (sunmiPrinterService == null) {
            return;
        }
        try {
            // Both flags are sent on every call, with 0 when false, so each text is printed after
            // bold and underline are set explicitly. A RemoteException on any of the three calls
            // skips the calls after it.
            sunmiPrinterService.sendRAWData(new byte[]{0x1B, 0x45, (byte) (isBold ? 1 : 0)}, null);
            sunmiPrinterService.sendRAWData(new byte[]{0x1B, 0x2D, (byte) (isUnderLine ? 1 : 0)}, null);
            sunmiPrinterService.printTextWithFont(content, typeface, size, null);
        } catch (RemoteException e) {
            AppLog.logException(null, e);
        }
    }

    public void printQr(String data, int modulesize, int errorlevel) {
        if (sunmiPrinterService == null) {
            return;
        }
        try {
            sunmiPrinterService.printQRCode(data, modulesize, errorlevel, null);
        } catch (RemoteException e) {
            AppLog.logException(null, e);
        }
    }

    public void printBarCode(String data, int symbology, int height, int width, int textposition) {
        if (sunmiPrinterService == null) {
            return;
        }
        try {
            sunmiPrinterService.printBarCode(data, symbology, height, width, textposition, null);
        } catch (RemoteException e) {
            AppLog.logException(null, e);
        }
    }

    public void openCashBox() {
        if (sunmiPrinterService == null) {
            return;
        }
        try {
            sunmiPrinterService.openDrawer(null);
        } catch (RemoteException e) {
            AppLog.logException(null, e);
        }
    }

    public void cutpaper() {
        if (sunmiPrinterService == null) {
            return;
        }
        try {
            sunmiPrinterService.cutPaper(null);
        } catch (RemoteException e) {
            AppLog.logException(null, e);
        }
    }
}
