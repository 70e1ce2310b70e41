package app.ipc;

import com.velralor.pos.billing.util.BroadcastBus;

/** Holds the app's one local event bus; every field names the same bus. */
public final class IpcHub {

    public static final BroadcastBus INSTANCE = new BroadcastBus();
    public static final BroadcastBus instance = INSTANCE;
    public static final BroadcastBus bus = INSTANCE;
    public static final BroadcastBus broadcastBus = INSTANCE;
    public static final BroadcastBus broadcaster = INSTANCE;
    public static final BroadcastBus hub = INSTANCE;
    public static final BroadcastBus manager = INSTANCE;

    private IpcHub() {
    }
}
