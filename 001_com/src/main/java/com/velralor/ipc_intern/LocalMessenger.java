package com.velralor.ipc_intern;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;

/**
 * The app's local event bus: one listener per action, set and removed by action name. A broadcast
 * is delivered at once, on the sender's thread, to the listener set for its action.
 */
public class LocalMessenger {

    public interface OnReceiveBroadcastListener {
        void onReceiveBroadcast(String action, Bundle extras);
    }

    private static final LocalMessenger instance = new LocalMessenger();

    private final HashMap<String, OnReceiveBroadcastListener> listeners = new HashMap<>();

    public static LocalMessenger getInstance() {
        return instance;
    }

    public synchronized void setListener(Context context, String action, OnReceiveBroadcastListener listener) {
        listeners.put(action, listener);
    }

    public synchronized void removeListener(Context context, String action) {
        listeners.remove(action);
    }

    /** Returns whether a listener was set for the action and has received the broadcast. */
    public boolean sendBlockingBroadcast(Context context, String action, Bundle extras) {
        OnReceiveBroadcastListener listener;
        synchronized (this) {
            listener = listeners.get(action);
        }
        if (listener == null) {
            return false;
        }
        listener.onReceiveBroadcast(action, extras);
        return true;
    }
}
