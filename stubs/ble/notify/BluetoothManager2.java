// Stand-in for ble.notify.BluetoothManager2 of the Android-BluetoothKit client (com.inuker.bluetooth.library,
// here under a new name; not on Maven); only the members the ble/notify and app code use.
package ble.notify;

import android.content.Context;
import android.os.Looper;

import ble.response.NotifyResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * The Bluetooth client: its listener tables and the connection to the Bluetooth service. There is
 * no Bluetooth service here, so bluetoothService stays null unless something binds one.
 */
public class BluetoothManager2 {
    private static BluetoothManager2 sInstance = null;

    public final HashMap<String, HashMap<String, List<NotifyResponse>>> notifyResponses = new HashMap<>();
    public final HashMap<String, List<Object>> statusListeners = new HashMap<>();
    public final List<Object> stateListeners = new ArrayList<>();
    public final List<Object> readListeners = new ArrayList<>();
    public Object bluetoothService = null;
    private final Context mContext;

    private BluetoothManager2(Context context) {
        mContext = context;
    }

    public static synchronized BluetoothManager2 getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BluetoothManager2(context != null ? context.getApplicationContext() : null);
        }
        return sInstance;
    }

    /** The listener tables may only be touched on the main thread. */
    public void checkRuntime() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Bluetooth listeners must be used on the main thread");
        }
    }

    /** Forgets the service connection and all notify registrations. */
    public void reset() {
        bluetoothService = null;
        notifyResponses.clear();
    }

    public static String notifyKey(UUID service, UUID character) {
        return String.format("%s_%s", service, character);
    }
}
