/*
 * Wraps a callback as a three-argument function whose behaviour depends on mode. Mode 0 packs the
 * arguments into an item-quantity-changed event for the callback and returns Unit. Any other mode
 * passes the callback and the arguments to CancellableContinuationImpl.a and returns its result.
 */
package com.velralor.pos.kds.presentation.view.updateOrderItem

import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleEvent
import kotlinx.coroutines.CancellableContinuationImpl
import kotlin.coroutines.CoroutineContext

class EventDispatchLambda(private val callback: (AusgabestelleEvent) -> Unit, private val mode: Int) :
    (Any?, Any?, Any?) -> Any? {
    override fun invoke(arg1: Any?, arg2: Any?, arg3: Any?): Any? {
        // Each argument is cast to the type its mode expects, and a wrong type or null throws. For
        // example, mode 0 needs a String, an Int and a Boolean in that order.
        return when (this.mode) {
            0 -> {
                callback.invoke(
                    AusgabestelleEvent.OnItemQuantityChanged(
                        arg1 as String,
                        arg2 as Int,
                        arg3 as Boolean
                    )
                )
                Unit
            }
            else -> CancellableContinuationImpl.a(
                callback,
                arg1 as Throwable?,
                arg2,
                arg3 as CoroutineContext?
            )
        }
    }

}
