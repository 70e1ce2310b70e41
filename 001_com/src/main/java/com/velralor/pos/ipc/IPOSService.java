package com.velralor.pos.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder interface of POSService. The app binds the service in its own process, so asInterface
 * hands back the Stub itself; a binder from another process is wrapped in a Proxy.
 */
public interface IPOSService extends IInterface
{
    String DESCRIPTOR = "com.velralor.pos.ipc.IPOSService";

    abstract class Stub extends Binder implements IPOSService
    {
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IPOSService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            final IInterface queryLocalInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface instanceof IPOSService) {
                return (IPOSService) queryLocalInterface;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static class Proxy implements IPOSService
        {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
