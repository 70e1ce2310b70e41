package com.velralor.shareddb.printer;

import android.content.Context;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.discovery.Discovery;
import com.epson.epos2.discovery.FilterOption;

import app.log.AppLog;

/**
 * Searches Epson TM printers on USB and reports each one found with its name and target.
 */
public class TMPrinterSearchHelper {
    private static final String TAG = "TMPrinterSearchHelper";
    /** Epson port type USB. */
    private static final int PORTTYPE_USB = 3;

    public interface DeviceDiscoveryListener {
        void onDeviceDiscoveryListener(String printerName, String target);
    }

    private final Context context;
    private final DeviceDiscoveryListener listener;

    public TMPrinterSearchHelper(Context context, DeviceDiscoveryListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Starts the search; false when it could not be started. */
    public boolean start() {
        FilterOption filterOption = new FilterOption();
        filterOption.setPortType(PORTTYPE_USB);
        try {
            Discovery.start(context, filterOption, deviceInfo -> listener.onDeviceDiscoveryListener(deviceInfo.getDeviceName(), deviceInfo.getTarget()));
            return true;
        } catch (Epos2Exception e) {
            AppLog.logException(TAG, e);
            return false;
        }
    }

    /** Stops the search; false while the search is still busy and must be stopped again. */
    public boolean stop() {
        try {
            Discovery.stop();
        } catch (Epos2Exception e) {
            if (e.getErrorStatus() == Epos2Exception.ERR_PROCESSING)
                return false;
        }
        return true;
    }
}
