/*
 * Keeps one BleDeviceHandler per device address, created on first request and cached in instances.
 * All of them share one HandlerThread, started lazily, whose looper receives their posted calls.
 */
package app.ble;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import util.NullChecks;

import java.util.HashMap;

public abstract class BleProxyRegistry
{
    public static final HashMap instances = new HashMap();
    public static HandlerThread workerThread = null;

    public static BleDeviceHandler getInstance(String address)
    {
        BleDeviceHandler ph = (BleDeviceHandler) instances.get(address);
        if (ph == null)
        {
            if (workerThread == null)
            {
                workerThread = new HandlerThread("b");
                workerThread.start();
            }
            // getLooper waits until the started thread has prepared its looper.
            Looper l = workerThread.getLooper();

            BleDeviceHandler handler = new BleDeviceHandler();
            handler.address = address;
            handler.handler = new Handler(l, handler);
            // The value cached per address is what createProxy returns, with the handler passed as
            // both target and interceptor.
            ph = (BleDeviceHandler) NullChecks.createProxy(handler, new Class[] { BleDeviceHandler.class }, handler, false);
            instances.put(address, ph);
        }

        return ph;
    }
}
