// Stand-in for com.sunmi.externalprinterlibrary2.SunmiPrinterManager of the Sunmi external (cloud) printer SDK, externalprinterlibrary2 (vendor aar, not on Maven);
// only the members the app and the library pieces in the tree use.
package com.sunmi.externalprinterlibrary2;

import android.content.Context;

import com.sunmi.externalprinterlibrary2.exceptions.SearchException;
import com.sunmi.externalprinterlibrary2.utils.BtHelper;
import com.sunmi.externalprinterlibrary2.utils.LanHelper;
import com.sunmi.externalprinterlibrary2.utils.UsbHelper;

/**
 * Entry point of the library: searches run through the library's helpers in the tree
 * (1000 LAN, 2000 Bluetooth, 3000 USB).
 */
public class SunmiPrinterManager {
    public static final int TYPE_LAN = 1000;
    public static final int TYPE_BLUETOOTH = 2000;
    public static final int TYPE_USB = 3000;
    private static final SunmiPrinterManager sInstance = new SunmiPrinterManager();

    public static SunmiPrinterManager getInstance() {
        return sInstance;
    }

    public void searchCloudPrinter(Context context, int type, SearchCallback callback) throws SearchException {
        switch (type) {
            case TYPE_LAN: LanHelper.searchPrinter(context, callback); break;
            case TYPE_BLUETOOTH: BtHelper.searchPrinter(context, callback); break;
            case TYPE_USB: UsbHelper.searchPrinter(context, callback); break;
            default: throw new SearchException("Unknown printer type: " + type);
        }
    }

    public void stopSearch(Context context, int type) throws SearchException {
        switch (type) {
            case TYPE_LAN: LanHelper.stopSearchPrinter(context); break;
            case TYPE_BLUETOOTH: BtHelper.stopSearchPrinter(context); break;
            case TYPE_USB: UsbHelper.stopSearchPrinter(context); break;
            default: throw new SearchException("Unknown printer type: " + type);
        }
    }
}
