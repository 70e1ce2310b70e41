// Stand-in for ble.notify.BluetoothConstants of the Android-BluetoothKit client (com.inuker.bluetooth.library,
// here under a new name; not on Maven); only the members the ble/notify and app code use.
package ble.notify;

public class BluetoothConstants {
    public static final BluetoothConstants instance = new BluetoothConstants();
}
