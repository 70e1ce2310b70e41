/*
 * Looper task that handles a Bluetooth adapter state change, receiving the previous and new state
 * as its two parameters. A power-off resets the shared BluetoothManager2 instance; in a final on
 * or off state, a non-empty state listener set ends the call with a ClassCastException, so no
 * listener is called here.
 */
package ble.notify;

import android.bluetooth.BluetoothAdapter;

import java.util.Iterator;

import app.tasks.LooperTask;

public final class DisconnectEventHandler extends LooperTask
{
    public final BluetoothManager2 manager;

    public DisconnectEventHandler(BluetoothManager2 manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final String getName()
    {
        return DisconnectEventHandler.class.getSimpleName();
    }

    @Override
    public final void process(Object... params) {
        int previousState = (Integer) params[0];
        int state = (Integer) params[1];

        // Both STATE_OFF and STATE_TURNING_OFF trigger the reset, so one power-off can reset
        // twice; the reset goes through getInstance(null), not the manager field.
        if(state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_TURNING_OFF){
            BluetoothManager2.getInstance(null).reset();

        }

        manager.checkRuntime();
        manager.checkRuntime();

        // The transitional states STATE_TURNING_ON and STATE_TURNING_OFF skip the listener check.
        if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_ON) {
            Iterator iterator = manager.stateListeners.iterator();
            if (iterator.hasNext()) {
                // registered entries cannot be cast to the listener type
                iterator.next().getClass();
                throw new ClassCastException();
            }
        }

    }
}
