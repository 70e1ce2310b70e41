package app.ipc;

import com.velralor.ipc_intern.LocalMessenger;

/** Receives the local event bus's broadcasts (see IpcHub). */
public interface BroadcastListener extends LocalMessenger.OnReceiveBroadcastListener {
}
