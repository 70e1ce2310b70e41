// Stand-in for ble.response.GattProfileResponse of the Android-BluetoothKit client (com.inuker.bluetooth.library,
// here under a new name; not on Maven); only the members the ble/notify and app code use.
package ble.response;

import library.model.BleGattProfile;

public interface GattProfileResponse {
    void onResponse(int code, BleGattProfile profile);
}
