package ble.notify;

import java.util.Iterator;

import app.tasks.LooperTask;

public final class ReadEventHandler extends LooperTask
{
    public final BluetoothManager2 handler3;

    public ReadEventHandler(BluetoothManager2 handler3) {
        super();
        this.handler3 = handler3;
    }

    @Override
    public final String getName()
    {
        return ReadEventHandler.class.getSimpleName();
    }

    @Override
    public final void process(Object... params){

        // Expects a String and then an Integer, in that order; a null status fails on unboxing.
        String name = (String)params[0];
        int status = (Integer)params[1];

        handler3.checkRuntime();
        handler3.checkRuntime();

        Iterator  iterator = handler3.readListeners.iterator();
        // With no read listeners registered, this returns without effect.
        if(iterator.hasNext()) {
            // registered entries cannot be cast to the listener type
            iterator.next().getClass();
            throw new ClassCastException();

        }
    }
}
