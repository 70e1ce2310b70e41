/*
 * Looper task that delivers a characteristic notification to each NotifyResponse registered for
 * that device address and service and characteristic pair. Registrations live in the manager's
 * notifyResponses map, keyed first by address and then by BluetoothManager2.notifyKey(service,
 * character), the same key NotifyRegisterCallback uses when it adds them.
 */
package ble.notify;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import app.tasks.LooperTask;
import ble.response.NotifyResponse;

public final class NotifyDispatchHandler extends LooperTask
{
    public final BluetoothManager2 manager;

    public NotifyDispatchHandler(BluetoothManager2 manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final String getName()
    {
        return NotifyDispatchHandler.class.getSimpleName();
    }

    @Override
    public final void process(Object... params){


        // Parameters arrive in a fixed order: address, service UUID, characteristic UUID, value
        // bytes.
        String address = (String)params[0];
        UUID service = (UUID)params[1];
        UUID character = (UUID)params[2];
        byte[] value = (byte[])params[3];

        manager.checkRuntime();
        manager.checkRuntime();
        HashMap bleNotifyResponses = manager.notifyResponses.get(address);
        // An unknown address or key is silently ignored.
        if(bleNotifyResponses != null) {
            List callbacks = (List)bleNotifyResponses.get(BluetoothManager2.notifyKey(service, character));
            if(callbacks != null) {
                Iterator iterator = callbacks.iterator();

                // Callbacks run in the order they were added, and each receives the same value
                // array.
                while(iterator.hasNext()) {
                    final NotifyResponse callback = (NotifyResponse)iterator.next();
                    callback.onNotify(service, character, value);

                }
            }
        }

    }
}
