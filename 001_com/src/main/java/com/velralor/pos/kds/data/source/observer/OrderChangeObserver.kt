/*
 * Registers a ContentObserver on the all-orders URI and its descendants and hands it this
 * instance. Values emitted into changes are debounced, and the listener given to start is called
 * once after each burst settles for 300 ms. Repeated calls to start swap the listener but do not
 * register a second time.
 */
package com.velralor.pos.kds.data.source.observer

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.kds.prefs.ChangeObserver
import com.velralor.pos.db.Datenbankzugriff
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch

/**
 * Watches the order tables of the local database and calls the listener given to [start] after
 * each burst of changes.
 */
class OrderChangeObserver(@JvmField val context: Context) : ChangeObserver {
    /**
     * The one extra buffer slot holds a value while the collector is still busy.
     */
    @JvmField val changes = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    /**
     * Bound to the main looper, so its onChange callbacks arrive on the main thread.
     */
    val contentObserver = ContentChangeObserver(this, Handler(Looper.getMainLooper()))
    var scope: CoroutineScope? = null
    var listener: (() -> Any?)? = null
    var isObserving = false

    @OptIn(FlowPreview::class)
    fun start(onChange: () -> Any?) {
        // Set before the isObserving check, so a second start replaces the callback without a
        // second registration.
        listener = onChange
        if (isObserving) return
        val observerScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        scope = observerScope
        // With notifyForDescendants true, changes to URIs below this one are reported as well.
        context.contentResolver.registerContentObserver(Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, true, contentObserver)
        isObserving = true
        observerScope.launch {
            // debounce waits until 300 ms pass without a new value, so a burst of changes gives
            // one call; listener is read at call time, so the latest one passed to start is used.
            changes.debounce(DEBOUNCE_MS).collect { listener?.invoke() }
        }
    }

    companion object {
        const val DEBOUNCE_MS = 300L
    }
}
