/*
 * Looper task for a device status change, receiving the host name and a status. Status 32 discards
 * all notify registrations for that host; then, if status listeners are registered for the host,
 * the call ends with a ClassCastException before any of them is invoked.
 */
package ble.notify;

import java.util.Iterator;
import java.util.List;

import app.tasks.LooperTask;

public final class NotifyRemoveHandler extends LooperTask {

    public final BluetoothManager2 manager;

    public NotifyRemoveHandler(BluetoothManager2 manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final String getName()
    {
        return NotifyRemoveHandler.class.getSimpleName();
    }

    @Override
    public final void process(Object... params){

        String host_name = (String)params[0];
        int status = (Integer)params[1];

        manager.checkRuntime();
        if(status == 32) {
            manager.checkRuntime();
            // Removing the outer entry clears the callbacks of every characteristic for the host
            // at once, so later notifications for it find nothing to dispatch.
            manager.notifyResponses.remove(host_name);

        }

        manager.checkRuntime();
        List callbacks = manager.statusListeners.get(host_name);
        if(callbacks != null && callbacks.size() > 0) {
            Iterator iterator = callbacks.iterator();
            if (iterator.hasNext()) {
                // registered entries cannot be cast to the listener type
                iterator.next().getClass();
                throw new ClassCastException();

            }
        }

    }
}
