package com.velralor.pos.billing.util;

import android.content.Context;
import android.os.Bundle;

import com.velralor.ipc_intern.LocalMessenger;

/**
 * The local event bus under the names the app.* code uses (reached through app.ipc.IpcHub); every
 * call goes to LocalMessenger, so both sides share one set of listeners. send returns 1 when a
 * listener received the broadcast, else 0.
 */
public class BroadcastBus {

    public void register(Context context, String action, LocalMessenger.OnReceiveBroadcastListener listener) {
        LocalMessenger.getInstance().setListener(context, action, listener);
    }

    public void registerReceiver(Context context, String action, LocalMessenger.OnReceiveBroadcastListener listener) {
        register(context, action, listener);
    }

    public void unregister(Context context, String action) {
        LocalMessenger.getInstance().removeListener(context, action);
    }

    public void unregisterReceiver(Context context, String action) {
        unregister(context, action);
    }

    public int send(Context context, String action, Bundle extras) {
        return LocalMessenger.getInstance().sendBlockingBroadcast(context, action, extras) ? 1 : 0;
    }

    public int sendBroadcast(Context context, String action, Bundle extras) {
        return send(context, action, extras);
    }
}
