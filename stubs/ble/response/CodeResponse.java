// Stand-in for ble.response.CodeResponse of the Android-BluetoothKit client (com.inuker.bluetooth.library,
// here under a new name; not on Maven); only the members the ble/notify and app code use.
package ble.response;

public interface CodeResponse {
    void onResponse(int code);
}
