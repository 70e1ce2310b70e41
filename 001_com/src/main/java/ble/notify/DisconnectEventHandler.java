package ble.notify;

import java.util.Iterator;

import app.tasks.LooperTask;

public final class DisconnectEventHandler extends LooperTask
{
    public final BluetoothManager2 handler2;

    public DisconnectEventHandler(BluetoothManager2 handler2) {
        super();
        this.handler2 = handler2;
    }

    @Override
    public final String getName()
    {
        return DisconnectEventHandler.class.getSimpleName();
    }

    @Override
    public final void process(Object... params) {
        // Both params must be Integer; a null or another type fails on unboxing or the cast.
        int aStatus = (Integer) params[0];
        int bStatus = (Integer) params[1];

        // Values 10 and 13 reset the shared manager before the listener check.
        if(bStatus == 10 || bStatus == 13){
            BluetoothManager2.getInstance(null).reset();

        }

        handler2.checkRuntime();
        handler2.checkRuntime();

        // With no state listeners registered, nothing further happens.
        if (bStatus == 10 || bStatus == 12) {
            Iterator iterator = handler2.stateListeners.iterator();
            if (iterator.hasNext()) {
                // registered entries cannot be cast to the listener type
                iterator.next().getClass();
                throw new ClassCastException();
            }
        }

    }
}
