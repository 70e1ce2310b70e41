// Stand-in for ble.response.NotifyResponse of the Android-BluetoothKit client (com.inuker.bluetooth.library,
// here under a new name; not on Maven); only the members the ble/notify and app code use.
package ble.response;

import java.util.UUID;

public interface NotifyResponse extends CodeResponse {
    void onNotify(UUID service, UUID character, byte[] value);
}
