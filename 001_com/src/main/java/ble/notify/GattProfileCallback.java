/*
 * Adapts a bundle-based response to one of two callback shapes chosen by mode. Mode 0 unpacks a
 * BleGattProfile parcelable and passes it to a GattProfileResponse; any other mode passes only the
 * result code to a SimpleResponse. The callback is held as Object and cast per mode, so the mode
 * and callback type given at construction must match.
 */
package ble.notify;

import android.os.Bundle;

import ble.response.GattProfileResponse;
import ble.response.ResponseHandler;
import ble.response.SimpleResponse;
import library.model.BleGattProfile;

public final class GattProfileCallback extends ResponseHandler
{
    public final BluetoothManager2 handler;
    public final Object callback;

    public final int mode;

    public GattProfileCallback(BluetoothManager2 handler, final Object callback, final int mode)
    {
        super();
        this.mode = mode;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public final void handleResponse(int code, Bundle data)
    {
        switch (mode)
        {
            case 0:
            {
                handler.checkRuntime();

                GattProfileResponse c = (GattProfileResponse) callback;

                // A null callback skips delivery, though checkRuntime on the handler has already
                // run.
                if (c != null)
                {
                    // Setting the class loader lets the Bundle unparcel BleGattProfile;
                    // getParcelable yields null if the key is absent.
                    data.setClassLoader(GattProfileCallback.class.getClassLoader());
                    c.onResponse(code, data.<BleGattProfile>getParcelable("extra.gatt.profile"));
                }

                break;
            }
            default:
            {
                handler.checkRuntime();

                SimpleResponse c = (SimpleResponse) callback;

                if (c != null)
                {
                    c.onResponse(code);
                }

                break;
            }
        }
    }
}
