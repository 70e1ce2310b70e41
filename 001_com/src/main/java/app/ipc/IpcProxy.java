/*
 * Passes a binder and interface descriptor straight to the RemoteProxy constructor, adding nothing
 * else.
 */
package app.ipc;

import android.os.IBinder;

import remote.RemoteProxy;

public final class IpcProxy extends RemoteProxy implements RemoteInterface {
    public IpcProxy(IBinder mRemote, String mInterfaceDescriptor) {
        super(mRemote, mInterfaceDescriptor);
    }
}
