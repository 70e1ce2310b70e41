// Stand-in for ble.response.ResponseHandler of the Android-BluetoothKit client (com.inuker.bluetooth.library,
// here under a new name; not on Maven); only the members the ble/notify and app code use.
package ble.response;

import android.os.Bundle;

/** Receives the result code and data of a request to the Bluetooth service. */
public abstract class ResponseHandler {
    public abstract void handleResponse(int code, Bundle data);
}
