/*
 * Finds USB printers that match a fixed vendor ID and one of two product IDs. searchPrinter first
 * scans the devices already attached, then registers a receiver for later attach broadcasts. A
 * match not already in the static list is turned into a CloudPrinter, reported to the callback and
 * stored. stopSearchPrinter unregisters the receiver and empties the list, and searchPrinter calls
 * it first.
 */
package com.sunmi.externalprinterlibrary2.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.sunmi.externalprinterlibrary2.SearchCallback;
import com.sunmi.externalprinterlibrary2.printer.CloudPrinter;
import com.sunmi.externalprinterlibrary2.printer.CloudPrinterBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UsbHelper {
    /**
     * Shared by the initial scan and the receiver. It is cleared in place, never replaced, so both
     * always see the same list.
     */
    private static final List<CloudPrinter> cloudPrinters = new ArrayList<>();
    /**
     * Null whenever no receiver is registered; this guards both registration and unregistration.
     */
    private static UsbBroadcastReceiver br;

    /**
     * Returns false for null, which covers an attach broadcast that carries no device.
     */
    private static boolean isCloudPrinter(UsbDevice device) {
        if (device == null) {
            return false;
        }
        boolean isVidPidCorrect = (device.getVendorId() == 0x324f)
                && ((device.getProductId() == 0x0002) || (device.getProductId() == 0x00d2));
        return isVidPidCorrect;
    }

    /**
     * Compares only the vendor and product ID pair, so a second identical printer attached at the
     * same time counts as already known and is not reported.
     */
    private static boolean isNewPrinter(UsbDevice device) {
        for (CloudPrinter cloudPrinter : cloudPrinters) {
            if (device.getVendorId() == cloudPrinter.getCloudPrinterInfo().vid
                    && device.getProductId() == cloudPrinter.getCloudPrinterInfo().pid) {
                return false;
            }
        }
        return true;
    }

    public static void searchPrinter(Context context, SearchCallback callback) {
        // Unregisters any previous receiver and clears the list, so printers found by an earlier
        // search are reported again.
        stopSearchPrinter(context);
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager != null) {
            // Only covers devices attached at this moment; later ones arrive through the receiver.
            Collection<UsbDevice> usbDeviceList = usbManager.getDeviceList().values();
            for (UsbDevice usbDevice : usbDeviceList) {
                if (isCloudPrinter(usbDevice) && isNewPrinter(usbDevice)) {
                    CloudPrinter cloudPrinter = CloudPrinterBuilder.buildPrinter(
                            "CloudPrint_" + String.format("", usbDevice.getProductId()),
                            usbDevice.getVendorId(), usbDevice.getProductId());
                    // Called synchronously on the caller's thread during the scan.
                    callback.onFound(cloudPrinter);
                    cloudPrinters.add(cloudPrinter);
                }
            }
        }

        // After stopSearchPrinter, br is null here, so each call registers a fresh receiver bound
        // to the new callback.
        if (br == null) {
            IntentFilter usbDeviceStateFilter = new IntentFilter();
            usbDeviceStateFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            br = new UsbHelper.UsbBroadcastReceiver(callback);
            // Android 13 introduced the overload that takes an export flag; older versions only
            // have the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(br, usbDeviceStateFilter, Context.RECEIVER_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(br, usbDeviceStateFilter);
            }
        }
    }

    public static void stopSearchPrinter(Context context) {
        if (br != null) {
            // Registration also used the application context, so unregistering works whichever
            // context is passed in.
            context.getApplicationContext().unregisterReceiver(br);
            br = null;
        }
        cloudPrinters.clear();
    }

    /**
     * Holds the callback strongly, unlike LanHelper's weak reference, so the callback stays alive
     * while the receiver is registered.
     */
    public static class UsbBroadcastReceiver extends BroadcastReceiver {
        private final SearchCallback searchCallback;

        public UsbBroadcastReceiver(SearchCallback searchCallback) {
            this.searchCallback = searchCallback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // Applies the same filter and duplicate check as the initial scan, so a printer
                // seen there is not reported again.
                if (isCloudPrinter(usbDevice) && isNewPrinter(usbDevice)) {
                    CloudPrinter cloudPrinter = CloudPrinterBuilder.buildPrinter(
                            "CloudPrint_" + String.format("", usbDevice.getProductId()),
                            usbDevice.getVendorId(), usbDevice.getProductId());
                    searchCallback.onFound(cloudPrinter);
                    cloudPrinters.add(cloudPrinter);
                }
            }
        }
    }
}
