/*
 * Looper task that receives a name and a status but uses neither beyond casting them. With no read
 * listeners registered the call does nothing; otherwise it ends with a ClassCastException.
 */
package ble.notify;

import java.util.Iterator;

import app.tasks.LooperTask;

public final class ReadEventHandler extends LooperTask
{
    public final BluetoothManager2 manager;

    public ReadEventHandler(BluetoothManager2 manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final String getName()
    {
        return ReadEventHandler.class.getSimpleName();
    }

    @Override
    public final void process(Object... params){

        // params[0] must be a String and params[1] an Integer, otherwise the casts fail; a null
        // status fails on unboxing.
        String name = (String)params[0];
        int status = (Integer)params[1];

        manager.checkRuntime();
        manager.checkRuntime();

        Iterator  iterator = manager.readListeners.iterator();
        if(iterator.hasNext()) {
            // registered entries cannot be cast to the listener type
            iterator.next().getClass();
            throw new ClassCastException();

        }
    }
}
