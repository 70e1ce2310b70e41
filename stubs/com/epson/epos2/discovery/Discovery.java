// Stand-in for the Epson ePOS2 SDK class com.epson.epos2.discovery.Discovery (vendor jar + libepos2.so, not on Maven);
// only the members the app uses, no device behind it.
package com.epson.epos2.discovery;

import android.content.Context;

import com.epson.epos2.Epos2Exception;

/**
 * Printer discovery. There are no Epson devices here: a running discovery reports only the
 * devices handed to report() (e.g. by a test), none by itself.
 */
public class Discovery {
    private static DiscoveryListener sListener = null;

    public static synchronized void start(Context context, FilterOption filter, DiscoveryListener listener) throws Epos2Exception {
        if (sListener != null) throw new Epos2Exception(Epos2Exception.ERR_PROCESSING);
        sListener = listener;
    }

    public static synchronized void stop() throws Epos2Exception {
        sListener = null;
    }

    public static synchronized boolean isRunning() {
        return sListener != null;
    }

    /** Hands a found device to the running discovery. */
    public static synchronized void report(DeviceInfo deviceInfo) {
        if (sListener != null) sListener.onDiscovery(deviceInfo);
    }
}
