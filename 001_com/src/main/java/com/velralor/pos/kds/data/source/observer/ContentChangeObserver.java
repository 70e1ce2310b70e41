/*
 * Turns Android content-change callbacks into Unit signals on the host's changes flow, so
 * collectors learn that data changed but not what changed.
 */
package com.velralor.pos.kds.data.source.observer;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import kotlin.Unit;

/**
 * Forwards every content change to the host's change flow.
 */
public final class ContentChangeObserver extends ContentObserver {
    public final OrderChangeObserver host;

    public ContentChangeObserver(OrderChangeObserver host, Handler handler) {
        super(handler);
        this.host = host;
    }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // The boolean result of tryEmit is ignored, so a signal the flow does not accept is not
        // retried.
        host.changes.tryEmit(Unit.INSTANCE);
    }

    @Override
    public final void onChange(boolean selfChange, Uri uri) {
        // The Uri is not used, and both overloads send the same signal.
        super.onChange(selfChange, uri);
        host.changes.tryEmit(Unit.INSTANCE);
    }
}
